/*
 * Immutable EventBus payload carrying one EventTag that subscribers compare before acting.
 */
package cn.lannevo.emergency.core;

/**
 * EventBus上传递的事件
 */
public class MyEvent {
    private final EventTag tag;

    public MyEvent(EventTag tag) {
        this.tag = tag;
    }

    public EventTag getTag() {
        return tag;
    }
}
