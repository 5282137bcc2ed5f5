/*
 * Stores the app's settings in one private SharedPreferences file named by the package name passed
 * in. initPreference creates a single shared instance that getInstance hands out. The constructor
 * first migrates any leftover ini file into this store through LocalFilePreference and then
 * deletes it. Every setter opens an editor, writes one key and calls commit, which writes
 * synchronously, and getters return a fixed default when the key is absent. FriendInfo and
 * UserInfo values are kept as JSON strings through JsonUtils.
 */
package com.renbenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;

/**
 * 用户设置管理类
 */
public class PreferenceUtil
{
	/** 登录密码 */
	private static final String PASSWORD = "password";

	/** 用户端来电持续时间 */
	private static final String SWITCHTIME = "switchTime";

	/** 设备通知消息 */
	private static final String USER_NOTIFY = "usernotify";

	/** 是否发起过测试流程 */
	private static final String IS_GOTOTEST = "isgototest";

	/** 开始监控异常状态的时间 */
	private static final String EXCEPTION_STARTTIME = "startTime";

	/** 监控异常状态的结束时间 */
	private static final String EXCEPTION_ENDTIME = "endTime";

	/** 是否开启异常状态监控 */
	private static final String EXCEPTION_ISOPEN = "exceptionIsOpen";

	/** 监控异常状态的次数 */
	private static final String EXCEPTION_TIMENUM = "timesNum";
	
	/** 来电人员数量 */
	private static final String SOMNEONE_COUNT = "someoneCount";
	
	/** 监控异常状态的次数默认两次 */
	private static final int MONITORING_NUMBER = 2;

	/** 是否保存密码 */
	private static final String IS_SAVE_PWD = "isSavePwd";

	private static final String IS_LOGIN = "loginstaus";

	/**
	 * Process-wide instance, set by initPreference, or earlier by the constructor when a migration
	 * is needed.
	 */
	private static PreferenceUtil preference;

	private SharedPreferences sharedPreference;

	private String packageName = "";

	public PreferenceUtil(Context context, String packageName)
	{
		this.packageName = packageName;
		// MODE_PRIVATE keeps the file to this app, and the package name doubles as the file name,
		// so different names give separate stores.
		sharedPreference = context.getSharedPreferences(this.packageName, Context.MODE_PRIVATE);

		// 如果存在配置文件，则尝试把配置文件写入共享目录下，然后删除配置文件
		if (LocalFilePreference.hasIniFile(packageName))
		{
			// LocalFilePreference.decrept() reads the values back through getInstance()
			preference = this;
			LocalFilePreference.moveToSharedPreferences(context, packageName, this);
			// Deleting only after the move means the migration runs once: the next construction
			// finds no ini file and skips this block.
			LocalFilePreference.deleteIniFile(packageName);
		}

	}

	public static PreferenceUtil getInstance()
	{
		// Returns null until initPreference has run or the constructor has reached its migration
		// step, so callers must initialise first.
		return preference;
	}

	public static void initPreference(Context context, String packageName)
	{
		// Only the first call builds the instance; later calls, even with another package name,
		// keep the existing file.
		if (preference == null)
		{
			preference = new PreferenceUtil(context, packageName);
		}
	}
	
