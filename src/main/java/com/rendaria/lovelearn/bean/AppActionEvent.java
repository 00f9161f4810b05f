/*
 * Pairs an EventType with up to two untyped payloads. Each constructor sets only the fields it
 * takes, and any payload it does not take stays null.
 */
package com.rendaria.lovelearn.bean;

public class AppActionEvent {

    public EventType eventType;
    /**
     * Both payloads are plain Object, so a receiver must know from eventType what type to cast
     * each one to before using it.
     */
    public Object obj,obj2;

    public AppActionEvent(EventType eventType, Object obj) {
        this.eventType = eventType;
        this.obj = obj;
    }

    public AppActionEvent(EventType eventType, Object obj, Object obj2) {
        this.eventType = eventType;
        this.obj = obj;
        this.obj2 = obj2;
    }

    /**
     * Use this when the event carries no data; obj and obj2 both stay null.
     */
    public AppActionEvent(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * 事件类型
     */
    public enum EventType {

        /**
         * 定位信息
         */
        CityInfo,
        /**
         * 极光RegistrationID
         */
        Jpush_RegistrationID,
        /**
         * 取消极光RegistrationID
         */
        Jpush_Cancel_RegistrationID,
        /**
         * PAY成功
         */
        PAYSuccess,
        /**
         * 微信支付成功
         */
        WXPAYSuccess,
        /**
         * 扫码结果
         */
        Barcode,

        RefreshMineView,
        RefreshBook,
        RefreshWordLock,
        RefreshHomeUnit,
        RefreshTaskWord,
        RefreshTaskDub,
        RefreshTea,
        RefreshUser,
        UploadDubSuccess,
        /**
         * 选择老师信息,加个学生后
         */
        SelectTeaMsg, SchoolInfo, SelectUnit, SchoolName,NewSelectUnit
    }
}
