/*
 * A province and city pair filled by Gson from matching keys.
 */
package cn.lannevo.emergency.network.result;

/**
 * 市
 */
public class CityBean {
    public String province;
    public String city;
}
