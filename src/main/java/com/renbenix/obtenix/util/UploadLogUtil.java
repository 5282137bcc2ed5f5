/*
 * Uploads every regular file in the app's log folder on a new thread, with one Ftp.ftpUpload2 call
 * each and each remote name prefixed by the device id; every result is logged and counted.
 */
package com.renbenix.obtenix.util;

import android.os.Handler;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.phone.R;
import com.renbenix.util.PreferenceUtil;

import java.io.File;

import org.apache.commons.net.ftp.FTP;

/**
 * 上传日志：把日志目录里的文件用FTP传到服务器的日志目录(和录像目录并列)，
 * 远程文件名前加设备号。
 */
public class UploadLogUtil {

	private static final String REMOTE_LOG_DIR = "/home/renbenix/appserver/log/";

	/**
	 * 在后台线程上传，开始和结束时提示。
	 * @param callback 不为null时上传完发消息：what 0 全部成功，1 有失败；arg1 成功的文件数
	 */
	public static void uploadLog(final Handler callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication app = MyApplication.application;
				// showToast posts to the main thread, so it can be called from this worker thread.
				Utilities.showToast(app.getString(R.string.begin_uploadlog), app);

				String devId = PreferenceUtil.getInstance().getDevID();
				File logDir = app.getLogFileDir();
				// listFiles gives null when the folder is missing or unreadable; then no file is
				// sent and the callback reports success with 0 files.
				File[] files = logDir.listFiles();
				int ok = 0;
				int failed = 0;
				if (files != null) {
					for (File file : files) {
						if (!file.isFile()) {
							continue;
						}
						Ftp.UploadStatus status = Ftp.ftpUpload2(app.getString(R.string.MASTSERVER_IP), FTP.DEFAULT_PORT,
								app.getString(R.string.FTPUserName), app.getString(R.string.FTPPassWord),
								REMOTE_LOG_DIR, logDir, "/" + file.getName(), devId + "_" + file.getName());
						app.addLog("upload log " + file.getName() + ":" + status);
						// An already present file of the same size counts as a success; any other
						// status counts as a failure.
						if (status == Ftp.UploadStatus.File_Exits || status == Ftp.UploadStatus.Upload_New_File_Success
								|| status == Ftp.UploadStatus.Upload_From_Break_Success) {
							ok++;
						} else {
							failed++;
						}
					}
				}

				Utilities.showToast(app.getString(R.string.end_uploadlog), app);
				if (callback != null) {
					// arg2 carries the failure count.
					callback.sendMessage(callback.obtainMessage(failed == 0 ? 0 : 1, ok, failed));
				}
			}
		}).start();
	}
}
