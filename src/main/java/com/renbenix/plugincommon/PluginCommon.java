package com.renbenix.plugincommon;

public class PluginCommon {
    /** "obtenix.phone" or "obtenix.device", set when the host starts. */
    public static String start_mode;
}
