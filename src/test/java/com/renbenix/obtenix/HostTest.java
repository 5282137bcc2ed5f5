/*
 * Robolectric tests of the host application's lifecycle around the substitute plug-in: falling
 * back to a backup plug-in after a crash, the watchdog restart, exit, start on boot, the daemon
 * service that relaunches the app, the medication sound, NFC forwarding and the named hostMethod
 * calls. setUp takes the application and its registered HostApplicationItf; proxy() builds
 * SafeDLProxyActivity for the plug-in package StartTest.PLUGIN. Work that ends on other threads is
 * awaited with waitFor, which polls for up to 10 s, while main-looper work runs when the shadow
 * looper is idled or moved on in time.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.phone.R;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.obtenix.service.StrongService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.ToastUtil;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /**
     * Class name of the plug-in's service, used to ask DLPluginManager whether it is running.
     */
    static final String SERVICE = "com.renbenix.plugin.substitute.InitPluginService";
    MyApplication app;
    HostApplicationItf host;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        host = HostInterfaceManager.getHostApplicationItf();
    }

    /**
     * Polls every 20 ms until done answers true or 10 s pass, then asserts once more, so a timeout
     * fails with the condition still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * The extra.package extra names the plug-in the proxy loads; setup drives the activity through
     * create, start and resume.
     */
    ActivityController<SafeDLProxyActivity> proxy() {
        return Robolectric.buildActivity(SafeDLProxyActivity.class, new Intent(app, SafeDLProxyActivity.class)
                .putExtra("extra.package", StartTest.PLUGIN)).setup();
    }

    @Test
    public void crashWithin10MinutesFallsBackToBakOnNextStart() throws Exception {
        File folder = new File(FolderGetter.getPluginFolder(0));
        File bak = new File(folder, "bak.apk");
        // bak.apk is a copy of the installed substitute.apk in plug-in folder 0, the plug-in to
        // fall back to.
        Files.copy(new File(folder, "substitute.apk").toPath(), bak.toPath());
        app.getGlobalMap().put("plugin_verion", 11); // the plug-in that crashes

        // Calls the installed default handler directly, as an uncaught crash on this thread would,
        // without throwing; its results appear asynchronously, hence waitFor.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        waitFor(() -> PreferenceUtil.getInstance().getExitNormal());
        // The flag records that the crash came within ten minutes of start.
        assertTrue(PreferenceUtil.getInstance().getBoolean("exception_in_10m", false));
        // the crash toast's helper also shows from the main thread, whose looper is there already
        ToastUtil.makeText(app, "from main", Toast.LENGTH_SHORT);
        assertEquals("from main", ShadowToast.getTextOfLatestToast());

        // The next init uses the backup: bak.apk is gone and substitute.apk is present.
        SubstituteStart.init(app);
        assertFalse(bak.exists());
        assertTrue(new File(folder, "substitute.apk").exists());
        // the bak.apk plug-in runs; only a plug-in newer than the one that crashed is wanted
        assertEquals(11, app.getGlobalMap().get("plugin_verion"));
        // The read defaults to true, so false means the flag was written false, not merely absent.
        assertFalse(PreferenceUtil.getInstance().getBoolean("exception_in_10m", true));
        // The plug-in's service runs again after the fallback start.
        assertTrue(DLPluginManager.getInstance(app).isPluginServiceRunning(StartTest.PLUGIN, SERVICE));
    }

    @Test
    public void watchdogRestartsAtLogoActivity() throws Exception {
        SafeDLProxyActivity activity = proxy().get();
        host.addActivity(activity);
        // startWatchDog takes no argument and no handler.
        host.hostMethod("startWatchDog", null, null);
        // skip the watchdog's 75 s: counter past the limit, wake it from its sleep
        Field counter = MyApplication.class.getDeclaredField("watchdog_counter");
        counter.setAccessible(true);
        counter.setInt(app, 10);
        Field thread = MyApplication.class.getDeclaredField("watchdog_main");
        thread.setAccessible(true);
        ((Thread) thread.get(app)).interrupt();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> PreferenceUtil.getInstance().getExitNormal());
        // The restart is an alarm whose PendingIntent targets LogoActivity; the shadow exposes the
        // intent it saved.
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
        // The restart also finishes the host's activities and stops the plug-in's service.
        assertTrue(activity.isFinishing());
        assertFalse(DLPluginManager.getInstance(app).isPluginServiceRunning(StartTest.PLUGIN, SERVICE));
    }

    @Test
    public void exitWritesStoppedStatusAndDisablesBootStart() {
        // The app is started first, so exit runs from the started state.
        app.start();
        SafeDLProxyActivity activity = proxy().get();
        host.addActivity(activity);
        host.exit();
        // APPSTATUS in the renbenix.service preferences is what the daemon test sets to APP_STOPED
        // to stop relaunching.
        assertEquals(MyApplication.APP_STOPED, app.getSharedPreferences("renbenix.service", 0).getInt("APPSTATUS", -1));
        assertTrue(activity.isFinishing());
        // The boot receiver is disabled so the app is not started again on the next boot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootUpReceiver.class)));
    }

    @Test
    public void bootCompletedStartsLogoActivity() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered on the main looper, so it is idled before checking.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required to start an activity from a context that is not an activity, as a
        // receiver is.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void daemonRelaunchesStartedAppWhoseProcessIsGone() throws Exception {
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // running holds one process named after the package, the process the daemon looks for.
        running.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, new String[0]));
        app.start();

        // bound: told the package while the main process runs, then the binding drops with the process
        ServiceController<DaemonService> bound = Robolectric.buildService(DaemonService.class).create();
        // The binder from onBind is used through the StrongService interface, as the app would:
        // startService tells the daemon which package to watch.
        StrongService.Stub.asInterface(bound.get().onBind(new Intent())).startService(app.getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the process list emptied, the binding dropping is what makes the daemon start
        // LogoActivity.
        am.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        bound.unbind();
        assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // started: the timer finds the main process gone
        am.setProcesses(running);
        // startCommand with flags 0 and start id 1 starts the daemon's timer while the process
        // still runs, so nothing is relaunched yet.
        ServiceController<DaemonService> started = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        am.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        // Six seconds of looper time lets the timer run and find the process gone.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // after exit nothing is relaunched
        app.getSharedPreferences("renbenix.service", 0).edit().putInt("APPSTATUS", MyApplication.APP_STOPED).commit();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Robolectric.buildService(DaemonService.class).create().unbind();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Destroys the started daemon.
        started.destroy();
    }

    @Test
    public void medicationPlaysOnceThenServiceStops() {
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.medication);
        // The medication sound gets a 500 ms duration in the shadow media registry, so moving the
        // looper 600 ms lets playback complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as the service creates it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // playMedicationSound only asks for the service; the test builds it from the captured
        // intent and starts it.
        host.playMedicationSound();
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<PlayMedicationService> service = Robolectric.buildService(PlayMedicationService.class, intent)
                .create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // After playback completes, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void nfcTagIdReachesPluginHandler() {
        final List<Message> got = new ArrayList<>();
        // The host looks up the plug-in's handler under NFCHandler in the global map.
        host.getGlobalMap().put("NFCHandler", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        // A tech-discovered intent with a four-byte id is handed to a running proxy through
        // onNewIntent.
        proxy().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA1, 0x7f, (byte) 0xFF}));
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        // The message carries what 11014 and the id as upper-case hex, two characters per byte:
        // 0x7f gives 7F and 0xFF gives FF.
        assertEquals(11014, got.get(0).what);
        assertEquals("04A17FFF", got.get(0).obj);
    }

    @Test
    public void hostMethodsForThePlugin() {
        // startActivity answers done and opens the proxy on the plug-in's MainActivity.
        assertEquals("done", host.hostMethod("startActivity", null, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeDLProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(StartTest.PLUGIN, started.getStringExtra("extra.package"));
        assertEquals("com.renbenix.plugin.substitute.MainActivity", started.getStringExtra("extra.class"));

        // getStartIntent returns an Intent for LogoActivity instead of starting it.
        Intent start = (Intent) host.hostMethod("getStartIntent", null, null);
        assertEquals(LogoActivity.class.getName(), start.getComponent().getClassName());

        Intent.ShortcutIconResource icon = (Intent.ShortcutIconResource) host.hostMethod("getDefaultIcon", null, null);
        assertEquals(app.getPackageName(), icon.packageName);
        // resourceName has the package:type/entry form of Resources.getResourceName.
        assertEquals(app.getPackageName() + ":drawable/pic_contact_photo_onlie", icon.resourceName);
        assertEquals(app.getString(R.string.app_name), host.hostMethod("get_app_name", null, null));

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // isIgnoreBatteryOption starts its request from the activity stored under main_that, so
        // one is put there first.
        host.getGlobalMap().put("main_that", main);
        assertEquals("done", host.hostMethod("isIgnoreBatteryOption", null, null));
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The request goes to the battery-optimization settings with this package given as a
        // package: URI.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
    }
}
