/*
 * Gson maps JSON keys onto these public fields by exact name.
 */
package cn.lannevo.emergency.network.result;

/**
 * 银行卡资料,BANK_NO为空表示没有绑卡
 */
public class BankResult {
    public String CARD_NAME;
    public String BANK_NO;
    public String CARD_BANK;
    public String PROVINCE;
    public String CITY;
}
