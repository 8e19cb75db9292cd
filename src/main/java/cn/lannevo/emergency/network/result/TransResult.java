/*
 * Serializable for passing between pages; checked defaults to false after parsing unless the JSON
 * carries that key.
 */
package cn.lannevo.emergency.network.result;

import java.io.Serializable;

/**
 * 运单。时间为毫秒,0表示没有
 */
public class TransResult implements Serializable {
    public String ID;
    public String TRANS_NO;
    public String TRANS_ORDERNO;
    public String TRANS_STATE_DICT;
    public String RECIEVER_NAME;
    public String TRANS_E_PRO;
    public String TRANS_E_CITY;
    public String TRANS_E_ADDR;
    public String DRIVER_NAME;
    public String COM_ID;
    public long TRANS_REACH_EXP;
    public long TRANS_RECEIPT_EXP;
    public long TRANS_SIGN;
    /** 客户端自己的勾选 */
    public boolean checked;
}
