/*
 * Abstract base that picks a download_cache folder and reports whether the file named by a URL's
 * last path segment is already there. The folder is on external storage when it is mounted and
 * otherwise under the app's files directory. Subclasses supply the finish and error callbacks.
 */
package com.renbenix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DownLoad
{
	private String mSavePath;
	private Context mContext;
	
	static Lock downloadLock = new ReentrantLock();
	
	public DownLoad(Context cxt)
	{
		mContext = cxt;	
	}
	
	public boolean downLoad(String url)
	{
		File file = null;
		String fileName;
		String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 从外部下载
			mSavePath = Environment.getExternalStorageDirectory()
					+ "/download_cache";
		} else {
			// 内存下载
			mSavePath = mContext.getFilesDir().getAbsolutePath()
					+ "/download_cache";
		}	
		fileName = url.substring(url.lastIndexOf("/"));
		file = new File(mSavePath + fileName);
		// True only means a cached copy exists; this method does not fetch anything.
		if (file.exists())
			return true;
		else
			return false;
	}
	
	protected abstract void downLoadFinish(String path);
	protected abstract void downLoadError(int resid);

}
