/*
 * Robolectric tests of device services the host runs when the plug-in asks: hostMethod is called
 * with a method name, no argument and a Handler, and results come back as Message.obj on that
 * Handler, where they are collected in received. setUp adds a real activity to the host and puts
 * it on top of the shadowed task list, because doMyLoc answers "error" when no activity of this
 * app is on top. Location fixes and heard words are injected through shadows, and the main looper
 * is idled so the posted messages reach the handler.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.speech.EventManager;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.MyCameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Location fixes and the wake-up word, asked for by the plug-in through hostMethod, and the front camera's size. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Every msg.obj the host posts, in order of arrival; fresh for each test.
     */
    private final List<Object> received = new ArrayList<>();
    /**
     * Bound to the main looper, so posted messages wait until idle() runs it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.obj);
        }
    };
    private LocationManager locationManager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The activity is both known to the host and on top of the task list; the error test
        // removes the second part by putting another app's activity on top.
        MyApplication.application.addActivity(activity);
        setTopActivity(activity.getComponentName());
        locationManager = (LocationManager) MyApplication.application
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private void setTopActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        ActivityManager am = (ActivityManager) MyApplication.application
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole task list with one task, so its topActivity alone decides what is in
        // front.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private Object host(String method) {
        // No argument is passed; the handler is where the host posts its results.
        return HostInterfaceManager.getHostApplicationItf().hostMethod(method, null, handler);
    }

    private Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationFixesReachThePluginUntilCloseLoc() {
        // Only the network provider is enabled, so doMyLoc listens there.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host("doMyLoc");
        Location first = fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
        shadowOf(locationManager).simulateLocation(first);
        idle();
        assertEquals(1, received.size());
        // The injected fix reaches the handler as msg.obj unchanged.
        assertEquals(first, received.get(0));

        // After closeLoc a further fix is not delivered and no location listener stays registered.
        host("closeLoc");
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
        idle();
        assertEquals(1, received.size());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsIsUsedWhenNetworkLocationIsOff() {
        // With network off and GPS on, doMyLoc listens on GPS, and the GPS fix is the only message
        // received.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host("doMyLoc");
        Location gps = fix(LocationManager.GPS_PROVIDER, 22.54, 114.06);
        shadowOf(locationManager).simulateLocation(gps);
        idle();
        assertEquals(Collections.singletonList((Object) gps), received);
        // Unregisters the listener so it does not outlive the test.
        host("closeLoc");
    }

    @Test
    public void doMyLocWithoutCurrentActivityAnswersErrorAndDoesNotLocate() {
        // The task on top is another app's activity: none of this app's activities is current.
        setTopActivity(new ComponentName("com.example.other", "com.example.other.Main"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The refusal is the return value of hostMethod itself, and no location listener gets
        // registered.
        assertEquals("error", host("doMyLoc"));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void frontCameraGivesItsSmallestVideoSizeWhateverTheOrder() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera camera = Camera.open(0);
        // The sizes are set on an opened camera as a list from largest to smallest, and the camera
        // is released before getMinVideoParames is called.
        camera.getParameters().set("video-size-values", "1280x720,640x480,320x240");
        camera.release();
        Camera.Size size = MyCameraInfo.getMinVideoParames();
        assertEquals(320, size.width);
        assertEquals(240, size.height);
    }

    @Test
    public void heardWakeUpWordReachesThePluginUntilReleaseWakeUp() {
        // After initKDXFWakeUp a heard word is posted to the handler as a String.
        host("initKDXFWakeUp");
        EventManager.hear("你好小明");
        idle();
        assertEquals(Collections.singletonList((Object) "你好小明"), received);

        // After releaseWakeUp the same word is heard again but nothing more arrives.
        host("releaseWakeUp");
        EventManager.hear("你好小明");
        idle();
        assertEquals(1, received.size());
    }
}
