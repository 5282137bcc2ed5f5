/*
 * Stand-in for the listener interface of the UDP push client library, which no package registry
 * serves. The client calls it from its own network threads.
 */
package com.upush.udp;

public interface ActionListener {
    /** The server answered: action is the message type that was answered (connect request or heartbeat). */
    void onSuccess(int action);

    /** A push message arrived: the whole packet, type byte first. */
    void onMessage(byte[] msg);

    /** A network fault: action is the message type being sent, or 0 when receiving failed. */
    void onError(int action, Exception e);
}
