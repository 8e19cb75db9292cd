/*
 * Fields are filled by Gson from identically named JSON keys.
 */
package cn.lannevo.emergency.network.result;

/**
 * 个人认证资料,两张照片都有才算认证过
 */
public class AuthenResult {
    public String DRIVER_NAME;
    public String DRIVER_SFZ;
    public String DRIVER_JSZ_NO;
    public String JSZ_URL;
    public String XSZ_URL;
}
