/*
 * Base for the app's activities. onCreate starts the application if needed, then sets the subclass
 * layout and calls its init. If the application is already started and the subclass is
 * LogoActivity, onCreate finishes it and opens SafeDLProxyActivity in a new task instead. It also
 * keeps one progress-dialog reference for show and close.
 */
package com.renbenix.obtenix.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;

public abstract class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    public void closeProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    public void showProgressDialog(String msg) {
        // The dialog has no title, is indeterminate and cannot be cancelled by the user.
        mProgressDialog = ProgressDialog.show(BaseActivity.this, null, msg, true, false);
    }

    protected abstract int setLayout();
    protected abstract void init();

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // In the already-started case the early return skips setContentView and init, so a second
        // splash does nothing but forward.
        if (MyApplication.application.getAppStatus() == MyApplication.APP_STARTED) {
            if(this instanceof LogoActivity) {
                this.finish();
                Log.i("main", "LogoActivity onCreate,but started already!");
                Intent newIntent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
                // The intent is built on the application context, which needs a new task to start
                // an activity.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);

                return;
            }
        } else {
            MyApplication.application.start();
        }

        // The layout is set before init, so subclasses can look up views there.
        setContentView(setLayout());
        init();
    }
    protected void onDestroy(){
        super.onDestroy();
    }

}
