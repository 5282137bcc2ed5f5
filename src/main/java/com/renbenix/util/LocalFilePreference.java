/*
 * Keeps string settings in a map that is mirrored to a qm.ini file of key=value lines ending in
 * CRLF. The constructor loads that file, or if it is missing seeds the map from the "renbenix"
 * SharedPreferences with seven keys Tea-encrypted. It then prunes some entries and rewrites the
 * file. Most setters update the map and append one line, so on reload the last line for a key
 * wins; dumpToFile rewrites everything from the map. moveToSharedPreferences copies the entries
 * into PreferenceUtil and then decrypts those seven keys there. A static lock serializes
 * construction and every file write.
 */
package com.renbenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFilePreference {

	private PrintWriter printWriter;
	private String iniPath;
	/**
	 * Every getter reads only this map, never the file.
	 */
	private Map<String, String> cacheMap = new ConcurrentHashMap<String, String>();
	/**
	 * Static because getIniFileDir reads it on the internal-storage branch, so that branch needs
	 * an instance to have been built first.
	 */
	private static Context cxt;
	/**
	 * Zero-length array used only as a monitor shared by all instances.
	 */
	private static int[] lock = new int[0];
	
	private static final String IS_GOTOTEST = "isgototest";
	private static final String SOMNEONE_COUNT = "someoneCount";
	private static final String EXCEPTION_STARTTIME = "startTime";
	private static final String EXCEPTION_ENDTIME = "endTime";
	private static final String EXCEPTION_TIMENUM = "timesNum";
	private static final String SWITCHTIME = "switchTime";
	private static final String IS_LOGIN = "loginstaus";
	private static final String USER_NOTIFY = "usernotify";
	private static final String EXCEPTION_ISOPEN="exceptionIsOpen";
	
	
	/**
	 * One of the keys Tea-encrypted when seeding and decrypted again in decrept.
	 */
	private static final String PASSWORD="password";
	
	private static final String IS_SAVE_PWD="isSavePwd";
	
	public LocalFilePreference(Context cxt,String appFoldName) {
		synchronized (lock) {
			// Set before getIniFileDir runs, since that method may need it.
			LocalFilePreference.cxt = cxt;
			iniPath = getIniFileDir(appFoldName).getAbsolutePath()+File.separator+"qm.ini";

			Log.i("LocalFilePreference", "iniPath="+iniPath);
			File f = new File(iniPath);
			// A missing file has length 0, so only an existing file over 2,097,152 bytes is
			// deleted, which sends control to the seeding branch below.
			if(f.length()>2*1024*1024){
				//大约超过2M
				f.delete();
			}
			
			if (!f.exists())
			{
				try {
					
					//复制内容
					f.createNewFile();
					// Seeding: the seven listed keys are stored Tea-encrypted, and every other key
					// is stored as trimmed text.
					SharedPreferences pre = cxt.getSharedPreferences("renbenix", Context.MODE_PRIVATE);
					Map<String, ?> m = pre.getAll();
					for (String key : m.keySet()) {					
						if (key.equals(PASSWORD)||key.equals("friendlst")||key.equals("selfriend")||key.equals("userme")||key.equals("devid")||key.equals("server_public_key")||key.equals("client_private_key"))
							cacheMap.put(key.trim(), Tea.encrypt(m.get(key).toString().trim()));						
						else
							cacheMap.put(key.trim(), m.get(key).toString().trim());
					}				
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}		
			else
			{
				//转换文件
				try {
					
					InputStream in = new FileInputStream(f);

					if (in != null) {

						// available() gives the file's byte count, and a single read fills the
						// buffer; an empty file gives r = 0 and no entries.
						int size = in.available();
						byte[] buffer = new byte[size];						

						String[] arr = null;
						int r = in.read(buffer);
						if (r > 0) {
							String str = new String(buffer, "UTF8");
							// Splitting on CRLF matches writeToFile, which turns CRLF inside a
							// value into LF so the value stays on one line.
							arr = str.split("\r\n");
						} else
							arr = new String[] {};

						final int N = arr.length;

						for (int i = 0; i < N; i++) {

							String line = arr[i];
							int idx = line.indexOf('=');
							// idx > 0 skips lines with no '=' or an empty key. Only the first '='
							// splits, so "a=b=c" stores key "a" with value "b=c".
							if (idx > 0) {

								String k = line.substring(0, idx);
								String v = line.substring(idx + 1);
								cacheMap.put(k.trim(), v.trim());
							}
						}

						in.close();
					}			
				}
				catch (Exception ex)
				{
					Log.i("LocalFilePreference", ex.getMessage());
				}
			}		
		
			// A plugin_folder value containing "renbenix" is dropped, so getString returns the
			// caller's default for it.
			if(   cacheMap.get("plugin_folder")!=null
				&&cacheMap.get("plugin_folder").contains("renbenix")){
				cacheMap.remove("plugin_folder");
			}
			
			// userme values longer than 4096 characters are discarded.
			if(cacheMap.get("userme")!=null && cacheMap.get("userme").length()>4096){
				cacheMap.remove("userme");
			}
			
			// The full rewrite drops duplicate appended lines and saves the seeding and pruning
			// above.
			this.dumpToFile();
		}
	}

	/**
	 * Appends one line in FileWriter append mode; CRLF inside the text becomes LF so a reload
	 * still reads it as one entry.
	 */
	private void writeToFile(String str) {
		
		synchronized (lock) {		
			
			try (FileWriter fw = new FileWriter(iniPath, true)) {
				fw.write(str.replace("\r\n", "\n") + "\r\n");	
				
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Returns <external storage>/<appFoldName>/cfg when external storage is mounted, else the same
	 * path under the app files directory, and creates the folder if it is missing.
	 */
	public static File getIniFileDir(String appFoldName)
	{	
		File iniDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			iniDir = new File(Environment.getExternalStorageDirectory(),
					"/"+appFoldName+"/cfg");
			if (!iniDir.exists())
				iniDir.mkdirs();
		} else {
			iniDir = new File( cxt.getFilesDir().getAbsolutePath(),
					"/"+appFoldName+"/cfg");
			if (!iniDir.exists())
				iniDir.mkdirs();

		}
		return iniDir;
	}

	public void putInt(String name, int val) {
		
		cacheMap.put(name, "" + val);
		// Appending leaves older lines for the same key in the file until a full dump or the 2 MB
		// cutoff.
		writeToFile(name + "=" + val);
	}

	public int getInt(String name, int def) {
		
		String val = cacheMap.get(name);
		if (val != null) {
			try {
				// An unparsable value such as "abc" is logged and def is returned.
				return Integer.parseInt(val);				
			} catch (Exception ex) {
				Log.e("LocalFilePreference", ex.getMessage());
			}
		}

		return def;
	}
	
	public void putLong(String name, long val) {
		
		cacheMap.put(name, "" + val);
		writeToFile(name + "=" + val);
	}
	
	public void putBoolean(String name, boolean val) {	
		
		cacheMap.put(name, "" + val);
		writeToFile(name + "=" + val);
	}

	public boolean getBoolean(String name, boolean def)
	{
		String val = cacheMap.get(name);
		if (val != null) {
			try {
				// parseBoolean never throws; any text other than "true" (any case) gives false, so
				// def applies only when the key is missing.
				return Boolean.parseBoolean(val);				
			} catch (Exception ex) {
				Log.e("LocalFilePreference", ex.getMessage());
			}
		}

		return def;
	}
	
	public long getLong(String name, int def) {		
		
		String val = cacheMap.get(name);
		if (val != null) {
			try {
				return Long.parseLong(val);				
			} catch (Exception ex) {
				Log.e("LocalFilePreference", ex.getMessage());
			}
		}

		// The int default is widened to long on return.
		return def;
	}

	public String getString(String name, String def) {

		String val = cacheMap.get(name);
		if (val != null)
			return val;
		else
			return def;
	}

	public void putString(String name, String val) {

		
		// "" + val stores the text "null" for a null val.
		cacheMap.put(name, "" + val);
		// These two keys rewrite the whole file instead of appending, so older copies of them do
		// not pile up.
		if (name.equals("friendlst") || name.equals("userme")) {
			
			this.dumpToFile();
			
		} else
			writeToFile(name + "=" + val);
	}
	
	public void remove(String key) {
		// A removal cannot be expressed by appending, so the file is rewritten from the map.
		cacheMap.remove(key);
		this.dumpToFile();
	}
	
	private void dumpToFile() { 

		synchronized (lock) {
			
			File file = new File(iniPath);
			
			// Without append mode the file is truncated first. Keys come out in ConcurrentHashMap
			// iteration order, not insertion order.
			try (FileOutputStream fout = new FileOutputStream(file))
			{
				String str = "";

				for (String key : cacheMap.keySet()) {
					str += (key + "=" + cacheMap.get(key) + "\r\n");
				}

				fout.write(str.getBytes("UTF8"));
				fout.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}			
	
		}
	}
	
	public static boolean hasIniFile(String appFoldName){
		// Same path the constructor builds.
		String iniPath = getIniFileDir(appFoldName).getAbsolutePath()+File.separator+"qm.ini";
		File is_exist = new File(iniPath);
		if(is_exist.exists()){
			return true;
		}
		return false;
	}
	
	
	public static void moveToSharedPreferences(
			Context cxt,
			String appFoldName,
			PreferenceUtil pref
	){
		// Building the instance loads or seeds qm.ini before its entries are copied out.
		LocalFilePreference localPreference = new LocalFilePreference(cxt,appFoldName);
		localPreference.dumpToPreference(pref);
	}
	
	public static void decrept(){
		// Each key has its own try, so one failed decryption does not stop the rest. selfriend is
		// cleared, not decrypted, and values are read through PreferenceUtil.getInstance(), not
		// the instance passed in.
		try {
			PreferenceUtil.getInstance().setString(PASSWORD, Tea.decrypt(PreferenceUtil.getInstance().getPassword()));
		} catch (Exception e1) { 
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("friendlst", Tea.decrypt(PreferenceUtil.getInstance().getFriendlist()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("selfriend", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("userme", Tea.decrypt(PreferenceUtil.getInstance().getString("userme", "")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("devid", Tea.decrypt(PreferenceUtil.getInstance().getString("devid", "")));
		} catch (Exception e1) { 
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("server_public_key", Tea.decrypt(PreferenceUtil.getInstance().getString("server_public_key", "")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			PreferenceUtil.getInstance().setString("client_private_key", Tea.decrypt(PreferenceUtil.getInstance().getString("client_private_key", "")));
		} catch (Exception e1) { 
			e1.printStackTrace();
		}
	}
	
	private void dumpToPreference(PreferenceUtil pu) { 
		// Seven named keys are parsed to numbers for their typed setters. Other values equal to
		// "true" or "false" (any case) become booleans, and the rest are stored as strings. A
		// parse failure skips only that key.
		for (String key : cacheMap.keySet()) {					
			try{				
				if(key.equals("someoneCount")){					
					pu.setSomneoneCount(Integer.parseInt(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("startTime")){
					pu.setExceptionStartTime(Long.parseLong(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("endTime")){
					pu.setExceptionEndTime(Long.parseLong(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("timesNum")){
					pu.setExceptionTimesNum(Integer.parseInt(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("switchTime")){
					pu.setSwitchTime(Integer.parseInt(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("type")){
					pu.setType(Integer.parseInt(cacheMap.get(key)));
					continue;
				}
				else if(key.equals("autoanswernum")){
					pu.setAutoanswernum(Integer.parseInt(cacheMap.get(key)));
					continue;
				}
				else if(cacheMap.get(key).equalsIgnoreCase("false")
						||cacheMap.get(key).equalsIgnoreCase("true")){
					pu.setBoolean(key, Boolean.parseBoolean(cacheMap.get(key)));
					continue;
				}
				pu.setString(key, cacheMap.get(key));
				
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
		// Runs after the copy, because it reads the still-encrypted values back out of
		// PreferenceUtil.
		decrept();
	}
	
	public static void deleteIniFile(String appFoldName){
		String iniPath = getIniFileDir(appFoldName).getAbsolutePath()+File.separator+"qm.ini";
		File file = new File(iniPath);
		if(file.exists()){
			file.delete();
		}
	}
}
