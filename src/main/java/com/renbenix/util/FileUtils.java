/*
 * Copies an asset file out of the app package to a given path, and closes streams while only
 * printing close errors.
 */
package com.renbenix.util;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	public static void copyAssetFileToFiles(Context context, String filename,String newfilename) throws IOException {
		Log.e("sub", "filename="+filename+",newfilename="+newfilename);
		
		// Try-with-resources closes both streams even when a read or write throws; the IOException
		// still reaches the caller.
		try (InputStream is = context.getAssets().open(filename)) {
			File file = new File(newfilename);
			// createNewFile does nothing if the file exists; the FileOutputStream then truncates
			// it, so an existing file is overwritten.
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				Log.e("sub", "is="+is);

				byte[] buffer = new byte[1024*1024];
				int count = 0;
				int sum = 0;
				// read returns -1 at end of stream. Each pass writes only count bytes, because a
				// read can fill the 1 MiB buffer only in part.
				while ((count = is.read(buffer)) != -1) {
					sum = sum+count;
					fos.write(buffer, 0, count);
				}
				Log.i("main",""+ sum);

				fos.flush();
			}
		}
	}

	/** 关闭流(可为 null)，关闭出错只打印 */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
