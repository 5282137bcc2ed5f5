package com.renbenix.common;

public class UpushProtocol {
    //upush service 通知 PING，PONG消息ID
    public final static byte MSG_TYPE_CONNECT_REQ = 0x01;  //cp连接请求
    public final static byte MSG_TYPE_ACK = 0x02;  //ACK应答
    public final static byte MSG_TYPE_HEARTBEAT = 0x03;  //心跳消息
    public final static byte MSG_TYPE_PUSH_MSG = 0x04;  //推送消息
    public final static byte MSG_TYPE_PUSH_URGENTMSG = 0x05;  //推送级别更高消息
    public final static byte MSG_TYPE_HEARTBEAT_OK = 0x06;  //心跳OK
}
