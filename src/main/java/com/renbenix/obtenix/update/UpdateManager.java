/*
 * Checks a server-hosted version file against the installed version code, asks the user whether to
 * update, downloads the package and launches the system installer. checkUpdate runs a background
 * thread that fetches the file and parses it into mHashMap, then posts a result code to mHandler.
 * mHandler runs on the main looper and drives the dialogs, the progress display and the callbacks.
 * Accepting the prompt starts a second thread that streams the package into mSavePath, posting
 * DOWNLOAD for progress and DOWNLOAD_FINISH when the stream ends; installApk then rebuilds the
 * same path to find the file. When an IUpdataCallBack was given, an accepted update reaches the
 * installer and the other outcomes reach notUpdata, while setCancel silences the main handler and
 * stops the download loop.
 */
package com.renbenix.obtenix.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 *    功能：检查更新
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {

    /* 上下文 */
    private Context mContext;
    /**
     * Optional; when null, a NEED_NOT_UPDATE message instead signals the host's "disHandler" entry
     * and shows a toast.
     */
    private IUpdataCallBack iUpdataCallBack;
    /**
     * Optional; when set, no download dialog is built, and this handler gets 0 when the download
     * starts, the percentage on each DOWNLOAD, and 101 when the download thread ends.
     */
    private Handler callbackHandler;
    /**
     * Read by the download loop after each chunk; true stops the loop, and DOWNLOAD_FINISH is then
     * not posted.
     */
    private boolean cancelUpdate = false;
    /**
     * When true, mHandler drops every message, so no dialog, install or callback follows.
     */
    private boolean isCancel = false;

    /**
     * Sets both flags together; passing false re-enables message handling but does not restart a
     * download loop that has already stopped.
     */
    @SuppressWarnings("WeakerAccess")
    public void setCancel(boolean cancel) {
        isCancel = cancel;
        cancelUpdate = cancel;
    }

    /**
     * Message codes posted from the worker threads to mHandler; each code selects one step of the
     * flow.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int NEED_UPDATE = 3;
    private static final int NEED_NOT_UPDATE = 4;
    private static final int NEED_NOT_UPDATE_EXCEPTION = 5;
    private static final int UPDATE_CANCELED = 6;

    /**
     * Written by the check thread and read later by the download thread and installApk, so a
     * download needs a successful check first.
     */
    HashMap<String, String> mHashMap;
    /**
     * Bound to the main looper, so the messages from worker threads can safely open dialogs and
     * show toasts.
     */
    private Handler mHandler = new Handler(MyApplication.application.getMainLooper()){
        public void handleMessage(Message msg){
            if (isCancel)
                return;
            switch (msg.what) {
                case DOWNLOAD:
                    // mProgress exists only when the download dialog was built, that is, when no
                    // callbackHandler was given.
                    if (mProgress != null)
                        mProgress.setProgress(progress);
                    if (callbackHandler != null)
                        callbackHandler.sendEmptyMessage(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                case NEED_UPDATE:
                    showNoticeDialog();
                    break;
                case NEED_NOT_UPDATE_EXCEPTION:
                    // Reached when the download thread throws; the user sees a toast and the
                    // callback is told no update happened.
                    Utilities.showToast(MyApplication.application.getString(R.string.update_exception),mContext);
                    if(iUpdataCallBack!=null){
                    	iUpdataCallBack.notUpdata();
                    }
                    break;
                case NEED_NOT_UPDATE:
                   if(iUpdataCallBack!=null){
                	   iUpdataCallBack.notUpdata();
                   }else {
                       // The host application's global map may hold a Handler under "disHandler";
                       // code 111 is sent to it only when that entry is present.
                       Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("disHandler");
                       if (obj != null)
                           ((Handler)obj).sendEmptyMessage(111);
                       Utilities.showToast(MyApplication.application.getString(R.string.not_need_update), mContext);
                   }
                    break;
                case UPDATE_CANCELED:
                	if(iUpdataCallBack!=null){
                		iUpdataCallBack.notUpdata();
                	}
                	break;
                default:
                    break;
            }
        }
    };

    /* 更新提示对话框无操作超时 */
    private static final int MSG_NO_OPERATE = 1;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * UpdateManager.
     */
    private Handler handlerForNoOperate = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_NO_OPERATE){
                // Runs when the prompt is still open after the timeout; the dismissal is reported
                // as NEED_NOT_UPDATE, not UPDATE_CANCELED.
                if(noticeDialog!=null)
                {
                    noticeDialog.dismiss();
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            }
        }
    };

    /* 进度条 */
    private ProgressBar mProgress;
    Dialog noticeDialog;
	/* 下载对话框 */
    private Dialog mDownloadDialog;
    /* 进度值 */
    private int progress;
    /* 下载保存路径 */
    private String mSavePath;

    /**
     * Both the callback and the handler may be null; each null changes which branch mHandler
     * takes.
     */
    public UpdateManager(Context context,IUpdataCallBack iUpdataCallBack,Handler callbackHandler){
    	this.mContext = context;
    	this.iUpdataCallBack = iUpdataCallBack;
    	this.callbackHandler = callbackHandler;
    }

    public UpdateManager(Context context,IUpdataCallBack iUpdataCallBack){
        this(context, iUpdataCallBack, null);
    }

    /* 检查软件更新 */
    public void checkUpdate(){
        // The network request and the parsing run off the main thread; every result returns
        // through mHandler.
        new Thread(){
            public void run() {
                int versionCode = getVersionCode(MyApplication.application);
                HttpGet httpGet = new HttpGet(Utilities.getIPAddress()+MyApplication.application.getString(R.string.VERSIONFILE));

                try {
                    //解析xml
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Connect and read timeouts are both 10000 ms; a timeout throws and ends in
                    // the outer catch as NEED_NOT_UPDATE.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Any status other than 200 counts as no update.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        InputStream inputStream = httpResponse.getEntity().getContent();
                        ParseXmlService service = new ParseXmlService();
                        try {
                            mHashMap = service.parseXml(inputStream);
                        } catch (Exception e1) {
                            // A parse failure reports no update and returns early, and the finally
                            // block still closes the stream.
                            mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                            return;
                        } finally {
                            FileUtils.close(inputStream);
                        }

                        // When parsing yields null, no message is posted.
                        if (null != mHashMap) {
                            // Parsed in both branches, so a missing or non-numeric "version" entry
                            // throws and is reported as NEED_NOT_UPDATE by the outer catch.
                            int serverVersionCode = Integer.valueOf(mHashMap.get("version"));
                            //版本判断: 服务版只看 sapp_version(phone)
                            if (!MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true")) {
                                // Example: installed 12 and server 13 gives NEED_UPDATE; a server
                                // value of 12 or lower gives NEED_NOT_UPDATE.
                                if (serverVersionCode > versionCode)
                                    mHandler.sendEmptyMessage(NEED_UPDATE);
                                else
                                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                            } else {
                                // Here "sapp_version" decides, and only packages ending in
                                // ".phone" can get NEED_UPDATE; a ".home" package gets
                                // NEED_NOT_UPDATE whatever the number.
                                int sapp_serverVersionCode = Integer.valueOf(mHashMap.get("sapp_version"));
                                if(MyApplication.application.getPackageName().endsWith(".phone")
                                        &&sapp_serverVersionCode>versionCode)
                                    mHandler.sendEmptyMessage(NEED_UPDATE);
                                else
                                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            }
        }.start();
    }

    /**
     * 获取软件版本号
     *
     * @param context 上下文
     * @return int
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 显示提示更新对话框
     */
    private void showNoticeDialog() {
        // Called on the main looper when NEED_UPDATE arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(MyApplication.application.getString(R.string.sw_update));
        builder.setMessage(MyApplication.application.getString(R.string.sw_update_msg));
        builder.setPositiveButton(MyApplication.application.getString(R.string.sw_update_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
                // Removing the pending timeout stops it from dismissing a dialog that is already
                // gone and reporting a second result.
                removeNoOperateMsg();
            }
        });
        builder.setNegativeButton(MyApplication.application.getString(R.string.sw_update_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining is reported as UPDATE_CANCELED, which only reaches the callback and
                // shows no toast.
                mHandler.sendEmptyMessage(UPDATE_CANCELED);
                removeNoOperateMsg();
            }
        });
        noticeDialog = builder.create();
        // Not cancelable, so the only ways out are the two buttons and the timeout.
        noticeDialog.setCancelable(false);
        // The timeout is queued before the dialog appears.
        sendNoOperateMsg();
        noticeDialog.show();
        // Fires on every dismissal, whether by a button or by the timeout, and sends 111 to
        // "disHandler" when the host provides that entry.
        noticeDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("disHandler");
                if (obj != null)
                    ((Handler) obj).sendEmptyMessage(111);
            }
        });
    }

    private void sendNoOperateMsg(){
        // 1 * 60 * 1000 = 60000 ms, so the prompt waits one minute.
        handlerForNoOperate.sendEmptyMessageDelayed(MSG_NO_OPERATE, 1 * 60 * 1000);
    }
    private void removeNoOperateMsg(){
        handlerForNoOperate.removeMessages(MSG_NO_OPERATE);
    }



    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // The caller shows its own progress here, so code 0 tells it the download is starting.
        if(callbackHandler != null){
            callbackHandler.sendEmptyMessage(0);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.sw_updating);
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(MyApplication.application.getResources().getLayout(R.layout.softupdate_progress), null);
            mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            builder.setNegativeButton(MyApplication.application.getString(R.string.sw_update_cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The loop stops after its current chunk, and NEED_NOT_UPDATE reports the
                    // cancellation as no update.
                    cancelUpdate = true;
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            });
            mDownloadDialog = builder.create();
            mDownloadDialog.setCancelable(false);
            mDownloadDialog.show();
        }
        downloadApk();
    }

    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     *
     */
    @SuppressLint("WorldReadableFiles")
    private class downloadApkThread extends Thread {
        /**
         * Chooses the target file, picks the package URL by package name, streams the body in
         * 1024-byte chunks, and finally dismisses the dialog.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            FileOutputStream fos = null;
            try {

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // mSavePath is shared with installApk, which must look in the same directory
                    // the file was written to.
                    mSavePath = Environment.getExternalStorageDirectory() + "/download_cache";
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mHashMap.get("name"));
                    fos = new FileOutputStream(apkFile);

                } else {
                    mSavePath = MyApplication.application.getFilesDir().getAbsolutePath();
                    String fileName = mHashMap.get("name");// 文件名
                    // Uses the same "name" entry that installApk later looks up inside
                    // getFilesDir.
                    fos = mContext.openFileOutput(fileName,Context.MODE_WORLD_READABLE);
                }

                //取得框架下载到文件的 URL
                String urlStr;
                // ".home" packages use "device_url"; ".phone" packages use "sapp_url" in the
                // service build and "cellphone_url" otherwise; any other package uses "url".
                if(MyApplication.application.getPackageName().endsWith(".home"))
                    urlStr = mHashMap.get("device_url");
                else if(MyApplication.application.getPackageName().endsWith(".phone"))
                {
                    if(MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true"))
                        urlStr = mHashMap.get("sapp_url");
                    else
                        urlStr = mHashMap.get("cellphone_url");
                }
                else
                    urlStr = mHashMap.get("url");
                //用指定的url生成一个访问对象
                HttpGet httpGet = new HttpGet(urlStr);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // A non-200 response posts nothing to mHandler; only the dialog dismissal and code
                // 101 below follow.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    long length = httpResponse.getEntity().getContentLength();
                    InputStream in = httpResponse.getEntity().getContent();
                    int count = 0;
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf))>0) {
                        count += len;
                        // Example: 512000 of 1024000 bytes gives (512000 / 1024000) * 100 = 50.
                        progress = (int) (((float) count/length)*100);
                        //更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        fos.write(buf, 0, len);
                        // The cancel check comes after the write, so the chunk just read is still
                        // saved.
                        if (cancelUpdate) {
                            break;
                        }
                    }
                    // 读到流末尾才算下载完成
                    if (len <= 0) {
                        // After a cancel break, len is still positive, so DOWNLOAD_FINISH is not
                        // posted and nothing is installed.
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                    fos.close();
                    in.close();
                }
            } catch (Exception e) {
                // Any exception on the way, including missing map entries or I/O failures, ends as
                // the exception toast.
                mHandler.sendEmptyMessage(NEED_NOT_UPDATE_EXCEPTION);
            } finally {
                // fos is closed here on every path, including failures that happen before the
                // explicit close.
                FileUtils.close(fos);
            }
            //取消下载对话框显示
            if (mDownloadDialog != null)
                mDownloadDialog.dismiss();
            // Code 101 is sent at the end of every run, whether the download finished, was
            // cancelled, failed or got a non-200 response.
            if(callbackHandler != null)
                callbackHandler.sendEmptyMessage(101);
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // If the file is absent, the method returns without any callback or message.
        File apkFile = new File(mSavePath, mHashMap.get("name"));
        if (!apkFile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent();
        // NEW_TASK lets the installer be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // After the installer starts, the app finishes LogoActivity when that is the context, and
        // otherwise calls finishAll.
        mContext.startActivity(intent);
        //结束app
        if(mContext instanceof LogoActivity)
            ((LogoActivity)mContext).finish();
        else
            MyApplication.application.finishAll();
    }
}
