/*
 * Splash screen that picks orientation and a start image from the OEM string and the package-name
 * suffix, records the start mode and device type, then hands off to the plugin launcher. Device,
 * home and sub builds wait one second before the handoff. Other builds first run an update check,
 * and the UpdateManager calls back into notUpdata to trigger the same delayed handoff. Every
 * delayed handoff goes through the handler, which acts only on the latest message id. onDestroy
 * clears pending messages and cancels the update check, so nothing fires after the activity is
 * gone.
 */
package com.renbenix.obtenix.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.UnitConversionUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.ui.base.BaseActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.obtenix.ui.utils.BitmapTool;
import com.renbenix.obtenix.update.IUpdataCallBack;
import com.renbenix.obtenix.update.UpdateManager;

import java.util.List;

/**
 * The handler is an anonymous inner class that holds this activity, and onDestroy clears its
 * queue.
 */
@SuppressLint("HandlerLeak")
public class LogoActivity extends BaseActivity implements IUpdataCallBack {
    ImageView iv_guide;

    UpdateManager manager;

    /**
     * Acts only when msg.what equals the current msgid. For example, if a message with id 1 is
     * pending and msgid has since become 2, that message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msgid == msg.what) {
                SubstituteStart.start(LogoActivity.this);
                finish();
            }

        }
    };

    /**
     * Incremented before each send, so the first scheduled message carries 1, and a message with
     * id 0 never triggers the handoff.
     */
    int msgid = 0;


    @Override
    protected int setLayout() {
        return R.layout.activity_logo;
    }

    /**
     * Removing pending messages keeps a delayed handoff from starting the plugin after the
     * activity is destroyed. Cancelling the manager stops a running update check from calling back
     * into it.
     */
    protected void onDestroy(){
        super.onDestroy();
        Log.d("main", "LogoActivity:onDestroy");
        closeProgressDialog();

        MyApplication.application.removeActivity(this);
        handler.removeCallbacksAndMessages(null);

        if(manager != null) {
            manager.setCancel(true);
            manager = null;
        }
    }

    /**
     * Called from BaseActivity.onCreate after setContentView, so findViewById below can find
     * iv_guide.
     */
    protected void init() {
        MyApplication.application.addLog("init enter");
        // Without the host application interface nothing below can run, so the app is restarted
        // after 1000 ms instead.
        if(HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().getApplication() != null) {

            // Stored in preferences, so this and every later orientation read on this install
            // chooses landscape.
            if (MyApplication.application.getString(R.string.OEM).endsWith("wdmj")) {
                PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
            }

            // An unset preference counts as portrait.
            if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait").equals("portrait")) {
                //竖屏
                LogoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                //横屏
                LogoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            //OEM一手机，二家居
            if (MyApplication.application.getString(R.string.OEM).startsWith("false")) {
                // When the OEM string starts with "false", only the ".phone" and ".home" suffixes
                // set an image and a mode. Any other suffix leaves iv_guide null and start_mode
                // unchanged.
                if (getPackageName().endsWith(".phone")) {
                    PluginCommon.start_mode = "obtenix.phone";
                    //加载启动图片
                    iv_guide = (ImageView) findViewById(R.id.iv_guide);
                    if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait").equals("portrait")) {
                        //竖屏
                        BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone, this);
                    } else {
                        //横屏
                        BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone_land, this);
                    }
                    BitmapTool.clipping(iv_guide, this);
                    // Type 1 marks phone builds and type 2 marks home or device builds, here and
                    // in the branches below.
                    PreferenceUtil.getInstance().setType(1);
                    PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
                } else if (getPackageName().endsWith(".home")) {
                    PluginCommon.start_mode = "obtenix.device";
                    //加载启动图片
                    iv_guide = (ImageView) findViewById(R.id.iv_guide);
                    if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait").equals("portrait")) {
                        //竖屏
                        BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home, this);
                    } else {
                        //横屏
                        BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home_land, this);
                    }
                    BitmapTool.clipping(iv_guide, this);
                    PreferenceUtil.getInstance().setType(2);
                    PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
                }
            } else {
                // For these OEM values the start image is the app icon rather than a guide
                // picture.
                if (getPackageName().endsWith(".device") || getPackageName().endsWith(".home")) {
                    PluginCommon.start_mode = "obtenix.device";

                    //加载启动图片
                    iv_guide = (ImageView) findViewById(R.id.iv_guide);
                    iv_guide.setImageDrawable(MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon));

                    PreferenceUtil.getInstance().setType(2);
                    PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
                } else {
                    PluginCommon.start_mode = "obtenix.phone";

                    //加载启动图片
                    iv_guide = (ImageView) findViewById(R.id.iv_guide);
                    iv_guide.setImageDrawable(MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon));

                    PreferenceUtil.getInstance().setType(1);
                    PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
                }

                // Runs after both inner branches, which each assign iv_guide, and shrinks the icon
                // to a 100 by 100 dp square.
                ViewGroup.LayoutParams params = iv_guide.getLayoutParams();
                params.width = UnitConversionUtil.Dp2Px(this, 100);
                params.height = UnitConversionUtil.Dp2Px(this, 100);
                iv_guide.setLayoutParams(params);
            }

            MyApplication.application.addLog("activetylist:" + MyApplication.application.activityList.toString());
            // Keeps the launching intent in the app's global map under "startIntent".
            MyApplication.application.getGlobalMap().put("startIntent", getIntent());

            // Builds with these suffixes skip the update check. Other builds pass this activity as
            // the callback, and the handoff waits for notUpdata.
            if(getPackageName().endsWith(".device") || getPackageName().endsWith(".home") || getPackageName().endsWith(".sub")) {
                msgid++;
                handler.sendEmptyMessageDelayed(msgid, 1000);
            } else {
                /**用于实现自动更新*/
                manager = new UpdateManager(this, this);
                manager.checkUpdate();
            }

            // Registered last; onDestroy removes it again.
            MyApplication.application.addActivity(this);

        } else {
            MyApplication.application.reStartForce(1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The app's exit is called, and the key is still passed on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.application.exit(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Update callback for the no-update case. It flags "update_canceled" in the host's global map,
     * then schedules the same one-second handoff with a fresh message id.
     */
    @Override
    public void notUpdata() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("update_canceled", true);

        msgid++;
        handler.sendEmptyMessageDelayed(msgid, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Walks the running app processes and returns true on the first exact name match, otherwise
     * false.
     */
    public static boolean isRun(Context context, String processName){
        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : list) {
            if(info.processName.equals(processName)) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }
}
