/*
 * Boots the app as the manifest declares it and follows one launch. The plug-in apk must be copied
 * from the assets to the plug-in folder and loaded, with its init service running. LogoActivity's
 * update check must end with update_canceled set in the global map, and one second later
 * LogoActivity finishes and starts SafeDLProxyActivity for the plug-in's MainActivity. The proxy
 * is built from that same intent, so the extras it reads are the ones checked here. Screenshots
 * draw each activity's decor view with native graphics into the build folder, and the log files
 * are printed at the end.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The app's start as Android runs it: MyApplication from the manifest, then the launcher
 * LogoActivity, which hands on to the plug-in's activity in SafeDLProxyActivity. It prints the
 * app's log and saves a screenshot of each screen in the build folder (screen-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Package name under which the plug-in is loaded and which the proxy intent carries.
     */
    static final String PLUGIN = "com.renbenix.obtenix";

    @Test
    public void startsPluginActivityAfterSplash() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        // the plug-in: copied from the assets, loaded, its init service running
        File apk = new File(FolderGetter.getPluginFolder(0), "substitute.apk");
        try (InputStream in = app.getAssets().open("plugin/substitute.apk")) {
            // Comparing every byte proves the asset was copied, not only that a file of that name
            // exists.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertEquals(PLUGIN, app.getPluginPakageName());
        assertEquals(10, app.getGlobalMap().get("plugin_verion"));
        assertTrue(DLPluginManager.getInstance(app).isPluginServiceRunning(PLUGIN,
                "com.renbenix.plugin.substitute.InitPluginService"));

        // splash, update check against the local server setting (nothing there), then 1 s
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        screenshot(logo, "screen-logo.png");
        long end = System.currentTimeMillis() + 10000;
        // The loop stops when update_canceled appears or after 10 s on the real clock; the
        // assertion below fails if the key never appeared.
        while (app.getGlobalMap().get("update_canceled") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, app.getGlobalMap().get("update_canceled"));
        // Moving the looper clock on by 1 s runs the delayed hand-off to the plug-in.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(logo.isFinishing());

        Intent started = shadowOf(logo).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SafeDLProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PLUGIN, started.getStringExtra("extra.package"));
        assertEquals("com.renbenix.plugin.substitute.MainActivity", started.getStringExtra("extra.class"));

        // Built from the captured intent, the proxy loads the class named in its extras, and its
        // first content child must be a TextView showing that name.
        SafeDLProxyActivity proxy = Robolectric.buildActivity(SafeDLProxyActivity.class, started).setup().get();
        ViewGroup content = proxy.findViewById(android.R.id.content);
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("com.renbenix.plugin.substitute.MainActivity"));
        screenshot(proxy, "screen-plugin.png");

        for (File log : app.getLogFileDir().listFiles()) {
            System.out.println("---- " + log + "\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(); with a width or height of 0, createBitmap
        // would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // the build folder: test-classes/com/android/tools/test_config.properties is inside it
        File dir = new File(StartTest.class.getClassLoader()
                .getResource("com/android/tools/test_config.properties").toURI()).getParentFile()
                .getParentFile().getParentFile().getParentFile().getParentFile();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
