package com.renbenix.plugincommon;

/**
 * The answer to one HostNetItf.c2s_cmd request.
 */
public abstract class ResultCallback {
    public abstract void processMessage(String msg);

    public abstract void onError(int errorcode);
}
