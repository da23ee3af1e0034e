/*
 * Lists the event codes posted between screens, each paired with a fixed int grouped by area:
 * login and registration from 0, main tabs from 50, settings from 100, storage from 130, capture
 * from 150, messages from 200, schedule from 600, personal info from 700 and device link from 800,
 * with exit and unknown at 9999 and 10000.
 */
package com.zenlalio.mrec.comm;

public enum EventbusMessage {
    /** 登录/注册界面操作 **/
    MSG_LOGIN(0),
    MSG_REGISTER(1),
    MSG_FORGET(2),
    MSG_RESHREH_COUNTDOWN(3),
    MSG_GOTO_LOGIN(4),
    MSG_SMSSDK_INFO(5),
    MSG_BIND_PHONE(6),
    MSG_CHECK_ACCOUNT(7),
    /** 主界面选项卡操作 **/
    MSG_PREVIEW(50),
    MSG_COMMUNICATION(51),
    MSG_WORKENCH(52),
    MSG_MINE(53),
    /** 设置界面 **/
    MSG_SET(100),
    MSG_SNAP(101),
    MSG_SCREENSHOT(102),
    MSG_SET_SNARES(103),
    MSG_SET_VIDEORES(104),
    MSG_SET_VIDQUALITY(105),
    MSG_SET_VIDPACKTIME(106),
    MSG_SET_BURST(107),
    MSG_UPDATE_CLOUD_CAPACITY(108),
    /** 存储界面 **/
    MSG_STORAGE_LIST(130),
    MSG_ENTER_RECYCLE(131),
    MSG_EXIT_RECYCLE(132),
    /** 录音、拍照操作 **/
    MSG_CAMERA(150),
    MSG_LOCK(151),
    MSG_UNLOCK(152),
    /** 消息操作 **/
    MSG_UPDAE_CONVERSATION_INFO(200),
    MSG_CREATE_GROUP(201),
    /** 日程安排 **/
    MSG_SCHEDULE_DATA(600),
    MSG_HOLIDAYDATA(601),
    MSG_PUNCH_RECORD_DATA(603),
    MSG_GET_ASSISTANT_LIST(604),
    MSG_DOWNLOAD_FILE_STAUTS(605),
    MSG_UPDATE_APPLY_STAUTS(606),
    MSG_DELETE_REMOTE_FILE(607),
    /** 个人信息 **/
    MSG_FEEDBACK(700),
    MSG_SET_NICKNAME(701),
    MSG_CHANGE_PASSWORD(702),
    MSG_VERSION_UPGRADE_INFO(703),
    MSG_UPDATE_HEAD_ICON(704),
    MSG_CANCEL_ACCOUNT(705), //注销账号
    /** 设备连接指令 **/
    MSG_ZFY_UDP_DISCONNECT(800),
    /** 闲置操作 **/
    MSG_EXIT(9999),
    MSG_UNKONW(10000);
    /**
     * The code is fixed per constant, unlike ordinal(), so it stays the same if the constants are
     * reordered or new ones are inserted.
     */
    private final int value;

    private EventbusMessage(int val) {
        this.value = val;
    }

    /**
     * 获取MSG的value
     **/
    public int getValue() {
        return value;
    }
}
