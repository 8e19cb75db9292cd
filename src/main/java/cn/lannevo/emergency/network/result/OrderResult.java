/*
 * Serializable so a whole order can travel in an Intent or Bundle; Gson fills fields by name, and
 * any time missing from the JSON stays 0.
 */
package cn.lannevo.emergency.network.result;

import java.io.Serializable;

/**
 * 调度单。时间为毫秒,0表示这一步还没做
 */
public class OrderResult implements Serializable {
    public String ID;
    public String DISPATCH_NO;
    public String TRUCK_CODE;
    public String DRIVER_NAME;
    public String DRIVER_MOBILE;
    public String DISPATCH_MAN;
    /** 运单数 */
    public String countT;
    public long ADD_DATE;
    /** 提货 */
    public long TRANS_ARRTIME;
    /** 发车 */
    public long TRANS_DEPART;
    /** 到货 */
    public long TRANS_REACH;
}
