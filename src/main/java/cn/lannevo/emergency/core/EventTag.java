/*
 * Tags that name the events posted over EventBus inside MyEvent. Each constant carries an int
 * code.
 */
package cn.lannevo.emergency.core;

import java.io.Serializable;

/**
 * 事件类型
 */
public enum EventTag implements Serializable {
    NoEvent(1),
    POINTLISTNEEDREFRESH(1001),
    TRAFICLISTNEEDREFRESH(1002),
    ONITMELISTNEEDREFRESH(1003),
    TRACE(1004),
    TRACESUCESS(1005),
    VIDEORECORDSUCCESS(1006),
    VOICERECORDSUCCESS(1007),
    DEALDONE(1008),

    SendSMSCountDonwn(100),
    CANNOTUSE(101),
    AddMoney(102),
    Pay(103),
    BuyVip(104),
    LoginSuccess(105),
    ChangePhoneSuccess(106),
    finishLogin(107),
    personcenterNeedRefresh(108),

    MainAcitivtyStartTrace(109),

    WaitingFragmentNeedRefresh(110),


    EventSomething(2)
    ;

    /**
     * Code given per constant; in this enum it is read only by toString.
     */
    private int value;

    EventTag(int value) {
        this.value = value;
    }

    /**
     * Prints only the code, e.g. Pay gives "EventTag{value=103}", not the constant's name.
     */
    @Override
    public String toString() {
        return "EventTag{" +
                "value=" + value +
                '}';
    }
}
