/*
 * Filled by Gson: scalar fields by name, and goodsArrData and photoArrData as lists of the nested
 * beans. A list missing from the JSON stays null.
 */
package cn.lannevo.emergency.network.result;

import java.util.List;

/**
 * 运单详情,带货物和回单照片。时间为毫秒,0表示没有
 */
public class TransDetailResult {
    public String TRANS_NO;
    public String TRANS_ORDERNO;
    public String TRANS_STATE_DICT;
    public String TRANS_B_CITY;
    public String TRANS_E_CITY;
    public String TRANS_E_ADDR;
    public String RECIEVER_NAME;
    public String TRANS_E_RECIEVER;
    public String TRANS_E_RECIEVER_PHONE;
    public long TRANS_ARRTIME_EXP;
    public long TRANS_REACH_EXP;
    public long TRANS_RECEIPT_EXP;
    public long TRANS_ARRTIME;
    public long TRANS_DEPART;
    public long TRANS_REACH;
    public long TRANS_SIGN;
    public List<GoodsArrDataBean> goodsArrData;
    public List<PhotoArrDataBean> photoArrData;

    /**
     * Each goods entry keeps its four values as strings, exactly as received.
     */
    public static class GoodsArrDataBean {
        public String GOODS_NAME;
        public String GOODS_NUM;
        public String GOODS_WEIGHT;
        public String GOODS_VOL;
    }

    /**
     * Each photo entry holds two strings taken from the JSON as sent.
     */
    public static class PhotoArrDataBean {
        public String ID;
        public String PHOTO_OSS_URL;
    }
}
