/*
 * Stand-in for the wake-up engine of the vendor speech SDK, which no package registry serves.
 * Like that engine it takes named commands with JSON parameters and answers its listeners with
 * named events. Starting loads the wake-up word model named by "kws-file" ("assets:///name" for
 * an asset of the app, otherwise a file path); a missing, unreadable or empty model is answered
 * with an error event and nothing starts. There is no recogniser behind it: it hears nothing by
 * itself. A run or a test reports a heard word with hear(word), which every started engine passes
 * on to its listeners as a wake-up event. Stopping ends the listening.
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    /** Commands: start listening (params: JSON with "kws-file"), stop listening. */
    public static final String WAKEUP_START = "wp.start";
    public static final String WAKEUP_STOP = "wp.stop";
    /** Events: a word was heard (params: {"word": ...}), the engine could not start ({"errorDesc": ...}). */
    public static final String EVENT_WAKEUP = "wp.data";
    public static final String EVENT_ERROR = "wp.error";

    private static final String ASSETS = "assets:///";

    public interface EventListener {
        void onEvent(String name, String params);
    }

    /** The engines that are started, in the order they started. */
    private static final List<EventManager> listening = new CopyOnWriteArrayList<>();

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public EventManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void send(String name, String params) {
        if (WAKEUP_START.equals(name)) {
            start(params);
        } else if (WAKEUP_STOP.equals(name)) {
            listening.remove(this);
        }
    }

    /** A word was heard: every started engine reports it. */
    public static void hear(String word) {
        for (EventManager engine : listening) {
            engine.emit(EVENT_WAKEUP, "word", word);
        }
    }

    private void start(String params) {
        String kwsFile;
        try {
            kwsFile = new JSONObject(params).optString("kws-file", "");
        } catch (JSONException e) {
            emit(EVENT_ERROR, "errorDesc", "bad parameters: " + e.getMessage());
            return;
        }
        if (kwsFile.isEmpty()) {
            emit(EVENT_ERROR, "errorDesc", "no kws-file");
            return;
        }
        try {
            InputStream in = kwsFile.startsWith(ASSETS)
                    ? context.getAssets().open(kwsFile.substring(ASSETS.length()))
                    : new FileInputStream(kwsFile);
            try {
                if (in.read() < 0) {
                    emit(EVENT_ERROR, "errorDesc", "empty kws-file " + kwsFile);
                    return;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            emit(EVENT_ERROR, "errorDesc", "cannot read kws-file " + kwsFile);
            return;
        }
        if (!listening.contains(this)) {
            listening.add(this);
        }
    }

    private void emit(String name, String key, String value) {
        String params;
        try {
            params = new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (EventListener listener : listeners) {
            listener.onEvent(name, params);
        }
    }
}
