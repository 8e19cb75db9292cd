/*
 * Preference keys, each carrying the string used as its SharedPreferences key name.
 */
package cn.lannevo.emergency.core;

public enum SpConstant {
    // 用户id,用户手机号,密码,用户资料
    userId("userId"), phoneNum("phoneNum"), password("password"), userInfo("userInfo");

    private String name;

    SpConstant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
