/*
 * One province name, filled by Gson from the province key.
 */
package cn.lannevo.emergency.network.result;

/**
 * 省
 */
public class ProBean {
    public String province;
}
