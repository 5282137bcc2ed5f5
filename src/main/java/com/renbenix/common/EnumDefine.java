/*
 * Groups the shared integer and string codes used across the app: relation flags, user types and
 * statuses, message and timer types, login and app types, bind types, video controls and platform
 * strings. Values repeat across groups, so a code only has meaning next to the field it was read
 * from.
 */
package com.renbenix.common;

public class EnumDefine {

    /**
     * Relation flags step by tens, and each manual variant is its base plus one, so 10 and 11 are
     * both two-way.
     */
    public static final int RELATION_FLAG_INVALID = 0;
    public static final int RELATION_FLAG_DOUBLE_WAY = 10;
    public static final int RELATION_FLAG_DOUBLE_WAY_MANUAL = 11;
    public static final int RELATION_FLAG_ONE_WAY = 20;
    public static final int RELATION_FLAG_ONE_WAY_MANUAL = 21;
    public static final int RELATION_FLAG_NEED_CONFIRM = 30;
    public static final int RELATION_FLAG_REJECT = 40;
    public static final int RELATION_FLAG_BLACK_LIST = 50;
    public final static int VIDEO_SERVER_TYPE_WRTC = 1;
    /**
     * User type 0 is the undefined value, which is also what an unset int field holds.
     */
    public static final int USER_TYPE_UNDEFINE = 0;
    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_XIANGJIABIAO = 2;
    public static final int USER_TYPE_SUBSTITUTE_DEV = 3;
    public static final int USER_TYPE_SUBSTITUTE_PHONE = 4;
    public static final int USER_TYPE_SDK_USER = 5;
    public static final int USER_TYPE_SERVICE_APP = 6;
    public static final int USER_TYPE_MIXING_APP = 7;

    /**
     * This 2 is the same value as USER_STATUS_ONLINE.
     */
    public static final int USER_STATUS_JPUSH_NOT_REGIST = 2;

    /**
     * NORMAL and OFFLINE share 1, so a status of 1 cannot tell them apart by value alone.
     */
    public static final int USER_STATUS_NORMAL = 1;
    public static final int USER_STATUS_ONLINE = 2;
    public static final int USER_STATUS_OFFLINE = 1;
    public static final String ENABLE_STRING = "enable";
    public static final String DISABLE_STRING = "disable";
    /**
     * The bind function code and its default option are both 1; the option separates the default
     * (1) from the topic variant (2).
     */
    public static final int FUNCTION_CODE_TYPE_BIND = 1;
    public static final int FUNCTION_CODE_TYPE_BIND_OPTION_DEFAULT = 1;
    public static final int FUNCTION_CODE_TYPE_BIND_OPTION_GET_TOPIC = 2;
    public static final int QR_INFO_TYPE_BIND_OPERATOR = 1;

    /**
     * Plain message types run from 1 to 5; the timer message types below take 6 and 7.
     */
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_VOICE = 2;
    public static final int MSG_TYPE_PIC = 3;
    public static final int MSG_TYPE_ABNORMAL = 4;
    public static final int MSG_TYPE_NOTIFY = 5;

    public static final int USER_MSG_TYPE_IOS_CALL = 1;
    //发送定时文字消息
    public static final int MSG_TYPE_TIMER_TXT = 7;
    //发送定时电话提醒
    public static final int MSG_TYPE_TIMER_VOICE = 6;
    //定时提醒类型
    //文字提醒(延时)
    public static final int REMOTE_TIMER_TYPE_TXT_DELAY = 0x01;
    //语音提醒(延时)
    public static final int REMOTE_TIMER_TYPE_VOICE_DELAY = 0x02;
    //文字提醒(周期开关量)
    public static final int REMOTE_TIMER_TYPE_TXT_PERIOD = 0x03;
    //电话提醒(周期开关量)
    public static final int REMOTE_TIMER_TYPE_VOICE_PERIOD = 0x04;
    //立即发送文字消息
    public static final int REMOTE_TIMER_TYPE_TXT_NOW = 0x05;
    //立即进行电话提醒
    public static final int REMOTE_TIMER_TYPE_VOICE_NOW = 0x06;
    /**
     * USER_LOGIN_TYPE_* and LOGIN_TYPE_* carry the same values, 1 and 2.
     */
    public static final int USER_LOGIN_TYPE_NORMAL = 1;
    public static final int USER_LOGIN_TYPE_AUTO = 2;
    //登录类型
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_AUTO = 2;
    //APP类型
    public static final int APP_TYPE_OBTENIX = 1;
    public static final int APP_TYPE_SUBSTITUTE = 2;
    public static final int USER_BIND_TYPE_PERSON = 0;//普通绑定关系
    public static final int USER_BIND_TYPE_OPERATOR = 1;//企业绑定关系
    /**
     * Video control codes run 1 to 3: camera reversal, light on, light off.
     */
    public static final int VIDEO_CTRL_REVERSAL_CAMERAR = 1;
    public static final int VIDEO_CTRL_OPEN_LIGHT = 2;
    public static final int VIDEO_CTRL_CLOSE_LIGHT = 3;
    //增值业务类型 1绑定老人
    public static final int QRCODE_SUBMIT_INFOTYPE_BIND_AGED_PEOPLE = 1;
    public static final String IOS_APP_PLATFROMTYPE_YXB_ENT = "yixiangban_enterprise";
    public static final String IOS_APP_PLATFROMTYPE_YXB_APPSTORE = "yixiangban_appstore";
    public static final String IOS_APP_PLATFROMTYPE_XJB_APPSTORE = "obtenix_appstore";
    public static final String IOS_APP_PLATFROMTYPE_NB_APPSTORE = "neibei_appstore";
    public static final String IOS_APP_PLATFROMTYPE_NB_ENT = "neibei_enterprise";
    public static final int FILE_TYPE_PHOTO = 0x01;
    public static final String DEV_XJB_CONNECT = "xjb";
    public static final String ICE_TYPE_ALL = "all";
    public static final String ICE_TYPE_RELAY = "relay";
    /**
     * Phone number lookup results are 0 when absent and 1 when present.
     */
    public static final int PHONENUM_NOT_EXIST = 0;
    public static final int PHONENUM_EXIST = 1;
}
