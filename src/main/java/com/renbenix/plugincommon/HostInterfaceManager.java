package com.renbenix.plugincommon;

/**
 * Where host and plug-in find each other: the host registers its HostApplicationItf, the plug-in hands
 * in its network side as HostNetItf.
 */
public class HostInterfaceManager {

    private static HostApplicationItf hostApplicationItf;
    private static HostNetItf hostNetItf;

    public static HostApplicationItf getHostApplicationItf() {
        return hostApplicationItf;
    }

    public static void setHostApplicationItf(HostApplicationItf itf) {
        hostApplicationItf = itf;
    }

    public static HostNetItf getHostNetItf() {
        return hostNetItf;
    }

    public static void setHostNetItf(HostNetItf itf) {
        hostNetItf = itf;
    }
}
