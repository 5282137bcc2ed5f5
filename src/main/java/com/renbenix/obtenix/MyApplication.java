/*
 * Acts as the process-wide hub for the app. In the main process, onCreate sets the static
 * application reference first, because much of the later code reads it. It then opens the dated
 * log file, initialises preferences, start mode, crash handler, device id and the cached contact
 * list, and starts the hourly log rollover and optional upload timers; in the ":daemon" process it
 * returns at once and leaves all of this unset. Shared state is the current user, the contact list
 * and pending-offline set guarded by two locks, and a concurrent global map read by plugins and
 * UI. Restart and exit paths schedule LogoActivity through AlarmManager where needed, stop
 * services and activities, then kill the process.
 */
package com.renbenix.obtenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.renbenix.common.EnumDefine;
import com.renbenix.common.IceServer;
import com.renbenix.common.UpushProtocol;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.Converter;
import com.renbenix.util.FileUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.ServiceUtil;
import com.renbenix.obtenix.baiduyy.control.MyWakeup;
import com.renbenix.obtenix.baiduyy.wakeup.SimpleWakeupListener;
import com.renbenix.obtenix.common.CrashHandler;
import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.common.LocationHelper;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.common.util.Tea;
import com.renbenix.obtenix.pay.PayMethod;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.plugin.HostApplicationImp;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.service.MainService;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.obtenix.service.StrongService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.obtenix.update.ParseXmlService;
import com.renbenix.obtenix.util.Ftp;
import com.upush.udp.ActionListener;
import com.upush.udp.UpushClient;
import com.upush.util.AESOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.net.ftp.FTP;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HandlerLeak is suppressed because several anonymous Handler subclasses below hold an implicit
 * reference to this Application, and SimpleDateFormat because the log file names are formatted
 * without an explicit locale.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyApplication extends Application {	

	// UI handler registered through setGlobal_message; actionChanged and showMsg post what 4 and 5
	// to it, and an urgent push message posts what 6, so any of these is dropped, or for the push
	// message broadcast instead, while it is null.
	Handler global_message;
	
	private static final int G_ACTION_MSG = 4;
	private static final int G_SHOWMSG_MSG=5;
	
	// Cached current user whose ICE server credentials are kept in memory in their Tea.encrypt
	// form, while the copy saved in preferences holds them as passed to setUserMe after decoding.
	private UserInfo userMe = null;
	private FriendInfo selFriend = null;

	// Contact cache guarded by userListLock; the accessors below hand out clones so callers never
	// touch these objects outside the lock.
	private List<FriendInfo> userListResult = new ArrayList<FriendInfo>();
	private Lock userListLock = new ReentrantLock();	
	// Friend ids, as decimal strings, waiting to be marked offline when the offline timer fires.
	// Code that takes both locks takes offlineLock before userListLock, and any new code needing
	// both should keep that order so the two cannot deadlock.
	private Set<String> offlineList = new HashSet<String>();
	private Lock offlineLock = new ReentrantLock();
		
	// In-memory run state; start and exit also mirror it into the "renbenix.service" preferences
	// and broadcast it on the intent below.
	private int appStatus=APP_STOPED;
	public static final int APP_STOPED=0;
	public static final int APP_STARTED=1;
	// One broadcast intent reused by start and exit; its APPSTATUS extra is overwritten on every
	// send.
	private Intent intent=new Intent("com.renbenix.service.action");
	
	private String TAG = "main";  
	public static MyApplication application;
	public List<Activity> activityList = new LinkedList<Activity>();
	public static final boolean isNeedLog=true;
	
	public boolean isInHeartBeatThread = false;
	
	//用户是否正在上传视频
	public static AtomicBoolean isuploading = new AtomicBoolean();
	// Hourly timer that reopens the log writer during hour 0 of the GMT+8 calendar, so each day
	// writes to a new dated file.
	private Timer timerForLog;
	private Timer timerForUploadVideo;
	private Handler offlinetimer;
	// Debounce counter for offlinetimer: each setOfflineTimer call bumps it, and only the message
	// whose what equals the latest value does any work.
	int offlinetimercount = -1;

	// Marks queued friends offline after timervalue milliseconds of quiet. Example: a call at 0 ms
	// with 3000 posts what 1 for 3000 ms, and a call at 1000 ms posts what 2 for 4000 ms. At 3000
	// ms the counter is 2, so message 1 is ignored. At 4000 ms message 2 matches, and every id
	// queued so far is applied in one pass.
	public void setOfflineTimer(int timervalue) {
		if (offlinetimer == null) {
			offlinetimercount = 0;
			// Bound to the main looper so the contact view refresh below runs on the UI thread
			// whichever thread called setOfflineTimer.
			offlinetimer = new Handler(getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Stale messages from earlier calls fall through here without touching the
					// lists.
					if (msg.what == offlinetimercount) {
						// Same lock order as the rule on offlineList: offline set first, contact
						// list second.
						offlineLock.lock();
						userListLock.lock();
						try {
							if (offlineList.size() > 0) {
								for (String offid : offlineList) {
									for (FriendInfo fri : userListResult) {
										// Ids are stored as strings and parsed per comparison; an
										// id that is not a decimal long makes parseLong throw out
										// of handleMessage.
										if (fri.getFriend_id() == (Long
												.parseLong(offid))) {
											fri.setUser_online(EnumDefine.USER_STATUS_OFFLINE);
										}
									}
								}
								// Cleared only after applying, so an id queued again later needs a
								// fresh setOfflineTimer call to take effect.
								offlineList.clear();
							}
						} finally {
							userListLock.unlock();
							offlineLock.unlock();
						}
						// The refresh happens after both locks are released; the view is looked up
						// in the global map under "contactview" and skipped if absent or of
						// another type.
						if (getGlobalMap().get("contactview") != null
								&& (getGlobalMap().get("contactview") instanceof ContactListUIItf)) {
							ContactListUIItf fri = (ContactListUIItf) getGlobalMap()
									.get("contactview");
							fri.changeListOnly();
						}

					}
				}
			};

		}
		offlinetimercount++;
		offlinetimer.sendEmptyMessageDelayed(offlinetimercount, timervalue);
	}

	// Self-check handler created on the thread that builds the Application; onCreate posts to it
	// after 10 seconds and it only logs when no activity has registered through addActivity by
	// then.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (activityList == null || activityList.size() == 0) {
				MyApplication.application.addLog("no activity after 10");
			}

		};
	};
	// Fixed to GMT+8, so log timestamps and the midnight rollover follow that zone, not the device
	// zone.
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

	// Process name checked by keepService; it is built from the fixed ".home" package, unlike
	// keepDeamonService which uses getPackageName.
	private String Service_Name = "com.renbenix.obtenix.home"+ ":daemon";

	// Loaded lazily from preferences; if preferences hold none, the field stays null and every
	// call queries them again.
	public FriendInfo getSelFriend() {
		if (selFriend == null) {
			selFriend = PreferenceUtil.getInstance().getSelFriend();
		}
		return selFriend;
	}

	// Persisted before caching, so a later process start reads the same selection back through
	// getSelFriend.
	public void setSelFriend(FriendInfo selfriend) {
		PreferenceUtil.getInstance().saveSelFriend(selfriend);
		this.selFriend = selfriend;
	}

	// Returns the value initStartMod stores: 1 for phone mode, 2 for device mode.
	public int getType() {
		return PreferenceUtil.getInstance().getType();		
	}

	// On first access the user comes from preferences, and each ICE server username and password
	// is passed through Tea.encrypt before caching, matching the in-memory form setUserMe leaves.
	public UserInfo getUserMe() {

		if (userMe == null) {
			userMe = PreferenceUtil.getInstance().getUserMe();
			if (userMe != null) {
				LinkedList<IceServer> oldList = userMe.getIceServers();
				LinkedList<IceServer> newList = new LinkedList<IceServer>();
				for (IceServer it : oldList) {					
					newList.add(new IceServer(it.getUri(), Tea.encrypt(it
							.getUsername()), Tea.encrypt(it.password)));
				}
				userMe.setIceServers(newList);
			}
		}	
		return userMe;
	}

	// Normalises ICE servers, saves them, then keeps the Tea.encrypt form in memory. A username
	// over 12 characters is taken as already encoded and passed through Tea.decrypt; if the result
	// is still over 12 characters that server is dropped. Example: an 8-character name is kept as
	// is, and a 24-character one that decodes to 6 characters is kept decoded. The caller's object
	// is mutated and becomes the cache. A null argument clears the cache without touching
	// preferences, so the next getUserMe reloads the saved user.
	public void setUserMe(UserInfo userme) {
		
		//封装时候走这个，所有会去解密
		if (userme != null) {
			//先判断字串是否加密过，加密过就解密
			LinkedList<IceServer> oldList = userme.getIceServers();
			LinkedList<IceServer> newList = new LinkedList<IceServer>();
			for (IceServer it : oldList) {
				if(it.getUsername()!=null&&it.getUsername().length()>12)
				{ 
					IceServer dess = new IceServer(it.getUri(), Tea.decrypt(it
							.getUsername()), Tea.decrypt(it.password));
					if(dess.getUsername()!=null&&dess.getUsername().length()>12) {//解密后仍过长则丢弃
						continue;
					}	 
					newList.add(dess);					
				}
				else {
					newList.add(it);
				}
			}
			userme.setIceServers(newList);
			// Saved between the two passes, so preferences receive the decoded credentials, not
			// the encoded ones.
			PreferenceUtil.getInstance().saveUserMe(userme);
				
			LinkedList<IceServer> oldListac = userme.getIceServers();
			LinkedList<IceServer> newListac = new LinkedList<IceServer>();
			for (IceServer it : oldListac) {
				newListac.add(new IceServer(it.getUri(), Tea.encrypt(it.getUsername()), Tea.encrypt(it.password)));
			}
			userme.setIceServers(newListac);
		}
		this.userMe = userme;
	}

	// Finds this process's name by matching its pid among running app processes, returning an
	// empty string when none matches.
	public String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	// Must run in the order below: the static application is used by logging and preferences,
	// PreferenceUtil must exist before initStartMod, and the host interface must be set before the
	// push connect call.
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i(TAG, "getCurProcessName:"+getCurProcessName(this));
	    // The daemon service runs in a ":daemon" process that also creates this class; it stops
	    // here, so in that process application stays null and startTime stays 0.
	    if(getCurProcessName(this).endsWith(":daemon")){
	    	return;
	    }
		// Set before createLogPrintWriter, because getParentFileName and isLogCatOpen read the
		// static field.
		application = MyApplication.this;	
		createLogPrintWriter();
		PreferenceUtil.initPreference(this, getParentFileName());
		
		addLog("app start!");
		startTime = System.currentTimeMillis();
		initStartMod();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));
		Utilities.init();
		// Cleared at every start and set back to true only by exit and nativeRestart, so a false
		// value seen later means the previous run ended without either.
		PreferenceUtil.getInstance().setExitNomal(false);
		PreferenceUtil.getInstance().setBoolean("is_new_plugin", false);
				
		HostInterfaceManager.setHostApplicationItf(new HostApplicationImp());
		initUUID();
		
		// Only when the OEM string contains ":bgcall:" does the app listen for screen changes and
		// ask the host to connect the push client for an existing user.
		if(hasProperty("bgcall")){
			//启动upush
			registReciever();
			if(getUserMe()!=null){
				// Marks the cached user online before the connect request; the first getUserMe
				// call here may load it from preferences.
				getUserMe().setUser_online(1);
				HostInterfaceManager.getHostApplicationItf().hostMethod("connectUpush", null, null);
			}
		}
		
		SubstituteStart.init(this);
		// Seeds an empty list once so readers of "new_msg_list" never see a missing key.
		if (getGlobalMap().get("new_msg_list") == null) {
			getGlobalMap().put("new_msg_list", new ArrayList<String>());
		}

		isInHeartBeatThread=false;

		isuploading.set(false);
		
		// 定时, 第一次过一个小时后执行,之后间隔一个小时执行一次
		timerForLog = new Timer();
		// First run one hour after start and then hourly, so hour 0 is seen once a day and the
		// writer is swapped under logLock while addLog cannot write.
		timerForLog.schedule(new TimerTask() {			
			@Override
			public void run() {
				calendar.setTimeInMillis(System.currentTimeMillis());
				if(calendar.get(Calendar.HOUR_OF_DAY)==0){
					synchronized (logLock) {
						if (printWriter != null) {
							printWriter.close();
							printWriter = null;
						}
						createLogPrintWriter();							
					}				
				}


			}
		}, 60 * 60 * 1000, 60 * 60 * 1000);
		
		// With ":amhg" in the OEM string, recorded videos are uploaded every five minutes,
		// starting five minutes after launch.
		if(isamhg()) {
			timerForLog = new Timer();
			timerForLog.schedule(new TimerTask() {			
				@Override
				public void run() {
					uploadRecordVideo();	
				}
			}, 5 * 60 * 1000,5 * 60 * 1000);
		}
		
		// On a parse failure the initial empty list stays in place.
		String plainString = PreferenceUtil.getInstance().getFriendlist();
		try {
			userListResult = Converter.String2ContactList(plainString);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);			
			addLog(pi.packageName + ":" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		//自检
		handler.sendEmptyMessageDelayed(0, 10*1000);			
		// Phone mode never starts MainService here; other modes start it unless it already appears
		// in the running-service list.
		if(!"obtenix.phone".equals(PluginCommon.start_mode)){
			if(!isServiceWork(this, MainService.class.getName())){
				Intent service = new Intent(MyApplication.this, MainService.class);
				startService(service);
			}	
		}		
	}	
	
	private boolean isamhg(){
		// Plain substring test, so ":amhg" needs no trailing colon, unlike hasProperty.
		return  application.getString(R.string.OEM).contains(":amhg");
	}
	
	//OEM含":logcat"时用logcat输出txt日志，否则删除txt日志
	private boolean isLogCatOpen(){
		return  application.getString(R.string.OEM).contains(":logcat");
	}
	
	// Chooses the start mode from the OEM string and package suffix. If OEM starts with "false",
	// ".phone" gives phone mode with type 1 and ".home" gives device mode with type 2, while any
	// other suffix leaves start_mode unchanged. Otherwise ".device" or ".home" gives device mode
	// and everything else gives phone mode.
	private void initStartMod() {
		// Re-enables the boot receiver that exit disables in phone mode, so every fresh launch
		// restores it.
		PackageUtils.setComponentDefault(application, BootUpReceiver.class.getName());

		String oem = application.getString(R.string.OEM);
		if (oem.startsWith("false")) {
			// 按包名判断
			if (getPackageName().endsWith(".phone")) {
				PluginCommon.start_mode = "obtenix.phone";
				PreferenceUtil.getInstance().setType(1);
			} else if (getPackageName().endsWith(".home")) {
				PluginCommon.start_mode = "obtenix.device";
				PreferenceUtil.getInstance().setType(2);
			}
		} else {
			if (getPackageName().endsWith(".device")
					|| getPackageName().endsWith(".home")) {
				PluginCommon.start_mode = "obtenix.device";
				PreferenceUtil.getInstance().setType(2);
			} else {
				PluginCommon.start_mode = "obtenix.phone";
				PreferenceUtil.getInstance().setType(1);
			}
		}

		application.addLog("start mod:" + PluginCommon.start_mode);		
	}

	// Looks for serviceName among at most 40 running services and returns false if it is not in
	// that sample. Passing the literal "print service" also logs every class name seen.
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;

		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(40);

		if (myList.size() <= 0) {
			return false;
		}

		boolean isout = serviceName.equals("print service");

		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();

			if (isout) {
				Log.w(TAG, "service list:" + mName);
			}
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * 检查插件版本
	 * 
	 * @param handler
	 */
	public void checkPluginVersion(final Handler handler) {
		// Replies through handler with 0 for no update or any failure and 1 when an update is
		// available. Example: current plugin version 5, server plugin_version 6, min_version 10
		// and app versionCode 12 gives 1; with versionCode 9 it gives 0.
		if (handler == null) {
			return;
		}
		// Without a known current version nothing can be compared, so the answer is 0 at once.
		if (application.getGlobalMap().get("plugin_verion") == null) {
			handler.sendEmptyMessage(0);
			return;
		}

		new Thread() {
			@Override
			public void run() {

				// Value placed in the global map elsewhere; a non-Integer there throws
				// ClassCastException on this thread, outside the try.
				int cur_plugin_verion = (Integer) (application.getGlobalMap()
						.get("plugin_verion"));

				// Version file URL is the server address from Utilities plus the VERSIONFILE
				// string resource.
				HttpGet get = new HttpGet(Utilities.getIPAddress()
						+ application.getString(R.string.VERSIONFILE));
				try {
					DefaultHttpClient dchc = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(dchc.getParams(),
							10000);
					HttpConnectionParams.setSoTimeout(dchc.getParams(), 10000);

					HttpResponse resp = dchc.execute(get);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						InputStream inStream = resp.getEntity().getContent();
						ParseXmlService service = new ParseXmlService();
						HashMap<String, String> map = null;
						try {
							// 解析xml
							map = service.parseXml(inStream);
						} catch (Exception e) {
							handler.sendEmptyMessage(0);
							return;
						} finally {
							// Closed whether parsing succeeded or not.
							FileUtils.close(inStream);
						}
						// A null map returns without sending anything, so the caller gets no reply
						// in this case.
						if (map == null) {
							return;
						}

						try {
							// A missing or non-numeric key throws NumberFormatException and is
							// answered with 0 by the catch below.
							int net_plugin_version = Integer.valueOf(map
									.get("plugin_version"));
							int min_verion = Integer.valueOf(map
									.get("min_version"));

							PackageInfo packinfo = application
									.getPackageManager().getPackageInfo(
											application.getPackageName(), 0);
							if (packinfo.versionCode >= min_verion
									&& net_plugin_version > cur_plugin_verion) {
								// 有新插件,去下载
								addLog("found new plugin version!!!!");
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(0);
						}

					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();

	}

	// Same version check as checkPluginVersion, but downloads directly and reports nothing back;
	// every failure simply ends the thread.
	public void checkPluginUpdate() {

		// A phone package whose SERVICEAPP resource is "true" never updates its plugin this way.
		if (application.getPackageName().endsWith(".phone")&&application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true")) {
			return;
		}
		if (application.getGlobalMap().get("plugin_verion") == null) {
			return;
		}	

		new Thread() {
			@Override
			public void run() {

				int cur_plugin_verion = (Integer) (application.getGlobalMap()
						.get("plugin_verion"));

				HttpGet get = new HttpGet(Utilities.getIPAddress()
						+ application.getString(R.string.VERSIONFILE));
				HttpResponse resp = null;
				try {
					DefaultHttpClient dchc = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(dchc.getParams(),
							10000);
					HttpConnectionParams.setSoTimeout(dchc.getParams(), 10000);

					resp = dchc.execute(get);
				} catch (Exception e) {
					return;
				}

				// resp is non-null here, because any failure in execute returned above.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					InputStream inStream = null;
					try {
						inStream = resp.getEntity().getContent();
					} catch (Exception e) {
						return;
					}
					ParseXmlService service = new ParseXmlService();
					HashMap<String, String> map = null;
					try {
						// 解析xml
						map = service.parseXml(inStream);
					} catch (Exception e) {
						return;
					} finally {
						FileUtils.close(inStream);
					}
					if (map == null) {
						return;
					}

					try {
						int net_plugin_version = Integer.valueOf(map
								.get("plugin_version"));
						int min_verion = Integer.valueOf(map
								.get("min_version"));

						PackageInfo packinfo = application
								.getPackageManager().getPackageInfo(
										application.getPackageName(), 0);
						int mainVerCode=packinfo.versionCode;
						Log.e("sub", "mainVer="+mainVerCode+"minVer="+min_verion+"pluginCode="+net_plugin_version+"versionCode="+cur_plugin_verion);
						if (packinfo.versionCode >= min_verion
								&& net_plugin_version > cur_plugin_verion) {
							// 检查更新,去下载
							addLog("new plugin version!!!!downloading");
							downloadPlugin(map);
						}
					} catch (Exception e) {
						return;
					}

				}
			}
		}.start();

	}
	// Downloads a new plugin into temp.apk and swaps it in only when the whole body arrived, then
	// restarts the process after one second. The folder must offer 5 MB, plugin_name must resolve
	// inside it, and any exception ends the method silently with the old plugin untouched.
	private void downloadPlugin(HashMap<String, String> map) {

		FileOutputStream fos = null;
		try {
			String dir = FolderGetter.getPluginFolder(5 * 1024 * 1024);
			if (dir.isEmpty()) {
				addLog("no mem for plugin!");
				return;
			}
			File plugindir = new File(dir, "temp.apk");
			String pluginFileName = map.get("plugin_name");
			// Rejects names that escape the plugin folder. Example: with a folder of /data/p,
			// "../x.apk" resolves to /data/x.apk and is refused. A missing plugin_name makes new
			// File throw NullPointerException, which the outer catch swallows.
			if (!isInsideFolder(new File(dir), new File(dir, pluginFileName))) {
				addLog("invalid plugin name!");
				return;
			}

			fos = new FileOutputStream(plugindir);
			String plugin_name = map.get("plugin_url");
			HttpGet get = new HttpGet(plugin_name);

			DefaultHttpClient dchc = new DefaultHttpClient();
			HttpConnectionParams
					.setConnectionTimeout(dchc.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(dchc.getParams(), 10000);

			HttpResponse resp = dchc.execute(get);
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return;
			} else {
				InputStream inStream = resp.getEntity().getContent();
				byte[] bb = new byte[1024];
				int length = 0;
				int sum = 0;
				// read returns -1 at end of stream, so length is only positive after the loop when
				// the size cap forced the break.
				while ((length = inStream.read(bb)) > 0) {
					sum += length;
					fos.write(bb, 0, length);
					// Stops after about 50,000,000 bytes. Example: once sum reaches 50,000,768 the
					// loop breaks with length 1024, and the check below abandons the swap.
					if (sum >= 50 * 1000 * 1000) {
						break;
					}
				}
				fos.close();
				inStream.close();
				// 超过上限的没下完，不换插件
				if (length > 0) {
					return;
				}

				// 重命名
				File cur_plugin = new File(dir, pluginFileName);
				// The running plugin is kept as bak.apk before temp.apk takes its name; the rename
				// results are not checked.
				cur_plugin.renameTo(new File(dir, "bak.apk"));

				plugindir.renameTo(new File(dir, pluginFileName));
				
				// The one-second restart delay that follows lets this toast show before the
				// process is killed.
				Utilities.showToast(getString(R.string.new_plugin_downloaded),
						application);
				// offer some time to client
				reStartForce(1000);
			}
		} catch (Exception e) {
		} finally {
			FileUtils.close(fos);
		}

	}

	// Compares canonical paths, so ".." and symbolic links are resolved first. The appended
	// separator means a sibling such as "plugins2" next to "plugins" fails, and a target equal to
	// the base also fails.
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	private void initUUID() {
		// A random id is generated once and persisted, so it stays fixed for the install until
		// preferences are cleared.
		if (PreferenceUtil.getInstance().getDevID().isEmpty()) {
			// by random
			String devid = UUID.randomUUID().toString();
			PreferenceUtil.getInstance().setDevID(devid);
		}
	}

	public void addActivity(Activity activity) {
		// Duplicates are found by equals, so registering the same activity twice keeps a single
		// entry.
		for (Activity ac : activityList) {
			if (ac.equals(activity))
				return;
		}

		activityList.add(activity);
	}

	public void removeActivity(Activity ac) {
		this.activityList.remove(ac);
	}

	// Only finishes the activities; the list is emptied as each activity calls removeActivity.
	public void finishAll() {

		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	// 用来判断服务是否运行.
	public static boolean isServiceRunning(Context mContext, String className) {
		// Like isServiceWork but samples only the first 30 running services and never logs.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(30);	
		if (servicesList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < servicesList.size(); i++) {

			if (servicesList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	public List getActivityList() {
		return activityList;
	}

	// In device mode the daemon is revived first; the restart itself runs on a new thread and ends
	// by killing this process.
	public void reStartForce(long timerlate) {
		if(!"obtenix.phone".equals(PluginCommon.start_mode)){
			keepService();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				nativeRestart(timerlate);
				
			}
		}).start();
		
	}
	
	private void keepService(){

		
		// Checks the daemon by the fixed Service_Name process name and starts DaemonService only
		// when that process is absent.
		if(!ServiceUtil.isProessRunning(this,Service_Name))//判断守护进程是否被系统杀死	
		{
			Log.i(TAG, "MainService:"+"重新启动 DaemonService");		
			Intent mintent = new Intent(getBaseContext(), DaemonService.class);
			getBaseContext().startService(mintent);				
		}
		
	}
	
	// Schedules LogoActivity timerlate milliseconds ahead, then tears down and kills the process.
	// The alarm is set first so a failure in any later step still restarts the app, and the
	// finally block kills the process even then. Request code 0 with FLAG_UPDATE_CURRENT reuses
	// one PendingIntent, so a repeat call replaces the pending alarm. Unlike exit, it leaves app
	// status, network connection, push client and notification alone.
	private void nativeRestart(long timerlate)
	{
		try {
			addLog("reStartForce");
			Intent tmpintent = new Intent(application.getApplicationContext(), LogoActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 0, tmpintent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager mgr = (AlarmManager) (application.getSystemService(Context.ALARM_SERVICE));
			// RTC, not RTC_WAKEUP, so a sleeping device launches only once it wakes.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + timerlate, restartIntent);
			SubstituteStart.stop(this);
			stopService(new Intent(MyApplication.this, MainService.class));
			try {
				for (Activity activity : activityList) {
					activity.finish();
				}
			} catch (Exception e) {
				addLog("activity.finish error!e:"+(e == null ? "null" : e.getMessage()));
			}
			Log.e(TAG, "exit");
			addLog("exit");

			// Marks a normal exit so the next start does not see a crash-style end.
			PreferenceUtil.getInstance().setExitNomal(true);
			synchronized (logLock) {
				if (printWriter != null) {
					printWriter.close();
					printWriter = null;
				}
			}
			if(playMedicationService!=null){
				stopService(playMedicationService);
			}	
		} catch (Exception e) {
		}finally{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
	// Same alarm as nativeRestart, then a full exit with isRestart true, which skips the
	// stopped-status broadcast and the boot receiver change.
	public void reStart(long timerlate) {
		addLog("reStart");
		Intent tmpintent = new Intent(application.getApplicationContext(),
				LogoActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(
				application.getApplicationContext(), 0, tmpintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) (application
				.getSystemService(Context.ALARM_SERVICE));
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + timerlate,
				restartIntent);
		application.exit(true);
	}

	// Shuts the app down and always ends by killing the process. With isRestart false, other
	// processes are told it stopped through the broadcast and the multi-process preferences, and
	// in phone mode the boot receiver is disabled so the app does not start itself on boot.
	public void exit(boolean isRestart) {
		try {
			setAppStatus(APP_STOPED);
			if(!isRestart){
				intent.putExtra("APPSTATUS", APP_STOPED);
				sendBroadcast(intent);
				
				SharedPreferences mPerferences = getSharedPreferences(
						"renbenix.service",
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = mPerferences.edit();
				editor.putInt("APPSTATUS", APP_STOPED);
				// commit writes synchronously, so the stopped status is on disk before the process
				// is killed at the end.
				editor.commit();
				if(PluginCommon.start_mode.equals("obtenix.phone")){
					 PackageUtils
					 .setComponentDisable(application,
					 BootUpReceiver.class.getName());
				}
			}
			SubstituteStart.stop(this);	
			stopService(new Intent(MyApplication.this, MainService.class)); 	
			try {
				for (Activity activity : activityList) {
					activity.finish();
				}
			} catch (Exception e) {
				addLog("activity.finish error!e:"+(e == null ? "null" : e.getMessage()));
			}
			if(timerForLog!=null) {
				timerForLog.cancel();
			}
			Log.e(TAG, "exit");
			addLog("exit");
			// The writer is closed here, so the addLog calls made by later steps only reach
			// logcat.
			synchronized (logLock) {
				if (printWriter != null) {
					printWriter.close();
					printWriter = null;
				}
			}
			deleteIconFromStatusbar();
			// Assumes the host network interface is set; a null one throws into the catch below,
			// skipping the remaining steps before the kill.
			HostInterfaceManager.getHostNetItf().closeConnetion();

			uPushfinish();
			PreferenceUtil.getInstance().setExitNomal(true);
			if(playMedicationService!=null){
				stopService(playMedicationService);
			}			
		} catch (Exception e) {
			Log.e(TAG,"Exception:"+ e.getMessage());
		}finally{			
			android.os.Process.killProcess(android.os.Process.myPid());
		}	
	}

	// Intent kept after first use so exit and nativeRestart can stop the same service.
	Intent playMedicationService;
	public void playMedicationSound(){
		Log.e("sub", "play Sound");
		if(playMedicationService==null){
			playMedicationService = new Intent(MyApplication.this,
					PlayMedicationService.class);
		}
		startService(playMedicationService);		
	}

	/** 提示音、新订单音放完即释放 */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		// Releasing after playback means these one-shot players must not be reused once they
		// finish.
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	// Builds a fresh player per call from the bundled tip sound. When the "SpeakerphoneOn"
	// preference is set it plays on the ring stream; the stream type is set before prepare because
	// MediaPlayer ignores it afterwards.
	public void playTipSound() {
		Uri alert = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.tip);
		MediaPlayer tipPlayer = new MediaPlayer();
		try {
			tipPlayer.setDataSource(this, alert);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isSpeakphoneOn = PreferenceUtil.getInstance().getBoolean(
				"SpeakerphoneOn", false);
		if (isSpeakphoneOn) {
			tipPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		}
		tipPlayer.setLooping(false);
		tipPlayer.setOnCompletionListener(releaseOnCompletion);
		try {			
			tipPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		tipPlayer.start();
	}

	// Same flow as playTipSound with the new-order sound; the shared listener frees the player
	// when it finishes.
	public void playNewOrderSound() {
		Log.e("sub", "playNewOrderSound");
		Uri alert = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.neworder);
		MediaPlayer tipPlayer = new MediaPlayer();
		try {
			tipPlayer.setDataSource(this, alert);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isSpeakphoneOn = PreferenceUtil.getInstance().getBoolean(
				"SpeakerphoneOn", false);
		if (isSpeakphoneOn) {
			tipPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		}
		tipPlayer.setLooping(false);
		tipPlayer.setOnCompletionListener(releaseOnCompletion);
		try {
			tipPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		tipPlayer.start();
	}

	// Single looping player for the ringing sounds; every getMediaPlayerInstance call releases and
	// replaces it.
	private MediaPlayer player;

	// Returns a freshly prepared, looping, not yet started player: the dududu sound when isPush is
	// true, otherwise the c sound. An existing player is released first, so a reference obtained
	// from an earlier call must not be used again. Errors are only logged.
	public MediaPlayer getMediaPlayerInstance(boolean isPush) {
		if (isPush) {
			if (player == null) {
				Uri alert = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.dududu);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
				boolean isSpeakphoneOn = PreferenceUtil.getInstance()
						.getBoolean("SpeakerphoneOn", false);
				if (isSpeakphoneOn) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			} else {
				player.release();
				Uri alert = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.dududu);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
				boolean isSpeakphoneOn = PreferenceUtil.getInstance()
						.getBoolean("SpeakerphoneOn", false);
				if (isSpeakphoneOn) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			}
		} else {
			if (player == null) {
				Uri alert = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.c);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				boolean isSpeakphoneOn = PreferenceUtil.getInstance()
						.getBoolean("SpeakerphoneOn", false);
				if (isSpeakphoneOn) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

			} else {
				player.release();
				Uri alert = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.c);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(this, alert);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}

				boolean isSpeakphoneOn = PreferenceUtil.getInstance()
						.getBoolean("SpeakerphoneOn", false);
				if (isSpeakphoneOn) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main", "getMediaPlayerInstance:" + e.getMessage());
				}
			}
		}

		return player;
	}

	// Stops playback if running, releases and forgets the player, so the next
	// getMediaPlayerInstance starts from scratch.
	public void releaseMediaPlayerInstance() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	// Marks every cached contact offline under the lock, without notifying the contact view.
	public void setAllContactOffline() {
		userListLock.lock();
		try {
			for (int i = 0; i < userListResult.size(); i++) {
				FriendInfo friend = userListResult.get(i);
				friend.setUser_online(EnumDefine.USER_STATUS_OFFLINE);
			}
		} finally {
			userListLock.unlock();
		}
	}

	// Guarded by logLock; null when closed or when opening failed, and then addLog only writes to
	// logcat.
	private PrintWriter printWriter;
	private java.lang.Process mLogcatProc;

	// Opens today's log file in append mode, after deleting files older than the retention window.
	// The name follows yyyyMMdd plus ".log", so every open on the same day appends to one file.
	// With ":logcat" in OEM, a logcat process also writes a matching ".txt" file; otherwise
	// existing ".txt" files are removed.
	public void createLogPrintWriter() {
		File logfiledir=getLogFileDir();
		Date date = new Date();
		SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMdd");
		String fileName = sdfFile.format(date) + ".log";
		
		deleteOldFiles(logfiledir, date);

		File file = new File(logfiledir, fileName);

		try {
			printWriter = new PrintWriter(new FileWriter(file, true));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(isLogCatOpen()) {
			try {
				String logfn=sdfFile.format(date) + ".txt";
				File logfile = new File(logfiledir, logfn);		
				// The earlier logcat process is destroyed first, so only one keeps writing after
				// the daily rollover.
				if (mLogcatProc != null) {
					mLogcatProc.destroy();
				}
				mLogcatProc = Runtime.getRuntime().exec(
						"logcat -f " + logfile.getAbsolutePath());	
			} catch (IOException e) {
				addLog("logcat error:" + e.getMessage());		
			}			
		}else {
			if(logfiledir.listFiles()==null) {
				return;
			}
			for(File dfile:logfiledir.listFiles()) {
				String fname=dfile.getName();
				try {
					if(fname.endsWith(".txt")) {
						dfile.delete();
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Folder name from the FolderName resource, with "renbenix" used when it is empty or cannot be
	// read, such as when application is still null and the lookup throws.
	public static String getParentFileName() {
		String folder = null;
		try {
			folder = application.getString(R.string.FolderName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (folder == null || folder.equals("")) {
			folder = "renbenix";
		}
		return folder;
	}
	
	// External storage when mounted, otherwise the app's private files directory; either way the
	// folder is created on demand and mkdirs results are not checked.
	public File getLogFileDir(){
		File logfiledir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			logfiledir = new File(Environment.getExternalStorageDirectory(),
					"/" + getParentFileName() + "/logfile");
			if (!logfiledir.exists())
				logfiledir.mkdirs();
		} else {
			logfiledir = new File(getFilesDir().getAbsolutePath(), "/"
					+ getParentFileName() + "/logfile");
			if (!logfiledir.exists())
				logfiledir.mkdirs();
		}
		return logfiledir;
	}
	
	// Deletes files whose name, up to the first dot, parses as yyyyMMdd and falls on or before
	// three days before date. Example: at 10:00 the file from three days back parses to that day's
	// midnight, before the cutoff, and is deleted, while the file from two days back is kept, so
	// today and the two days before survive. A name with no dot throws
	// StringIndexOutOfBoundsException, which the ParseException catch does not handle.
	public void deleteOldFiles(File dir, Date date) {	
		SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(date);
		gregorianCalendar.add(Calendar.DATE, -3);
		Date date2 = gregorianCalendar.getTime();
		
		if(dir.listFiles()==null) {
			return;
		}
		for(File dfile:dir.listFiles()) {
			String fname=dfile.getName();
			String fdate = fname.substring(0, fname.indexOf('.'));
			try {
				Date fd=sdfFile.parse(fdate);				
				if(fd.getTime()<=date2.getTime()) {					
					dfile.delete();												
				}				
			} catch (ParseException e) {
				e.printStackTrace();
			}				
		}		
	}
	
	// Zero-length array used only as a monitor for printWriter and the shared calendar.
	byte[] logLock = new byte[0];

	// Always logs to logcat and, while a writer is open, appends a timestamped line flushed at
	// once. Fields are not zero-padded: month 3, day 7, 9:05:02 is written as "3-7 9:5:2>"
	// followed by the text and CRLF.
	public void addLog(String logTimingString) {
		Log.w("main", logTimingString);
		if (isNeedLog) {
			synchronized (logLock) {
				if (printWriter != null) {
					calendar.setTimeInMillis(System.currentTimeMillis());
					String month = Integer.toString(calendar
							.get(Calendar.MONTH) + 1);
					String day = Integer.toString(calendar
							.get(Calendar.DATE));
					String hour = Integer.toString(calendar
							.get(Calendar.HOUR_OF_DAY));
					String minute = Integer.toString(calendar
							.get(Calendar.MINUTE));
					String second = Integer.toString(calendar
							.get(Calendar.SECOND));
					printWriter
							.print(month + "-" + day + " " + hour + ":" + minute
									+ ":" + second + ">" + logTimingString
									+ "\r\n");
					printWriter.flush();
				}
			}
		}
	}
	public static boolean isApplicationBroughtToBackground(
			final Context context) {
			// Reads the "isBg" flag from the host global map; the context argument is not used,
			// and a missing flag counts as foreground.
			Object map = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg");	
			return map != null && ((Boolean)map);			
	}

	
	/** 获取当前运行的pkg */
	public static String getCurrentPkgName(Context context) {
		// Returns the name of the foreground process whose hidden processState field equals 2, or
		// null. If reflection fails, getInt throws on a null field, the catch leaves state null,
		// and null is returned.
		Field processStateField = null;
		String currentPackName = null;
		try {
			processStateField = ActivityManager.RunningAppProcessInfo.class
					.getDeclaredField("processState");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = am
				.getRunningAppProcesses();
		RunningAppProcessInfo currentinfo = null;
		for (RunningAppProcessInfo app : appList) {
			if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				Integer state = null;
				try {
					state = processStateField.getInt(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// processState为2表示处于顶层
				if (state != null
						&& state == 2) {
					currentinfo = app;
					break;
				}
			}
		}
		if (currentinfo != null) {
			currentPackName = currentinfo.processName;
		}
		return currentPackName;
	}
	
	public boolean isBackground() {
		return isApplicationBroughtToBackground(application);
	}
	
	// Asks the system for the top activity of the running task, then searches the registered
	// activities newest first; null when the top one is not registered here.
	public Activity getCurrent() {
		ComponentName cn = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0).topActivity;
		for (int j = this.activityList.size() - 1; j >= 0; j--)
			if (this.activityList.get(j).getComponentName().equals(cn)) {
				return this.activityList.get(j);
			}
			
		return null;
	}

	
	protected MyWakeup myWakeup;


	// 移除在线过滤的列表
	public void removeOffline(long friendid) {
		// Ids are compared as strings, so 42 removes "42" but not "042".
		offlineLock.lock();
		try {
			offlineList.remove(friendid + "");
		} finally {
			offlineLock.unlock();
		}
	}	

	// Tick period in seconds, read on every loop, so startTimerThread can change it while the
	// thread runs.
	long timerThread_interval = 1;
	Handler timerThread_handler = null;
	// Posts the current time as msg.obj to timerThread_handler every interval; with no handler set
	// it just sleeps. The loop never ends, so once started the thread lives as long as the
	// process.
	Thread timerThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (true) {
				if (timerThread_handler != null) {
					Message msg = new Message();
					msg.obj = System.currentTimeMillis();
					timerThread_handler.sendMessage(msg);
				}
				try {
					Thread.sleep(timerThread_interval * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	// Updates interval and handler even when the thread already runs. Start happens only once
	// because a Thread object cannot be started twice. Example: interval 2 gives a tick about
	// every two seconds.
	public void startTimerThread(long interval, Handler handler) {
		timerThread_interval = interval;
		timerThread_handler = handler;

		if (timerThread.isAlive()) {
			return;
		}
		addLog("startTimerThread!");
		timerThread.start();
	}

	// Does nothing on API 18 and later. Below that, it posts an ongoing notification whose id is
	// the app_name resource id, so a later call replaces it and deleteIconFromStatusbar cancels
	// it.
	@SuppressWarnings("deprecation")
	public void addIconToStatusbar(int resid, String Description) {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(this.getApplicationContext(),
					SafeDLProxyActivity.class);
			 PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent,
			 PendingIntent.FLAG_CANCEL_CURRENT);

			mNotificationManager.notify(
					R.string.app_name,
					new Notification.Builder(this).setAutoCancel(true)
							.setContentTitle("").setContentText(Description)				
							.setContentIntent(contentIntent).setSmallIcon(resid)
							.setWhen(System.currentTimeMillis()).setOngoing(true)
							.getNotification());
		}
	}

	// Same notification id as the other overload, with the app name as text and auto-cancel off.
	public void addIconToStatusbar(int resid) {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(this.getApplicationContext(),
					 SafeDLProxyActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent,
			PendingIntent.FLAG_CANCEL_CURRENT);

			mNotificationManager.notify(
					R.string.app_name,
					new Notification.Builder(this).setAutoCancel(false)
							.setContentTitle("")
							.setContentText(getResources().getString(R.string.app_name))
							.setContentIntent(contentIntent).setSmallIcon(resid)
							.setWhen(System.currentTimeMillis()).setOngoing(true)
							.getNotification());
		}
	}

	public void deleteIconFromStatusbar() {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the shared id on every API level, even where nothing was posted.
		mNotificationManager.cancel(R.string.app_name);
	}

	public void addOfflineList(String id) {
		// Backed by a set, so queuing the same id twice keeps one entry.
		offlineLock.lock();

		try {
			offlineList.add(id);
		} finally {
			offlineLock.unlock();
		}

	}

	// 得到owner
	public FriendInfo getOwner() {
		// Returns a clone of the first contact whose user type is not 2 and whose phone equals the
		// current user's. The userMe field is read directly, so it must already be loaded by
		// getUserMe or setUserMe.
		userListLock.lock();

		try {
			for (int i = 0; i < userListResult.size(); i++) {
				FriendInfo friend = userListResult.get(i);
				if (friend.getUser_type() == 2) // 非主用户
				{
					continue;
				}
				if (friend.getUser_tel().equals(userMe.getUser_tel())) {
					return friend.clone();
				}
			}
			return null;
		} finally {
			userListLock.unlock();
		}
	}

	// Linear search by id under the lock; returns a clone or null.
	public FriendInfo getFriendById(long friendId) {
		userListLock.lock();
		try {
			for (FriendInfo friend : userListResult) {
				if (friend.getFriend_id() == friendId) {

					return friend.clone();
				}

			}
			return null;
		} finally {
			userListLock.unlock();
		}

	}

	// Deep-enough copy for callers to iterate or modify without holding userListLock.
	public List<FriendInfo> getUserListResultClone() {
		List<FriendInfo> resList = new ArrayList<FriendInfo>();

		userListLock.lock();
		try {
			for (FriendInfo info : userListResult) {
				resList.add(info.clone());
			}
		} finally {
			userListLock.unlock();
		}
		return resList;
	}

	public void addFriend(FriendInfo friend) { // 判断是不是已经有，如果已有，那么将名字改成新的
		// Merges by friend id. For an existing entry the alias, flag and client version are
		// updated, and topics are kept only for the two double-way flags and cleared otherwise.
		// Online and device status are left untouched. A new friend is stored as the given object,
		// not a clone.
		boolean isExisted = false;
		userListLock.lock();
		try {
			for (FriendInfo info : userListResult) {
				if (info.getFriend_id() == friend.getFriend_id()) {
					info.setFriend_alias_name(friend.getFriend_alias_name());
					if ((friend.getFriend_flag() == EnumDefine.RELATION_FLAG_DOUBLE_WAY_MANUAL)
							|| (friend.getFriend_flag() == EnumDefine.RELATION_FLAG_DOUBLE_WAY)) {

						info.setTopic_tome(friend.getTopic_tome());
						info.setTopic_aboutme(friend.getTopic_aboutme());
					} else {
						info.setTopic_aboutme(null);
						info.setTopic_tome(null);
					}
					info.setFriend_flag(friend.getFriend_flag());

					info.setClient_version(friend.getClient_version()); 
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				userListResult.add(friend);
			}
		} finally {
			userListLock.unlock();
		}
	}

	// Applies server fields to the cached contact with the same id and returns true when that
	// contact exists, even if nothing changed, or false when it is absent. Only flag, alias,
	// device status, online state and client version set ischanged, which triggers a view refresh
	// while the lock is still held.
	public boolean modifyFriendInfoByid(FriendInfo friendInfo) {
		boolean ischanged = false;
		userListLock.lock();
		try {
			for (FriendInfo user : userListResult) {
				if (user.getFriend_id() == friendInfo.getFriend_id()) {

					// Both operands test the same thing, so this means flag not equal to 0; a zero
					// flag carries no relation and leaves flag and topics alone.
					if (!(friendInfo.getFriend_flag() == 0
							&& friendInfo.getFriend_flag() == 0)) {// 如果为0
																	// 不去比较，不在家庭列表里面，不处理

						user.setFriend_flag(friendInfo.getFriend_flag());

						// Only the low six bits decide whether topics are kept. Example: a flag of
						// 0x45 is compared as 0x05.
						if (((friendInfo.getFriend_flag() & 0x3f) == EnumDefine.RELATION_FLAG_DOUBLE_WAY_MANUAL)
								|| ((friendInfo.getFriend_flag() & 0x3f) == EnumDefine.RELATION_FLAG_DOUBLE_WAY)) {

						} else {
							user.setTopic_aboutme(null);
							user.setTopic_tome(null);
							friendInfo.setTopic_tome(null);
							friendInfo.setTopic_aboutme(null);

						}
						ischanged = true;

					}
					if (friendInfo.getFriend_alias_name() != null) {
						user.setFriend_alias_name(friendInfo
								.getFriend_alias_name());
						ischanged = true;
					}

					// 话题订阅
					if (friendInfo.getTopic_aboutme() != null) {
						// A topic is replaced only when one is already cached and differs, so a
						// null cached topic stays null, and topic changes alone do not refresh the
						// view.
						if (user.getTopic_aboutme() != null
								&& !user.getTopic_aboutme().equals(
										friendInfo.getTopic_aboutme())) {
							// 先判断之前是否有对应的话题，如果不为空，那么就改话题
							user.setTopic_aboutme(friendInfo.getTopic_aboutme());
						}
					}

					if (friendInfo.getTopic_tome() != null) {

						if (user.getTopic_tome() != null && !user.getTopic_tome().equals(friendInfo.getTopic_tome())) {

							user.setTopic_tome(friendInfo.getTopic_tome());
						}
					}

					// 挂机和状态
					if (user.getDev_status() == null) { // 如果用户之前为空，但是最新得到的状态是new，那么改掉用户状态
						// Null to a value counts as a change; below, any difference, including a
						// new null, replaces the cached status.
						if (friendInfo.getDev_status() != null) {

							user.setDev_status(friendInfo.getDev_status());

							ischanged = true;
						}
					} else {
						if (!user.getDev_status().equals(friendInfo.getDev_status())) { // 如果用户之前不为空，最新得到的状态不同(含null)，那么改掉用户状态
							user.setDev_status(friendInfo.getDev_status()); // 状态都是服务器给的，不正确才给null
							ischanged = true;
						}

					}

					// 离线设备
					if (user.getUser_online() == EnumDefine.USER_STATUS_OFFLINE) {
						// Only moves between the ONLINE and OFFLINE values change the cache; any
						// other incoming status is ignored.
						if (friendInfo.getUser_online() == EnumDefine.USER_STATUS_ONLINE) {
							user.setUser_online(EnumDefine.USER_STATUS_ONLINE);
							ischanged = true;
						}
					} else {
						if (friendInfo.getUser_online() == EnumDefine.USER_STATUS_OFFLINE) {

							user.setUser_online(EnumDefine.USER_STATUS_OFFLINE);
							ischanged = true;
						}
					}

					if (friendInfo.getClient_version() != null) {

						user.setClient_version(friendInfo.getClient_version());
						ischanged = true;
					}
					if (ischanged && getGlobalMap().get("contactview") != null
							&& (getGlobalMap().get("contactview") instanceof ContactListUIItf)) {
						ContactListUIItf fri = (ContactListUIItf) getGlobalMap()
								.get("contactview");
						fri.changeListOnly();
					}
					return true;
				}
			}
		} finally {
			userListLock.unlock();
		}
		return false;
	}

	// 同步数据
	public void setFriendList(List<FriendInfo> originalFriendList) {
		// A null list leaves the cache unchanged; otherwise the contents are replaced in place and
		// the serialised list is saved, while the given FriendInfo objects become the cached ones.
		if (originalFriendList == null)
			return;
		
		userListLock.lock();
		try {
			userListResult.clear();
			for (FriendInfo info : originalFriendList) {
				userListResult.add(info);
				
			}
			PreferenceUtil.getInstance().setFriendlst(Converter.ContactList2String(userListResult));
		} finally {
			userListLock.unlock();
		}
	}

	public void toForegrand() {

		// Only when the host reports the app in the background; NEW_TASK is required to start an
		// activity from the Application context.
		if (isApplicationBroughtToBackground(this)) {

			Intent intent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	// Starts the tick thread without changing interval or handler, so it posts nothing until
	// startTimerThread supplies a handler.
	public void checkTimerThread() {
		if (timerThread.isAlive()) {
			return;
		}
		addLog("timerThread.start!");
		timerThread.start();
	}

	public void setGlobal_message(Handler h) {
		this.global_message = h;
	}

	public Handler getGlobal_message() {
		return global_message;
	}

	// The contact is not removed but flagged as blacklisted, and the saved list keeps the old flag
	// until setFriendList runs.
	public void deleteFriend(long friendId) {
		userListLock.lock();
		try {
			for (FriendInfo friend : userListResult) {
				if (friend.getFriend_id() == friendId) {
					friend.setFriend_flag(EnumDefine.RELATION_FLAG_BLACK_LIST);
					break;
				}
			}
		} finally {
			userListLock.unlock();
		}
	}

	public String getVersionName() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);			
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Returned when the package lookup fails.
		return "unknow";
	}
	
	// BIND_AUTO_CREATE creates the daemon service if needed; on connection the binder is wrapped
	// and asked to start this package.
	public void startDeamonService(){
		Intent i = new Intent(this, DaemonService.class);
    	bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void keepDeamonService(){
		// Binds only when no process named package plus ":daemon" is running.
		if(!ServiceUtil.isProessRunning(this,this.getPackageName()+":daemon")){
			application.addLog("keepDeamonService");			
			startDeamonService();
		}	
	}
	
	private StrongService startDeamon = null;
	// Keeps the remote interface while bound and clears it when the daemon process goes away.
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			application.addLog("app connect service");
			startDeamon = StrongService.Stub.asInterface(service);
			try {
				
				startDeamon.startService(application.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			application.addLog(" app disconnect service");
			startDeamon = null;
		}
	};
	
	
	// Shared key-value store used under keys such as "contactview", "plugin_verion", "callstatus",
	// "screen" and "main_that"; as a ConcurrentHashMap it rejects null keys and values.
	private Map<String, Object> global_varsMap = new ConcurrentHashMap<String, Object>();

	public Map<String, Object> getGlobalMap() {
		return global_varsMap;
	}
	
	// The action is boxed into msg.obj; handling what 4 is the UI handler's job.
	public void actionChanged(int action) {
		if (global_message != null) {
			Message msg = new Message();
			msg.what = G_ACTION_MSG;
			msg.obj = action;
			global_message.sendMessage(msg);
		}
	}
	public void showMsg(String text) {
		if (global_message != null) {
			Message msg = new Message();
			msg.what = G_SHOWMSG_MSG;
			msg.obj = text;
			global_message.sendMessage(msg);
		}
	}

	// Set in onCreate of the main process only.
	long startTime=0;
	
	public long getStartTime() {
		return startTime;
	}
	
	// Raised every 15 seconds and reset to 0 by resetWatchDog; the restart fires once a check sees
	// it above 4.
	private int watchdog_counter = 0;
	// Increments, sleeps, then checks. Starting from 0, the checks see 1, 2, 3, 4 at 15 to 60
	// seconds and 5 at about 75 seconds, which triggers a restart. So a caller must reset at least
	// every minute or so to keep the process alive. The thread ends after requesting the restart.
	private Thread watchdog_main=new Thread(new Runnable() {
		
		@Override
		public void run() {
			while (true) {
				watchdog_counter++;
				Log.i("main","watchdog_main run");
				try {
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(watchdog_counter>4) {
					// stop						
					application.addLog("watchdog_main restart!");
					application.reStartForce(1000);					
					break;
				}
			}
		}
	});
	
	// Starts the watchdog once per process and resets the counter on every call.
	public void startWatchDog() {
		if(!watchdog_main.isAlive()) {
			application.addLog("startWatchDog");
			watchdog_main.start();
		}
		watchdog_counter=0;		
	}
	
	public void resetWatchDog() {
		watchdog_counter=0;
	}
	
	
	public Intent getStartIntent(){
		return new Intent(application.getApplicationContext(), LogoActivity.class);
	}
	
	private String pluginPakageName=null;
	public String getPluginPakageName() {
		return pluginPakageName;
	}
	
	public void setPluginPakageName(String pluginPakageName) {
		this.pluginPakageName = pluginPakageName;
	}
	
	
	// Writes the started status to the multi-process preferences, then broadcasts it, then sets
	// the field. commit is synchronous, so any receiver that rereads the preferences already sees
	// the new value.
	public void start() {
		SharedPreferences mPerferences = getSharedPreferences("renbenix.service",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("APPSTATUS", APP_STARTED);
		editor.commit();
		
		intent.putExtra("APPSTATUS", APP_STARTED);
		sendBroadcast(intent);
		
		setAppStatus(APP_STARTED);
	}
	
	
	/**
	 * 上传录制的视频
	 */
	public static  void uploadRecordVideo(){	
		// Skips while an upload is running or while "callstatus" is present in the global map; the
		// flag is set before the thread starts and cleared in finally, so a failed run still frees
		// the next one.
		if(isuploading.get()) {
			return;
		}
		
		if(MyApplication.application.getGlobalMap().get("callstatus")!= null){
			return;
		}
		isuploading.set(true);
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					
					// Relies on the static application, so this only works in the main process
					// after onCreate.
					File fromFile = new File(Environment.getExternalStorageDirectory(), "/" + application.getString(R.string.FolderName) + "/video");
					if (!fromFile.exists()) {
						return;
					}
					List<File> fList = getFile(fromFile);					
					//先去看是不是有文件，如果没有就不上传，
					for (int i = 0; i < fList.size(); i++) {						
						File toFilefs = fList.get(i);
						String fname = toFilefs.getName();
						application.addLog("upload f:" +fname);
						// Each file is sent by FTP on the default port to the server and account
						// given by the MASTSERVER_IP, FTPUserName and FTPPassWord string
						// resources, under the same file name.
						Ftp.UploadStatus fsUploadState = Ftp.ftpUpload2(application.getString(R.string.MASTSERVER_IP),FTP.DEFAULT_PORT, application.getString(R.string.FTPUserName),application.getString(R.string.FTPPassWord), "/home/renbenix/appserver/video/", fromFile,("/" + toFilefs.getName()), fname);
						// Already present, newly uploaded and resumed uploads all count as done,
						// and the local copy is then deleted; any other status keeps the file for
						// the next five-minute run.
						if(fsUploadState==Ftp.UploadStatus.File_Exits||fsUploadState==Ftp.UploadStatus.Upload_New_File_Success
								||fsUploadState==Ftp.UploadStatus.Upload_From_Break_Success){	
							//上传成功，删除本地的文件							
							File videofile=new File(Environment.getExternalStorageDirectory(), "/" + application.getString(R.string.FolderName) + "/video/"+ toFilefs.getName());
							if(videofile.isFile()&&videofile.exists()){
								videofile.delete();
							}
						}
					}

				} finally {
					isuploading.set(false);
				}
			}
		}).start();
	}
	
	private static List<File> getFile(File fromFile){
		// Collects only regular files directly in the folder, without descending into subfolders.
		List<File> result=new ArrayList<File>();
		File[] files=fromFile.listFiles();
		 for (File file:files) {//遍历目录
			   if(file.isFile()){
			    result.add(file);
			   }
		 }
		 return result;
	} 

	public boolean hasProperty(String name) {
		// Colons on both sides make the match exact. Example: with an OEM value of
		// "x:bgcall:speech:", "bgcall" and "speech" match but "call" does not.
		return application.getString(R.string.OEM).contains(":"+name+":");
	}
		
	
	public void KDXFWakeUp(Context mcontext,Handler handler) {
		// Requires ":speech:" in the OEM string. The wakeup engine and its listener are created
		// once, so the handler from the first call keeps receiving results; later calls only
		// restart it with the keyword file from assets.
		if(hasProperty("speech")){
			if(myWakeup == null){	
				SimpleWakeupListener listener1;
				listener1 = new SimpleWakeupListener(handler);
				myWakeup = new MyWakeup(mcontext, listener1);
			}		
			Map<String, Object> params= new HashMap<String,Object>();
			params.put("kws-file", "assets:///WakeUp.bin");
			myWakeup.start(params);
		}
	}
	
	public void releaseWakeUp() {
		if(hasProperty("speech")){
			// Releases the engine but keeps the reference in myWakeup.
			if (myWakeup != null) {
				myWakeup.release();
			}
		}
	}
	
	private UpushClient  upushClient;
	
	public void closeUpush() {
		if (upushClient != null) {
			upushClient.closeSocket();
		}
	}
	
	// Requires ":bgcall:". An existing client is reused when the client id matches; otherwise it
	// is finished and replaced, and connect is called on every invocation.
	public void connect(String addr,String port,int clientId) {
		
		if(!hasProperty("bgcall")){
			return;
		}				
		if(upushClient==null||clientId!=upushClient.getClientId()){		
			if(upushClient!=null){
				upushClient.finish();
			}	
			upushClient = new UpushClient(this, addr+":"+port,
					clientId, new ActionListener() {
				
				@Override
				public void onSuccess(int action) {
					addLog("success:"+action);					
				}
				
				@Override
				public void onMessage(byte[] msg) {
					// The first byte is the message type; only urgent messages are handled.
					addLog("message:"+ msg[0]);
					switch (msg[0]) {
					case UpushProtocol.MSG_TYPE_PUSH_URGENTMSG:
						toForegrand();
						
						Intent intent = new Intent();
						intent.setAction("renbenix.action.BGCALL");
						
						// 从第5字节起取到0结尾的加密内容
						List<Byte> bs =new ArrayList<>();
						// Payload bytes start at index 5 and end at the first zero byte or at the
						// array end. Example: for a 9-byte message whose bytes 5 to 8 are 'a',
						// 'b', 0, 'c', the payload is "ab".
						for(int k=5;k<msg.length;k++) {
							if(msg[k]!=0) {
								bs.add(msg[k]);
							}else {
								break;
							}
						}
						byte[] b = new byte[bs.size()];
						int j=0;
						for(Byte mb:bs) {
							b[j]=mb;
							j++;
						}						
						String msgtt = "";
						// On a decryption failure msgtt stays empty and the broadcast intent
						// carries no "msg" extra.
						try {
							msgtt=	AESOperator.decrypt(new String(b));
							Log.e("sub", "msgtt="+msgtt);
							intent.putExtra("msg", msgtt);
						} catch (Exception e) {
							e.printStackTrace();
						}	
						// A registered UI handler gets what 6 with the decoded text; only without
						// one is the broadcast sent.
						Handler handler = getGlobal_message();
						if (handler != null){
							handler.sendMessage(handler.obtainMessage(6, msgtt));
						}else{
						  sendBroadcast(intent);
						}
						break;
					default:
						break;
					}
				}
				
				@Override
				public void onError(int action, Exception e) {
					addLog("error:"+action+":"+e);
				}
			});
		}
		upushClient.connect();
	}
	
	public void stopUpushHeartBeat(){
		if (upushClient != null) {
			upushClient.stopUpushHeartBeat();
		}
	}
	
	public void startUpushHeartBeat(){
		if (upushClient != null) {
			upushClient.startUpushHeartBeat();
		}
	}
	
	// Request code the activity under "main_that" sees in onActivityResult after the battery
	// settings dialog.
	private int REQUEST_IGNORE_BATTERY_CODE = 1;	
	// Needs an activity stored under "main_that" and API 23 or later. It opens the system request
	// only when the app is not yet exempt from battery optimisation, logging "true" when the
	// request is shown.
	public void isIgnoreBatteryOption()
    {
		Activity activity=null;
		if(getGlobalMap().get("main_that")!=null) {
			activity = (Activity) getGlobalMap().get("main_that");
		}
		if(activity==null){
			addLog("isIgnoreBatteryOption:ac==null");
			return;
		}
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try
            {
                Intent intent=new Intent();
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if(!pm.isIgnoringBatteryOptimizations(packageName)) {
                	addLog("isIgnoreBatteryOption:true");
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE);
                }else {
                	addLog("isIgnoreBatteryOption:false");
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
	
	// Clearing the field makes the next connect build a new client.
	public void uPushfinish() {
		if (upushClient != null) {
			upushClient.finish();
			upushClient = null;
		}
	}
	
	/** 注册锁屏广播监听器 */
    public void registReciever() {
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, not
        // in the manifest. Each call registers a new receiver, so calling this twice handles every
        // event twice.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // ScreenReceiver 为定义的广播类，见后面
        registerReceiver(new ScreenReceiver(), filter);
    }
    
    /** 以下为对内部类的定义 */
    class ScreenReceiver extends BroadcastReceiver {
        /**
         * Screen off sets the "screen" flag and starts the push heartbeat. Screen on clears the
         * flag and asks the host network layer, when one is set, to reconnect with false.
         */
        private String TAG = "ScreenReceiver";
        public void onReceive(final Context context, Intent intent) {
        	Log.i(TAG, "ScreenReceiver:" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	            getGlobalMap().put("screen", "off");
	            startUpushHeartBeat();
	        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	getGlobalMap().remove("screen");
	        	if(HostInterfaceManager.getHostNetItf()!=null){	
	        		HostInterfaceManager.getHostNetItf().startReconnect(false);
	        	}
	        }
        }
    }
    
    // Delegates the order string to the PayMethod instance obtained for this context and handler.
    public void payByZFB(Context mcontext, String orderInfo, Handler mHandler) {
		PayMethod.getInstance(mcontext, mHandler).payByZhiFuBao(orderInfo);
	}	
    
	// In-memory value only; start and exit are the paths that also persist and broadcast it.
	public int getAppStatus() {
		return appStatus;
	}
	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	private LocationHelper mLocationHelper;
	// Creates the helper once with the first context and starts it only when idle, so a handler
	// passed while locating is already running is not used.
	public void doMyLoc(Context context, Handler handler){
		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper(context);
		}
		if (mLocationHelper.isStarted()) {
			Log.e("sub", "正在定位");
		} else {
			Log.e("sub", "开始定位");
			mLocationHelper.start(handler);
		}
	}
	
	public void closeLoc(){
		// Stops only a running helper and keeps the instance for reuse by doMyLoc.
		if (mLocationHelper != null && mLocationHelper.isStarted()) {
			mLocationHelper.stop();
		}
	}
	

	@Deprecated
	private void cleanBlueInstance() {
	}

}