	/**
	 * 设置来电人员数量
	 * @param count
	 */
	public void setSomneoneCount(int count)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(SOMNEONE_COUNT, count
				);
		editor.commit();
	}
	
	/**
	 * 获取来电人员数量
	 * @return
	 */
	public int getSomneoneCount()
	{
		return sharedPreference.getInt(SOMNEONE_COUNT, 0
				);
	}

	/**
	 * Removes every key in the file, login state and stored user included, not just the ones with
	 * named accessors.
	 */
	public void clearSharePreference()
	{

		if (sharedPreference != null)
		{
			SharedPreferences.Editor editor = sharedPreference.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 异常状态通知用户，设置开始监控异常状态的开始时间
	 * 
	 * @param time
	 */
	public void setExceptionStartTime(long time)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putLong(EXCEPTION_STARTTIME, time);
		editor.commit();
	}

	/**
	 * 是否是暂停监控异常状态
	 * 
	 * @param exceptionIsOpen
	 */
	public void setExceptionIsOpen(boolean exceptionIsOpen)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(EXCEPTION_ISOPEN, exceptionIsOpen);
		editor.commit();
	}

	/**
	 * 是否是暂停监控异常状态
	 * 
	 * @return
	 */
	public boolean getExceptionIsOpen()
	{
		return sharedPreference.getBoolean(EXCEPTION_ISOPEN, false);
	}

	/**
	 * 异常状态通知用户，获取开始监控异常状态的开始时间
	 * 
	 * @return
	 */
	public long getExceptionStartTime()
	{
		return sharedPreference.getLong(EXCEPTION_STARTTIME, 0);
	}

	/**
	 * 单次监控异常状态的结束计时
	 * 
	 * @param time
	 */
	public void setExceptionEndTime(long time)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putLong(EXCEPTION_ENDTIME, time);
		editor.commit();
	}

	/**
	 * 单次监控异常状态的结束计时
	 * 
	 * @return
	 */
	public long getExceptionEndTime()
	{
		return sharedPreference.getLong(EXCEPTION_ENDTIME, 0);
	}

	/**
	 * 获取监控异常状态的次数默认两次
	 * 
	 * @return
	 */
	public int getExceptionTimesNum()
	{
		// Falls back to MONITORING_NUMBER, so an unset count reads as 2.
		return sharedPreference.getInt(EXCEPTION_TIMENUM, MONITORING_NUMBER);
	}

	/**
	 * 更改监控异常状态的次数默认两次
	 * 
	 * @param timesNum
	 */
	public void setExceptionTimesNum(int timesNum)
	{

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(EXCEPTION_TIMENUM, timesNum);
		editor.commit();
	}

	public boolean getIsGotoTest()
	{
		return sharedPreference.getBoolean(IS_GOTOTEST, false);
	}

	public void setIsGotoTest(boolean isGoToTest)
	{

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(IS_GOTOTEST, isGoToTest);
		editor.commit();
	}

	public boolean getIsLogin()
	{
		return sharedPreference.getBoolean(IS_LOGIN, false);
	}

	public void setIsLogin(boolean isLogin)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(IS_LOGIN, isLogin);
		editor.commit();
		if(!isLogin){
		
			// Logging out also drops the stored userme JSON, so getUserMe returns null afterwards.
			saveUserMe(null);
		}
	}
	
	public int getSwitchTime()
	{
		// Stored in milliseconds and returned in whole seconds: setSwitchTime(7) stores 7000 and
		// this returns 7, while unset the default 5000 gives 5.
		return sharedPreference.getInt(SWITCHTIME, 5 * 1000) / 1000;
	}
	
	public void setSwitchTime(int time)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		// The int product overflows for times above 2147483 seconds.
		editor.putInt(SWITCHTIME, time * 1000);
		editor.commit();
	}
	
	/**
	 * 获取用户密码
	 * 
	 * @return
	 */
	public String getPassword()
	{
		// PASSWORD holds "password", so SetPassword and setPassword write the same key this reads.
		return sharedPreference.getString(PASSWORD, "");
	}
	
	/**
	 * 设置用户密码
	 * 
	 * @param password
	 */
	public void SetPassword(String password)
	{
		
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	/**
	 * 获取是否保存密码
	 * 
	 * @return
	 */
	public boolean IsSavePwd()
	{
		return sharedPreference.getBoolean(IS_SAVE_PWD, false);
	}

	/**
	 * 设置是否保存密码
	 * 
	 * @param isSavePwd
	 */
	public void SetIsSavePwd(Boolean isSavePwd)
	{
		
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(IS_SAVE_PWD, isSavePwd);
		editor.commit();
	}
	
	/**
	 * Takes the key from the caller and returns "" when it is absent.
	 */
	public String getTime(String key)
	{
		return sharedPreference.getString(key, "");
	}

	public String getDevID()
	{
		return sharedPreference.getString("devid", "");
	}

	public void setDevID(String devid)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("devid", devid);
		editor.commit();
	}

	/**
	 * Written by setIdentify under the same "identity" key.
	 */
	public String getIdentity()
	{
		return sharedPreference.getString("identity", "");
	}

	public int getType()
	{
		// Zero when no type has been set.
		return sharedPreference.getInt("type", 0);
	}

	public void setType(int type)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt("type", type);
		editor.commit();
	}

	public boolean getAutoanswer()
	{
		// enforce default true
		return sharedPreference.getBoolean("autoanswer", true);
	}

	/**
	 * Three is returned until setAutoanswernum stores a value.
	 */
	public int getAutoanswernum()
	{
		return sharedPreference.getInt("autoanswernum", 3);
	}

	public boolean getCallringring()
	{
		// enforce default true
		return sharedPreference.getBoolean("callringing", true);
	}

	public void setIdentify(String identity)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("identity", identity);
		editor.commit();
	}
	

	

	public void setPassword(String password)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("password", password);
		editor.commit();
	}
	
	public String getManagerCode()
	{
		return sharedPreference.getString("managercode", "");
	}
	
	public void setManagerCode(String code)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("managercode", code);
		editor.commit();
	}
	

	public void setAutoanswernum(int autoanswernum)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt("autoanswernum", autoanswernum);
		editor.commit();
	}

	public void setCallringring(boolean isopen)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean("callringing", isopen);
		editor.commit();
	}

	public void setAutoanswer(boolean isopen)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean("autoanswer", isopen);
		editor.commit();
	}
	
	public String getFriendlist()
	{
		// Returns the raw stored string, "" when absent; any parsing is left to the caller.
		return sharedPreference.getString("friendlst", "");
	}
	
	public void setFriendlst(String lst)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("friendlst", lst);
		editor.commit();
	}
	
	/**
	 * Passing null removes the key, so getSelFriend then sees an empty string and returns null.
	 */
	public void saveSelFriend(FriendInfo info)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		if(info == null)
		{
			editor.remove("selfriend");
		}else
		{
			// Stored as JSON so getSelFriend can rebuild a FriendInfo with JsonUtils.jsonToBean.
			editor.putString("selfriend", JsonUtils.objectToJson(info));
		}
		editor.commit();
	}
	
	public FriendInfo getSelFriend()
	{
		
		String friendString = sharedPreference.getString("selfriend", "");
		// Unlike getUserMe, the JSON parse below has no try/catch around it.
		if(friendString.isEmpty())
		{
			return null;
		}else
		{
			return JsonUtils.jsonToBean(friendString, FriendInfo.class);
		}
	}
	
	/**
	 * 保存本机信息
	 * @param userme
	 */
	public void saveUserMe(UserInfo userme)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		if(userme == null)
		{
			// Removing the key rather than writing an empty string still makes getUserMe return
			// null through its empty check.
			editor.remove("userme");
		}else
		{
			editor.putString("userme", JsonUtils.objectToJson(userme));
		}
		editor.commit();
	}
	
	/**
	 * 获取本机信息
	 * @return
	 */
	public UserInfo getUserMe()
	{
		
		String userinfo = sharedPreference.getString("userme", "");
		// Logs the stored JSON on every call, before the empty check.
		Log.e("sub", "getUserMe=" + userinfo);
		if(userinfo.isEmpty() || userinfo.equals(""))
		{
			return null;
		}else
		{
			try
			{
				// 解析用户信息
				return JsonUtils.jsonToBean(userinfo, UserInfo.class);
			}catch(Exception e)
			{
				// Any parse failure is reported the same way as a missing value: null.
				return null;
			}
			
		}
	}
	
	

	public boolean getIsFirstStart()
	{
		// Defaults to true, so a fresh install reads as first start until setFirstStart(false) is
		// called.
		return sharedPreference.getBoolean("firststart", true);
	}
	
	public void setFirstStart(boolean firststart)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean("firststart", firststart);
		editor.commit();
	}

	
	/**
	 * Removes the key, so getBluetoothMac falls back to "" afterwards.
	 */
	public void removeBluetoothMac()
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.remove("bluetoothMac");
		editor.commit();
	}
	
	
	public int getVersionNum1()
	{
		try{
			// getInt throws ClassCastException when the key holds a String, which sends control to
			// the catch block.
			return sharedPreference.getInt("VersionNum1", 0 );
		}catch(Exception e)
		{
			e.printStackTrace();
			// 旧版本以字符串保存，转换为整数后重新保存
			int versionNum = Integer.valueOf(sharedPreference.getString("VersionNum1", "0"));
			// Example: a stored "12" is parsed to 12, rewritten as an int and returned, so later
			// calls take the try path; a non-numeric string makes Integer.valueOf throw
			// NumberFormatException out of this method.
			SharedPreferences.Editor editor = sharedPreference.edit();
			editor.remove("VersionNum1");
			editor.putInt("VersionNum1", versionNum);
			editor.commit();
			return versionNum;
		}
	}
	
	
	public int getVersionNum2()
	{
		try{
			// Same string-to-int migration as getVersionNum1, for the VersionNum2 key.
			return sharedPreference.getInt("VersionNum2", 0 );
		}catch(Exception e)
		{
			e.printStackTrace();
			// 旧版本以字符串保存，转换为整数后重新保存
			int versionNum = Integer.valueOf(sharedPreference.getString("VersionNum2", "0"));
			SharedPreferences.Editor editor = sharedPreference.edit();
			editor.remove("VersionNum2");
			editor.putInt("VersionNum2", versionNum);
			editor.commit();
			return versionNum;
		}
	}
	
	
	/**
	 * Always writes an int, so values stored this way never need the conversion in getVersionNum1.
	 */
	public void setVersionNum1(int version)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt("VersionNum1", version);
		editor.commit();
	}
	
	public void setVersionNum2(int version)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt("VersionNum2", version);
		editor.commit();
	}
	
	public void setExitNomal(boolean exitnormal)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean("exitNormal", exitnormal);
		editor.commit();
	}
	
	public boolean getExitNormal()
	{
		// Defaults to true, so with nothing stored the last exit counts as normal.
		return sharedPreference.getBoolean("exitNormal", true);
	}
	
	public String getBluetoothMac()
	{
		return sharedPreference.getString("bluetoothMac", "");
	}
	
	public void setBluetoothMac(String mac)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("bluetoothMac", mac);
		editor.commit();
	}

	public void setDevSN(String sn)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("sn", sn);
		editor.commit();
	}
	
	public String getDevSN()
	{
		return sharedPreference.getString("sn", "");
	}
	
	/**
	 * These generic accessors share this file with the named settings, so a caller passing a key
	 * such as "devid" reads or overwrites that setting.
	 */
	public String getString(String key, String defvalue)
	{
		return sharedPreference.getString(key, defvalue);
	}
	
	public void remove(String key)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public void setString(String key, String value)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Uses the same shared namespace as getString; a key stored with another type makes getBoolean
	 * throw ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defvalue)
	{
		return sharedPreference.getBoolean(key, defvalue);
	}
	
	public void setBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
}
