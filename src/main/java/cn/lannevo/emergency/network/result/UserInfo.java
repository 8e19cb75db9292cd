/*
 * Gson fills these three strings from the login response by name.
 */
package cn.lannevo.emergency.network.result;

/**
 * 登录返回的司机信息
 */
public class UserInfo {
    public String DRIVER_ID;
    public String DRIVER_NAME;
    public String DRIVER_MOBILE;
}
