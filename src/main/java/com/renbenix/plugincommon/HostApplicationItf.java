/*
 * Declares the calls a plug-in can make on its host: contacts kept as FriendInfo and the own user
 * as UserInfo, the status bar icon, sounds and the media player, timers, bluetooth and charging,
 * activities, services, a shared map and Handler, video history, remote settings and log upload.
 * Nothing here fixes which thread a call runs on or whether passed lists are copied.
 */
package com.renbenix.plugincommon;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;

import java.util.List;
import java.util.Map;

/**
 * What the host offers its plug-in; the host registers its implementation with HostInterfaceManager.
 */
public interface HostApplicationItf {
    void addIconToStatusbar();
    void addIconToStatusbar(String notice);
    void deleteIconFromStatusbar();
    void addlog(String log);
    void set_friendList(List<FriendInfo> list);
    List<FriendInfo> get_friendList();
    void set_selFriend(FriendInfo info);
    FriendInfo get_selFriend();
    /**
     * Contacts are looked up and removed by the long id that FriendInfo keeps in friend_id, while
     * the history calls take user ids as String.
     */
    FriendInfo get_friendById(long id);
    void del_friend(long id);
    void add_friend(FriendInfo info);
    void removeOffline(long id);
    void addOfflineList(String ss);
    boolean modifyFriendInfoByid(FriendInfo info);
    void setAllFriendOffline();
    void setOfflineTimer(int time);
    void set_me(UserInfo info);
    UserInfo get_me();
    void exit();
    void restart(boolean settings);
    MediaPlayer getMediaPlayerInstance(boolean flag);
    void releaseMediaPlayerInstance();
    void playTipSound();
    void playMedicationSound();
    void toast(String text);
    void startTimerThread(long timeout, Handler handler);
    void checkTimerThread();
    boolean isBackground();
    void initBluetooth();
    void addBluetoothAction(int[] actions, Handler h);
    void rmvBluetoothAction(Handler h);
    void setMsgHandler(Handler h);
    void startBluetooth();
    boolean bluetoothHeartbeat();
    boolean isBluetoothVal();
    void startCharging();
    void stopCharging();
    /**
     * speed is a byte, so it ranges from -128 to 127.
     */
    void adjAng(String up, String down, byte speed);
    boolean writeData(byte[] bytes);
    void addActivity(Activity activity);
    void setBatteryStatus(int status);
    void startDeamonService();
    void keepDeamonService();
    void removeActivity(Activity activity);
    void startActivity(int starttype);
    /**
     * The map is a plain Map<String, Object>, so the reader must cast each value, and each key is
     * a convention between host and plug-in.
     */
    Map<String, Object> getGlobalMap();
    void setGlobalMessage(Handler h);
    Handler getGlobalMessage();
    FriendInfo oneKeyRequestVideoCall();
    void uploadLog();
    void toForegrand();
    List<VideoHistory> getHistoryById(Context context, String user_id, String user_name);
    void addHistory(Context context, String user_id, VideoHistory item);
    void setRemoteSetting(RemoteSettingNotification tmp);
    RemoteSettingNotification getRemoteSetting();
    Context getApplication();
    /**
     * Returns a plain Object for a method given by name, with one string argument and a Handler,
     * so callers must know the result type.
     */
    Object hostMethod(String methodName, String strArg, Handler handler);
    String parentFileName();
    void uploadRecordVideo();
}
