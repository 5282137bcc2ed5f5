package com.renbenix.obtenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.SendSMSRspHandler;
import com.renbenix.obtenix.update.UpdateManager;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.HostNetItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;
import com.upush.server.PushServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What talks to servers: app and plug-in update (HTTP on 127.0.0.1:8089, the app's
 * MAIN_SERVER), video and log upload (FTP on 127.0.0.1:21), push (the push-server stand-in), and
 * the one-key call's SOS SMS through the plug-in's network side. Every server runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Path-to-body table that the HTTP handler reads on every request. It is a ConcurrentHashMap
     * because the handler runs on the server's thread while tests change the map. A path with no
     * entry gets a 404, so removing an entry makes a file missing on the server.
     */
    static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    static HttpServer http;
    static FtpServer ftp;
    /**
     * Temporary root folder of the FTP user; the uploads checked below land in folders beneath it.
     */
    static File ftpHome;

    @BeforeClass
    public static void startServers() throws Exception {
        // Backlog 0 lets the system choose its default queue length for pending connections.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        http.createContext("/", ex -> {
            byte[] body = served.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, which is what a 404 needs; for
            // a 200 the exact byte count is declared before the body is written.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing the exchange ends the response, including a 404 where no output stream was
            // opened.
            ex.close();
        });
        http.start();

        // A fresh directory on every run, so remote files left by an earlier run cannot change the
        // resume checks.
        ftpHome = Files.createTempDirectory("ftphome").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("renbenix");
        user.setPassword("renbenix");
        user.setHomeDirectory(ftpHome.getPath());
        // Without WritePermission the FTP user could only read, and every upload would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user is saved into the factory's user manager before createServer, so the server
        // accepts this login.
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
    }

    @AfterClass
    public static void stopServers() {
        // A delay of 0 stops the server at once, without waiting for exchanges that are still
        // running.
        http.stop(0);
        ftp.stop();
    }

    /**
     * Publishes /version.xml with the given app and plug-in versions. The app link points at
     * /obtenix.apk and the plug-in link at /plugin.apk on this same server, so a test that
     * downloads must also put those paths in served. Each call replaces the previous file.
     */
    static void serveVersion(int version, int pluginVersion) {
        served.put("/version.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "  <version>" + version + "</version>\n  <name>obtenix.apk</name>\n"
                + "  <cellphone_url>http://127.0.0.1:8089/obtenix.apk</cellphone_url>\n"
                + "  <sapp_version>0</sapp_version>\n  <min_version>1</min_version>\n"
                + "  <plugin_version>" + pluginVersion + "</plugin_version>\n"
                + "  <plugin_name>substitute.apk</plugin_name>\n"
                + "  <plugin_url>http://127.0.0.1:8089/plugin.apk</plugin_url>\n</update>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real clock, not the looper's clock, so the wait also covers work
        // that finishes on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs any posted callbacks before the check, so a condition that is
            // already true still returns after one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives background threads time to post their results.
            Thread.sleep(20);
        }
        // Fails the test instead of hanging when the awaited state never arrives.
        throw new AssertionError("condition not met within 10 s");
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String text) throws Exception {
        // Creates any missing parent folders, so tests can write into fresh trees such as the
        // video folder.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void updateCheckSkipsOlderVersionAndInstallsNewerOneAfterUpdate() throws Exception {
        // the app's versionCode is 10: 9 is no update
        serveVersion(9, 10);
        List<String> notUpdated = new ArrayList<>();
        // The runnable is the no-update callback; it is the only sign that the check ended without
        // offering an update.
        new UpdateManager(RuntimeEnvironment.getApplication(), () -> notUpdated.add("no")).checkUpdate();
        waitFor(() -> !notUpdated.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 11 in a file without sapp_version: the update dialog, and no "no update" besides it
        serveVersion(11, 10);
        // Removes the sapp_version element from the file just served, to show that its absence
        // does not stop the offer.
        served.put("/version.xml", new String(served.get("/version.xml"), StandardCharsets.UTF_8)
                .replace("<sapp_version>0</sapp_version>", "").getBytes(StandardCharsets.UTF_8));
        new UpdateManager(RuntimeEnvironment.getApplication(), () -> notUpdated.add("again")).checkUpdate();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the dialog appears, a sleep and one more idle give a late no-update callback time
        // to arrive; the list must still hold only the first entry.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("no"), notUpdated);
        // Dismissing the dialog and resetting the shadow keep this dialog from satisfying the next
        // waitFor.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        serveVersion(11, 10);
        byte[] apk = "new app apk".getBytes(StandardCharsets.UTF_8);
        served.put("/obtenix.apk", apk);
        // Starting LogoActivity runs the update check by itself, and the test expects the update
        // dialog from it.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The activity finishes once the download is done and the install intent has been started.
        waitFor(logo::isFinishing);
        Intent install = shadowOf(logo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The test expects the apk in download_cache on external storage, byte for byte what the
        // server returned.
        File saved = new File(Environment.getExternalStorageDirectory(), "download_cache/obtenix.apk");
        assertEquals(saved.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void newerPluginIsAnnouncedThenDownloadedKeepingTheOldOneAsBak() throws Exception {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        serveVersion(10, 11);
        byte[] plugin = "new plug-in apk".getBytes(StandardCharsets.UTF_8);
        served.put("/plugin.apk", plugin);
        List<Integer> answers = new ArrayList<>();
        // Records the what of each answer on the main looper: 1 is expected while the served
        // plug-in version is above the current one, 0 otherwise.
        Handler answer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        host.hostMethod("check_plugin_version", null, answer);
        waitFor(() -> !answers.isEmpty());
        assertEquals(Arrays.asList(1), answers);
        // no newer plug-in, then no version file: 0 each time
        serveVersion(10, 10);
        host.hostMethod("check_plugin_version", null, answer);
        waitFor(() -> answers.size() == 2);
        // Without the file the server answers 404, and that check must also answer 0.
        served.remove("/version.xml");
        host.hostMethod("check_plugin_version", null, answer);
        waitFor(() -> answers.size() == 3);
        assertEquals(Arrays.asList(1, 0, 0), answers);
        // Restores a newer plug-in version before the update itself runs.
        serveVersion(10, 11);

        File dir = new File(FolderGetter.getPluginFolder(0));
        // The current plug-in bytes are kept here to check later that they moved to bak.apk.
        byte[] old = Files.readAllBytes(new File(dir, "substitute.apk").toPath());
        // No handler is passed, so the end of the update is seen only through the process kill
        // that the restart causes.
        host.hostMethod("check_plugin_update", null, null);
        // the new plug-in is in place, then the app restarts
        waitFor(() -> ShadowProcess.wasKilled(0));
        assertArrayEquals(plugin, Files.readAllBytes(new File(dir, "substitute.apk").toPath()));
        assertArrayEquals(old, Files.readAllBytes(new File(dir, "bak.apk").toPath()));
        // No temp.apk may be left in the plug-in folder afterwards.
        assertFalse(new File(dir, "temp.apk").exists());
    }

    @Test
    public void recordedVideosAreUploadedOrResumedThenDeletedAndKeptWhenServerHasMore() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "renbenix/video");
        File remote = new File(ftpHome, "home/renbenix/appserver/video");
        write(new File(local, "a.mp4"), "new file");
        write(new File(local, "b.mp4"), "abcdefgh");
        write(new File(local, "c.mp4"), "short");
        // an upload broken off after 4 bytes (marked so a full upload would show), and a bigger file
        write(new File(remote, "b.mp4"), "XXXX");
        write(new File(remote, "c.mp4"), "longer than local");

        HostInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        // The flag turns false when the upload run has ended.
        waitFor(() -> !MyApplication.isuploading.get());
        assertEquals("new file", read(new File(remote, "a.mp4")));
        // XXXX followed by local bytes 4 to 7, "efgh", proves the upload resumed at the remote
        // size of 4 instead of sending all 8 bytes again.
        assertEquals("XXXXefgh", read(new File(remote, "b.mp4")));
        // a and b are deleted locally after upload; c stays, because the server's copy is bigger
        // than the local one.
        assertEquals(Arrays.asList("c.mp4"), Arrays.asList(local.list()));
        assertEquals("longer than local", read(new File(remote, "c.mp4")));
    }

    @Test
    public void oldLogsGoWhenTheLogOpensAndUploadLogSendsTheRestUnderTheDeviceId() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        // Two steps back from today give the dates two and three days ago, which fall on either
        // side of the age limit the test expects.
        c.add(Calendar.DATE, -2);
        String twoDaysAgo = day.format(c.getTime());
        c.add(Calendar.DATE, -1);
        String threeDaysAgo = day.format(c.getTime());
        File dir = app.getLogFileDir();
        write(new File(dir, twoDaysAgo + ".log"), "two days ago\r\n");
        write(new File(dir, threeDaysAgo + ".log"), "three days ago\r\n");

        // Opening the log writer clears old logs: the three-day-old file goes and the two-day-old
        // one stays to be uploaded.
        app.createLogPrintWriter();
        assertFalse(new File(dir, threeDaysAgo + ".log").exists());
        app.addLog("before upload");

        HostInterfaceManager.getHostApplicationItf().uploadLog();
        String done = app.getString(R.string.end_uploadlog);
        // Waits for the end toast; the begin toast must have shown before it.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.begin_uploadlog)));
        String dev = PreferenceUtil.getInstance().getDevID();
        File remote = new File(ftpHome, "home/renbenix/appserver/log");
        // Remote names are the device id, an underscore and the local file name; the older file
        // arrives unchanged.
        assertEquals("two days ago\r\n", read(new File(remote, dev + "_" + twoDaysAgo + ".log")));
        String todays = read(new File(remote, dev + "_" + today + ".log"));
        // Today's log must hold the start entry and the entry added before the upload, with the
        // text after a ">".
        assertTrue(todays, todays.contains("app start!") && todays.contains(">before upload"));
        assertFalse(new File(remote, dev + "_" + threeDaysAgo + ".log").exists());
    }

    @Test
    public void urgentPushReachesGlobalHandlerOrIsBroadcastEvenAfterSocketClosedAndScreenOff() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        // The push server listens on loopback port 8189 and must run before connectUpush.
        PushServer server = new PushServer(InetAddress.getByName("127.0.0.1"), 8189);
        server.start();
        try {
            host.set_me(AccountTest.me("100", "ice", "pw"));
            assertEquals("done", host.hostMethod("connectUpush", null, null));
            // Waits until the server reports id 7 as registered before anything is sent.
            waitFor(() -> server.knows(7));
            List<Message> got = new ArrayList<>();
            host.setGlobalMessage(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message.obtain copies the message, because the looper recycles the original
                    // after handleMessage returns.
                    got.add(Message.obtain(msg));
                }
            });
            assertTrue(server.sendUrgent(7, "call from 8"));
            waitFor(() -> !got.isEmpty());
            assertEquals(6, got.get(0).what);
            assertEquals("call from 8", got.get(0).obj);

            // closed socket: the heartbeat that screen-off starts registers a new one
            app.setGlobal_message(null);
            app.closeUpush();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // Each pass sends again, since early sends can arrive before the heartbeat has
            // registered a new socket. The pass succeeds once a BGCALL broadcast carries the text.
            waitFor(() -> {
                try {
                    server.sendUrgent(7, "call again");
                } catch (Exception e) {
                    // Wrapped because a BooleanSupplier cannot throw checked exceptions.
                    throw new AssertionError(e);
                }
                for (Intent i : shadowOf(app).getBroadcastIntents()) {
                    if ("renbenix.action.BGCALL".equals(i.getAction())) {
                        return "call again".equals(i.getStringExtra("msg"));
                    }
                }
                return false;
            });
        } finally {
            // Runs even on failure, so no push connection or server is left running for later
            // tests.
            app.uPushfinish();
            server.close();
        }
    }

    @Test
    public void oneKeyCallPicksOwnerOrFirstOnlineContactElseSendsSosSms() {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        List<Object[]> sent = new ArrayList<>();
        // Records each command in place of the real network side, so nothing leaves the test and
        // every request can be checked.
        HostInterfaceManager.setHostNetItf(new HostNetItf() {
            public void closeConnetion() {
            }

            public void startReconnect(boolean force) {
            }

            public void c2s_cmd(String path, String jsonfield, Object param, ResultCallback cb) {
                sent.add(new Object[] {path, jsonfield, param, cb});
            }
        });
        try {
            host.set_me(AccountTest.me("100", "ice", "pw"));
            // online state 2; the owner has my number
            host.set_friendList(Arrays.asList(AccountTest.friend(1, "200", 1, 1), AccountTest.friend(3, "100", 1, 1)));
            // With no contact online no friend is returned, and exactly one SOS SMS is sent.
            assertNull(host.oneKeyRequestVideoCall());
            assertEquals(1, sent.size());
            assertEquals("/app/user/sendsms", sent.get(0)[0]);
            assertEquals("smsinfo", sent.get(0)[1]);
            // The SMS goes to number 100, which is both my number and the number of contact 3.
            assertEquals("{\"content\":\"SOS: Me needs help and could not reach anyone by video.\",\"phonenum\":\"100\"}",
                    JsonUtils.objectToJson(sent.get(0)[2]));
            assertTrue(sent.get(0)[3] instanceof SendSMSRspHandler);

            host.set_friendList(Arrays.asList(AccountTest.friend(1, "200", 1, 2), AccountTest.friend(3, "100", 1, 1)));
            // With only contact 1 online, contact 1 is chosen; with both online, contact 3, whose
            // number is mine, comes first.
            assertEquals(1, host.oneKeyRequestVideoCall().getFriend_id());
            host.set_friendList(Arrays.asList(AccountTest.friend(1, "200", 1, 2), AccountTest.friend(3, "100", 1, 2)));
            assertEquals(3, host.oneKeyRequestVideoCall().getFriend_id());
            // Calls that found someone online sent no further SMS.
            assertEquals(1, sent.size());
        } finally {
            // Removes the recorder so it does not carry over to other tests.
            HostInterfaceManager.setHostNetItf(null);
        }
    }
}
