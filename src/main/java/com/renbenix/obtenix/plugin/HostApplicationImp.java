/*
 * Forwards each plugin-facing call in HostApplicationItf to the single MyApplication.application
 * instance, so code loaded through the dynamic-load framework reaches the host's friend list,
 * current user, media player, timers, activity stack and services. Most methods are one-line
 * delegations. A few methods add logic of their own. startActivity routes a plugin activity
 * through the host's SafeDLProxyActivity. oneKeyRequestVideoCall picks a contact to call or falls
 * back to an SMS request sent through the host network interface. hostMethod dispatches
 * string-named commands. The manager field is shared across hostMethod calls: "cancel_update" only
 * acts on an UpdateManager that an earlier "check_main_update" created.
 */
package com.renbenix.obtenix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.common.EnumDefine;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.database.DBOperate;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.remotesetting.RemotesettingOpt;
import com.renbenix.obtenix.ui.SendSMSRspHandler;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.obtenix.update.UpdateManager;
import com.renbenix.obtenix.util.UploadLogUtil;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.util.List;
import java.util.Map;

public class HostApplicationImp implements HostApplicationItf {

    /**
     * Null until hostMethod handles "check_main_update". Each such call replaces it with a new
     * UpdateManager, so "cancel_update" cancels only the most recent check and does nothing before
     * any check has run.
     */
    UpdateManager manager;

    @Override
    public void addIconToStatusbar() {
        // Passes the host's own launcher icon resource id, so the status bar entry shows the host
        // icon even when a plugin asks for it.
        MyApplication
                .application
                .addIconToStatusbar(
                        MyApplication.application.getApplicationInfo().icon);
    }

    @Override
    public void addIconToStatusbar(String notice) {
        MyApplication.application.addIconToStatusbar(MyApplication.application.getApplicationInfo().icon,notice);
    }

    @Override
    public void deleteIconFromStatusbar() {
        MyApplication.application.deleteIconFromStatusbar();
    }

    @Override
    public void addlog(String log) {
        MyApplication.application.addLog(log);
    }

    @Override
    public void set_friendList(List<FriendInfo> list) {
        MyApplication.application.setFriendList(list);
    }

    @Override
    public List<FriendInfo> get_friendList() {
        // Whatever list comes back here is what plugins see. oneKeyRequestVideoCall clears the
        // list it gets from the same call once it is done with it.
        return MyApplication.application.getUserListResultClone();
    }

    @Override
    public void set_selFriend(FriendInfo info) {
        MyApplication.application.setSelFriend(info);
    }

    @Override
    public FriendInfo get_selFriend() {
        return MyApplication.application.getSelFriend();
    }

    @Override
    public FriendInfo get_friendById(long id) {
        return MyApplication.application.getFriendById(id);
    }

    @Override
    public void del_friend(long id) {
        MyApplication.application.deleteFriend(id);
    }

    @Override
    public void add_friend(FriendInfo info) {
        MyApplication.application.addFriend(info);
    }

    @Override
    public void removeOffline(long id) {
        MyApplication.application.removeOffline(id);
    }

    @Override
    public void addOfflineList(String ss) {
        MyApplication.application.addOfflineList(ss);
    }

    @Override
    public boolean modifyFriendInfoByid(FriendInfo info) {
        return MyApplication.application.modifyFriendInfoByid(info);
    }

    @Override
    public void setAllFriendOffline() {
        MyApplication.application.setAllContactOffline();
    }

    /**
     * The timer value is handed straight through. How it is interpreted and what happens on zero
     * or negative input is decided by MyApplication.
     */
    @Override
    public void setOfflineTimer(int time) {
        MyApplication.application.setOfflineTimer(time);

    }

    @Override
    public void set_me(UserInfo info) {
        MyApplication.application.setUserMe(info);
    }

    @Override
    public UserInfo get_me() {
        return MyApplication.application.getUserMe();
    }

    @Override
    public void exit() {
        MyApplication.application.exit(false);
    }

    /**
     * Writes a log line first so the restart request shows up in the host log. Then it picks
     * between the forced and normal restart, passing 1000L to either one.
     */
    @Override
    public void restart(boolean settings) {
        MyApplication.application.addLog("plugin do restart!");
        if (settings)
            MyApplication.application.reStartForce(1000L);
        else
            MyApplication.application.reStart(1000L);
    }

    @Override
    public MediaPlayer getMediaPlayerInstance(boolean flag) {
        return MyApplication.application.getMediaPlayerInstance(flag);
    }

