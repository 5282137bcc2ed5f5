/*
 * Plays the bundled medication sound once per start command and stops itself when playback ends or
 * fails.
 */
package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.obtenix.phone.R;

/** 播放一次吃药提示音，播完停止服务 */
public class PlayMedicationService extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releases a player left from an earlier start, so a second start command replaces the
        // sound instead of leaking the old player.
        release();
        // Builds an android.resource URI from the package name and the raw resource id.
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.medication);
        player = new MediaPlayer();
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopSelf();
            }
        });
        try {
            player.setDataSource(this, sound);
            // prepare is synchronous; any error in these three steps is logged and the service
            // stops.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("main", "play medication:" + e.getMessage());
            stopSelf();
        }
        // START_NOT_STICKY means a killed service is not recreated, so an unfinished sound is not
        // replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
