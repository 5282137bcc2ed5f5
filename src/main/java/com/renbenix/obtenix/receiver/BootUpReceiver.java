/*
 * Opens LogoActivity when the boot-completed broadcast arrives and ignores any other action.
 */
package com.renbenix.obtenix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbenix.obtenix.ui.LogoActivity;

/** 开机后启动应用 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent start = new Intent(context, LogoActivity.class);
            // The receiver's Context is not an Activity, so starting an Activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