    @Override
    public void releaseMediaPlayerInstance() {
        MyApplication.application.releaseMediaPlayerInstance();
    }

    @Override
    public void playTipSound() {
        MyApplication.application.playTipSound();

    }

    @Override
    public void playMedicationSound() {
        MyApplication.application.playMedicationSound();
    }

    @Override
    public void toast(String text) {
        Utilities.showToast(text, MyApplication.application);
    }

    @Override
    public void startTimerThread(long timeout, Handler handler) {
        MyApplication.application.startTimerThread(timeout, handler);

    }

    @Override
    public void checkTimerThread() {
        MyApplication.application.checkTimerThread();

    }

    @Override
    public boolean isBackground() {
        return MyApplication.application.isBackground();
    }

    /**
     * Every Bluetooth and charging method from here through writeData only writes an "already not
     * use" log line and does nothing else. The ones that return boolean always return false.
     */
    @Deprecated
    @Override
    public void initBluetooth() {
        MyApplication.application.addLog("initBluetooth already not use!");
    }

    @Deprecated
    @Override
    public void addBluetoothAction(int[] actions, Handler h) {
        MyApplication.application.addLog("addBluetoothAction already not use!");
    }

    @Deprecated
    @Override
    public void rmvBluetoothAction(Handler h) {
        MyApplication.application.addLog("rmvBluetoothAction already not use!");

    }

    @Deprecated
    @Override
    public void setMsgHandler(Handler h) {
        MyApplication.application.addLog("setMsgHandler already not use!");
    }

    @Deprecated
    @Override
    public void startBluetooth() {
        MyApplication.application.addLog("startBluetooth already not use!");

    }

    @Deprecated
    @Override
    public boolean bluetoothHeartbeat() {
        MyApplication.application.addLog("bluetoothHeartbeat already not use!");
        return false;
    }

    @Deprecated
    @Override
    public boolean isBluetoothVal() {
        MyApplication.application.addLog("isBluetoothVal already not use!");
        return false;
    }

    @Deprecated
    @Override
    public void startCharging() {
        MyApplication.application.addLog("startCharging already not use!");
    }

    @Deprecated
    @Override
    public void stopCharging() {
        MyApplication.application.addLog("stopCharging already not use!");
    }

    @Deprecated
    @Override
    public void adjAng(String up, String down, byte speed) {
        MyApplication.application.addLog("adjAng already not use!");
    }

    @Deprecated
    @Override
    public boolean writeData(byte[] bytes) {
        MyApplication.application.addLog("writeData already not use!");
        return false;
    }

    @Override
    public void addActivity(Activity activity) {
        MyApplication.application.addActivity(activity);

    }

    @Override
    public void setBatteryStatus(final int status) {
    }

    @Override
    public void startDeamonService() {
        MyApplication.application.startDeamonService();
    }

    @Override
    public void keepDeamonService() {
        MyApplication.application.keepDeamonService();
    }

    @Override
    public void removeActivity(Activity activity) {
        MyApplication.application.removeActivity(activity);
    }

