/*
 * Result callback for sending an SMS: on success it shows a confirmation toast over the current
 * activity and logs it, and on error it only logs the code.
 */
package com.renbenix.obtenix.ui;

import android.app.Activity;

import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.phone.R;

public class SendSMSRspHandler extends ResultCallback {
    @Override
    public void processMessage(String msg) {
        Activity activity = MyApplication.application.getCurrent();
        // With no current activity the toast is skipped, but the success log is still written.
        if (activity != null) {
            Utilities.showToast(MyApplication.application.getString(R.string.send_sms_ok),activity);

        }
        MyApplication.application.addLog("send sms success ");
    }

    @Override
    public void onError(int errorcode) {
        MyApplication.application.addLog("send sms error code:" + errorcode);
    }
}
