package com.renbenix.plugincommon;

/**
 * The plug-in's network side, handed in through HostInterfaceManager.setHostNetItf; the host only calls it.
 */
public interface HostNetItf {
    void closeConnetion();

    void startReconnect(boolean force);

    /** Sends param as the JSON field jsonfield to the server path; the answer reaches cb. */
    void c2s_cmd(String path, String jsonfield, Object param, ResultCallback cb);
}
