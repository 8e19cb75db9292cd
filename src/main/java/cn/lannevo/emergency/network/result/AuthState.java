/*
 * Gson fills these fields from JSON keys with the same names.
 */
package cn.lannevo.emergency.network.result;

/**
 * 个人认证、银行卡、车辆三项资料的状态
 */
public class AuthState {
    public String AUTHEN_STATE;
    public String BANK_STATE;
    public String CAR_STATE;
}
