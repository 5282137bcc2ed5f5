/*
 * Uploads one file per call: ftpUpload2 connects and logs in, walks to or creates the remote
 * directory with changeToDirectory, looks up the remote file's size, and calls uploadFile from
 * offset 0 or from that size. The finally block logs out and disconnects on every return.
 */
package com.renbenix.obtenix.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP上传，支持断点续传：服务器上已有同名文件时按其大小决定
 * 跳过(一样大)、续传(比本地小)或放弃(比本地大)。
 */
public class Ftp {

	public enum UploadStatus {
		Connect_Fail,				//连不上或登录失败
		Create_Directory_Fail,		//远程目录创建失败
		File_Exits,					//远程文件已存在且大小相同
		Remote_Bigger_Local,		//远程文件比本地大
		Upload_New_File_Success,	//新文件上传成功
		Upload_New_File_Failed,		//新文件上传失败
		Upload_From_Break_Success,	//断点续传成功
		Upload_From_Break_Failed	//断点续传失败
	}

	/**
	 * @param remoteDir  远程目录，没有就逐级创建
	 * @param localDir   本地目录
	 * @param localName  本地文件名(相对localDir，可带"/"开头)
	 * @param remoteName 远程文件名
	 */
	public static UploadStatus ftpUpload2(String host, int port, String user, String password,
			String remoteDir, File localDir, String localName, String remoteName) {
		FTPClient ftpClient = new FTPClient();
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.setConnectTimeout(10000);
		try {
			try {
				ftpClient.connect(host, port);
				// Both the greeting reply and the login must succeed; a bad reply code skips the
				// login.
				if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
						|| !ftpClient.login(user, password)) {
					return UploadStatus.Connect_Fail;
				}
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// Passive mode has the client open the data connections itself.
				ftpClient.enterLocalPassiveMode();
			} catch (IOException e) {
				return UploadStatus.Connect_Fail;
			}

			try {
				if (!changeToDirectory(ftpClient, remoteDir)) {
					return UploadStatus.Create_Directory_Fail;
				}
			} catch (IOException e) {
				return UploadStatus.Create_Directory_Fail;
			}

			File localFile = new File(localDir, localName);
			// -1 marks "no remote file"; a size is only taken when the listing has exactly one
			// entry and it is a regular file.
			long remoteSize = -1;
			try {
				FTPFile[] files = ftpClient.listFiles(remoteName);
				if (files != null && files.length == 1 && files[0].isFile()) {
					remoteSize = files[0].getSize();
				}
			} catch (IOException e) {
				return UploadStatus.Upload_New_File_Failed;
			}

			if (remoteSize < 0) {
				//远程没有这个文件，上传新文件
				return uploadFile(ftpClient, localFile, remoteName, 0) ? UploadStatus.Upload_New_File_Success
						: UploadStatus.Upload_New_File_Failed;
			}
			long localSize = localFile.length();
			// With remote 1000 and local 1000 bytes, File_Exits is returned without sending
			// anything; with remote 1200 against local 1000, Remote_Bigger_Local is returned.
			if (remoteSize == localSize) {
				return UploadStatus.File_Exits;
			} else if (remoteSize > localSize) {
				return UploadStatus.Remote_Bigger_Local;
			}
			//远程文件比本地小，从远程大小处续传
			return uploadFile(ftpClient, localFile, remoteName, remoteSize) ? UploadStatus.Upload_From_Break_Success
					: UploadStatus.Upload_From_Break_Failed;
		} finally {
			// Every return above passes through here, including the connect failures, so the
			// client is closed; errors while closing are dropped.
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
				} catch (IOException e) {
				}
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 进入远程目录，不存在的逐级创建 */
	private static boolean changeToDirectory(FTPClient ftpClient, String remoteDir) throws IOException {
		// Tries the whole path first and walks it part by part only if that fails.
		if (ftpClient.changeWorkingDirectory(remoteDir)) {
			return true;
		}
		// An absolute path is walked from "/": "/home/renbenix/appserver/log/" splits into "",
		// "home" and the rest, the empty leading part is skipped, and the trailing slash gives no
		// part.
		if (remoteDir.startsWith("/") && !ftpClient.changeWorkingDirectory("/")) {
			return false;
		}
		for (String dir : remoteDir.split("/")) {
			if (dir.isEmpty()) {
				continue;
			}
			if (!ftpClient.changeWorkingDirectory(dir)) {
				// A part that cannot be made or entered ends the walk with false; folders made so
				// far stay on the server.
				if (!ftpClient.makeDirectory(dir) || !ftpClient.changeWorkingDirectory(dir)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean uploadFile(FTPClient ftpClient, File localFile, String remoteName, long offset) {
		InputStream in = null;
		try {
			in = new FileInputStream(localFile);
			// With remote 400 and local 1000 bytes, the server is told to restart at 400 and the
			// stream skips its first 400 bytes, so 600 bytes are sent.
			if (offset > 0) {
				ftpClient.setRestartOffset(offset);
				long skipped = 0;
				while (skipped < offset) {
					// skip may skip fewer bytes than asked, so it loops; a return of 0 or less, as
					// at end of file, means the offset cannot be reached.
					long n = in.skip(offset - skipped);
					if (n <= 0) {
						return false;
					}
					skipped += n;
				}
			}
			return ftpClient.storeFile(remoteName, in);
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