    /**
     * Opens the plugin's entry activity inside the host. The plugin package name comes from the
     * host's getPluginPakageName, and starttype is passed on to SubstituteStart as the start type;
     * hostMethod's "startActivity" command passes -1.
     */
    @Override
    public void startActivity(int starttype) {
        DLIntent intent = new DLIntent(MyApplication.application.getPluginPakageName());
        String packageName = intent.getPluginPackage();
        // An empty or null package name is treated as a programming error and thrown. A package
        // that DLPluginManager has not loaded just makes the method return without starting
        // anything.
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("disallow null packageName.");
        }
        DLPluginPackage pluginPackage = DLPluginManager.getInstance(MyApplication.application).getPackage(packageName);
        if (null == pluginPackage) {
            return;
        }
        // SubstituteStart resolves which plugin activity class to launch for this intent and
        // package.
        String className = SubstituteStart.getPluginActivityFullPath(MyApplication.application, intent, pluginPackage);
        // These two extras tell the proxy activity which plugin class and package to load. Without
        // them SafeDLProxyActivity has nothing to host.
        intent.putExtra("extra.class", className);
        intent.putExtra("extra.package", packageName);
        intent.setClass(MyApplication.application, SafeDLProxyActivity.class);
        // The intent is started from the application context rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("main", "performStartActivityForResult");
        SubstituteStart.performStartActivityForResult(MyApplication.application, intent, starttype);
    }

    @Override
    public Map<String, Object> getGlobalMap() {
        return MyApplication.application.getGlobalMap();
    }

    @Override
    public void setGlobalMessage(Handler h) {
        MyApplication.application.setGlobal_message(h);
    }

    @Override
    public Handler getGlobalMessage() {
        return MyApplication.application.getGlobal_message();
    }

    /**
     * Picks someone to video-call. If the owner is online, the owner is returned. Otherwise the
     * first online entry in the friend list is returned. If nobody is online, the method shows a
     * toast, sends an SOS-style SMS request to the server and returns null. With no owner at all
     * it returns null at once, with no toast or SMS.
     */
    @Override
    public FriendInfo oneKeyRequestVideoCall() {
        List<FriendInfo> tmpList = null;
        FriendInfo tmpFriend = null;
        FriendInfo owner = MyApplication.application.getOwner();
        if (owner == null) {
            return tmpFriend;
        }
        if (owner.getUser_online() == EnumDefine.USER_STATUS_ONLINE) {
            return owner;
        } else {
            tmpList = MyApplication.application.getUserListResultClone();
            try {
                // A return inside this try still runs the finally block. The list is cleared even
                // when a friend is found, but the returned FriendInfo object itself stays usable.
                tmpFriend = findOnlineContactFirst(tmpList);
                if (tmpFriend != null) {
                    return tmpFriend;
                }
                this.toast(MyApplication.application.getString(R.string.no_online_contactors));
                MyApplication.application.addLog("no online friend send sms");
                SendSMSRspHandler smsRsp = new SendSMSRspHandler();
                SMSInfo smsInfo = new SMSInfo();
                // The message text is built as the pre_sos_sms string, then the current user's
                // name, then the suffix_sos_sms string. The phone number set on the next line is
                // the current user's own user_tel.
                String smsContent = MyApplication.application.getString(R.string.pre_sos_sms) + MyApplication.application.getUserMe().getUser_name() + MyApplication.application.getString(R.string.suffix_sos_sms);
                smsInfo.setContent(smsContent);
                smsInfo.setPhonenum(MyApplication.application.getUserMe().getUser_tel());
                String path = "/app/user/sendsms";
                String jsonfield = "smsinfo";
                // Posts smsInfo under the JSON field "smsinfo" to the "/app/user/sendsms" server
                // path. The reply goes to SendSMSRspHandler, so this method does not wait for the
                // result.
                HostInterfaceManager.getHostNetItf().c2s_cmd(path, jsonfield, smsInfo, smsRsp);
            } finally {
                if (tmpList != null) {
                    tmpList.clear();
                }
            }
            MyApplication.application.addLog("oneKeyRequestVideoCall");
            return null;
        }
    }

    /**
     * Scans in list order and returns the first non-null entry whose status equals
     * USER_STATUS_ONLINE. A null or empty list gives null. For example, [offline A, null, online
     * B, online C] yields B and never looks at C.
     */
    private FriendInfo findOnlineContactFirst(List<FriendInfo> userListResultClone) {
        FriendInfo tmpFriend = null;
        if (userListResultClone != null && !userListResultClone.isEmpty()) {
            for (FriendInfo tmp : userListResultClone) {
                if (tmp != null) {
                    if (tmp.getUser_online() == EnumDefine.USER_STATUS_ONLINE) {
                        tmpFriend = tmp;
                        break;
                    }
                }
            }
        }
        return tmpFriend;
    }

    @Override
    public void uploadLog() {
        UploadLogUtil.uploadLog(null);
    }

    @Override
    public void toForegrand() {
        MyApplication.application.toForegrand();
    }

    @Override
    public List<VideoHistory> getHistoryById(Context context, String user_id, String user_name) {
        // A new DBOperate is created for each call. The history is looked up by user_id together
        // with user_name.
        return new DBOperate().getHistoryById(context,user_id, user_name);
    }

    @Override
    public void addHistory(Context context, String user_id, VideoHistory item) {
        new DBOperate().addHistory(context, user_id, item);
    }

    @Override
    public void setRemoteSetting(RemoteSettingNotification tmp) {
        // Remote settings are kept through static methods on RemotesettingOpt, not on the
        // application object.
        RemotesettingOpt.setRemoteSetting(tmp);
    }

    @Override
    public RemoteSettingNotification getRemoteSetting() {
        return RemotesettingOpt.getRemoteSetting();
    }

    @Override
    public Context getApplication() {
        return MyApplication.application;
    }

    /**
     * Plugins reach host features by name through this method. strArg is only read by "payByZFB".
     * handler is passed to the update checks, the wake-up, the location request and the payment so
     * they can report back. Unknown names, and commands that fall through without their own
     * return, answer "ok".
     */
    @Override
    public Object hostMethod(String methodName, String strArg, Handler handler) {
        // Commands that need a foreground activity first ask getCurrent and answer "error" when
        // there is none. These are the main update check, wake-up init and release, location start
        // and close, and payment. The release and close commands also skip their work in that
        // case, even though they never use the activity.
        if (methodName.equals("check_plugin_update")) {
            MyApplication.application.checkPluginUpdate();
        } else if (methodName.equals("check_main_update")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            // The current activity and the caller's handler are given to the update manager. The
            // instance is kept in the field so a later "cancel_update" can reach it.
            manager = new UpdateManager(act, null, handler);
            manager.checkUpdate();
        } else if (methodName.equals("check_plugin_version")) {
            MyApplication.application.checkPluginVersion(handler);
        } else if (methodName.equals("cancel_update")) {
            if (null != manager)
                manager.setCancel(true);
        } else if (methodName.equals("startWatchDog")) {
            MyApplication.application.startWatchDog();
        } else if (methodName.equals("resetWatchDog")) {
            MyApplication.application.resetWatchDog();
        } else if (methodName.equals("getStartIntent")) {
            // Returns the host's start intent object as-is, so callers must cast the Object
            // result.
            return MyApplication.application.getStartIntent();
        } else if (methodName.equals("getDefaultIcon")) {
            // A ShortcutIconResource names the drawable by package and full resource name rather
            // than by int id. A plugin or launcher can then resolve the host's icon from outside
            // the host's resources.
            Intent.ShortcutIconResource ico = new Intent.ShortcutIconResource();
            ico.packageName = MyApplication.application.getPackageName();
            ico.resourceName = MyApplication.application.getResources().getResourceName(R.drawable.pic_contact_photo_onlie);
            return ico;
        } else if (methodName.equals("get_app_name")) {
            return MyApplication.application.getString(R.string.app_name);
        } else if (methodName.equals("startActivity")) {
            // Reuses this class's startActivity with -1 as the start type and reports "done" even
            // when the plugin package was not found.
            startActivity(-1);
            return "done";
        } else if (methodName.equals("initKDXFWakeUp")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            MyApplication.application.KDXFWakeUp(act, handler);
        } else if (methodName.equals("releaseWakeUp")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            MyApplication.application.releaseWakeUp();
        } else if (methodName.equals("playNewOrder")) {
            MyApplication.application.playNewOrderSound();
        } else if (methodName.equals("doMyLoc")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            MyApplication.application.doMyLoc(act, handler);
        } else if (methodName.equals("closeLoc")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            MyApplication.application.closeLoc();
        } else if (methodName.equals("payByZFB")) {
            Activity act = MyApplication.application.getCurrent();
            if (act == null) {
                return "error";
            }
            MyApplication.application.payByZFB(act, strArg, handler);
        } else if (methodName.equals("isIgnoreBatteryOption")) {
            // Asks, from the activity kept as "main_that", to leave the app out of battery
            // optimisation; answers "done" whether or not it asked.
            MyApplication.application.isIgnoreBatteryOption();
            return "done";
        } else if (methodName.equals("connectUpush")) {
            Log.i("hostmethod", "connectUpush");
            // A push connection needs the logged-in user's id, so with no current user this
            // answers "error" before connecting.
            if (get_me() == null) {
                return "error";
            }
            // The server address comes from the PUSH_SERVER string resource, the port is the fixed
            // string "8189", and the user id is cast to int for the connect call.
            MyApplication.application.connect(MyApplication.application.getString(R.string.PUSH_SERVER), "8189", (int) get_me().getId());
            return "done";
        } else if (methodName.equals("closeUpush")) {
            MyApplication.application.closeUpush();
            return "done";
        }
        // Default reply for every command that does not return its own value, including method
        // names that match no branch.
        return "ok";
    }

    @Override
    public String parentFileName() {
        // Static pass-through to MyApplication, not through the application instance used by the
        // other methods. The same holds for uploadRecordVideo below.
        return MyApplication.getParentFileName();
    }

    @Override
    public void uploadRecordVideo() {
        MyApplication.uploadRecordVideo();
    }

}
