/*
 * Gson fills the id and name pair from identically named keys.
 */
package cn.lannevo.emergency.network.result;

/**
 * 字典项: 车型、车长、载重
 */
public class TruckTypeBean {
    public String DICT_ITEM_ID;
    public String DICT_ITEM_NAME;
}
