package com.renbenix.common.c2c;

/**
 * The remote settings that a contact sent to this device; the host only keeps them for the plug-in.
 */
public class RemoteSettingNotification {
}
