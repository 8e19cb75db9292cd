/*
 * Filled by Gson; each field takes the JSON key of the same name.
 */
package cn.lannevo.emergency.network.result;

/**
 * 车辆资料,CS_URL为null表示没有认证过
 */
public class CarResult {
    public String TRUCK_CODE;
    public String TRUCK_TYPE_DICT;
    public String TRUCK_LENGTH_DICT;
    public String TRUCK_LOAD_DICT;
    public String CS_URL;
}
