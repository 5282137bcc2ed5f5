/*
 * Robolectric tests of the host's storage and cipher helpers: the video-history and portrait
 * tables, addressed by database file name through HostApplicationItf and DBOperate; the two Tea
 * classes; CipherUtil's RSA and AES blocks; the one-time move of an old qm.ini file into
 * preferences; and TimeUtil.getDelay. Each test builds its own inputs, and history rows all use
 * contact 42 so lookups by id find them.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.renbenix.obtenix.common.util.AESUtil;
import com.renbenix.obtenix.common.util.CipherUtil;
import com.renbenix.obtenix.database.DBOperate;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.Tea;
import com.renbenix.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

/** The history database, the ciphers, the qm.ini migration and the timer delay. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * The application's static instance, used as the Context that every database and preference
     * call here needs.
     */
    private final Context app = MyApplication.application;

    /**
     * Fills only the fields the history test reads back; videomessagefile, msg_type and the two
     * is-flags stay at their defaults.
     */
    private static VideoHistory history(String time, int readflag) {
        VideoHistory h = new VideoHistory();
        h.setContactid("42");
        h.setTime(time);
        h.setDuration(30);
        h.setMsg_content("hello");
        h.setReadflag(readflag);
        return h;
    }

    @Test
    public void historyIsAddedReadNewestFirstAndMarkedRead() {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        // Rows are added oldest first; the reader returns them newest first, which the index-0
        // checks rely on.
        host.addHistory(app, "me.db", history("2026-01-01 10:00", 0));
        host.addHistory(app, "me.db", history("2026-01-02 10:00", 0));
        List<VideoHistory> list = host.getHistoryById(app, "me.db", "42");
        assertEquals(2, list.size());
        assertEquals("2026-01-02 10:00", list.get(0).getTime());
        assertEquals("hello", list.get(0).getMsg_content());
        assertEquals(30, list.get(0).getDuration());

        // Rows are marked read by contact and exact time string, so only the older row, now at
        // index 1, changes from 0 to 1.
        new DBOperate().setHistoryRead(app, "me.db", "42", "2026-01-01 10:00");
        list = host.getHistoryById(app, "me.db", "42");
        assertEquals(0, list.get(0).getReadflag());
        assertEquals(1, list.get(1).getReadflag());
        // Each database file name is its own store: contact 42 has rows only in me.db, so other.db
        // gives an empty list, not null.
        assertTrue(host.getHistoryById(app, "other.db", "42").isEmpty());
    }

    @Test
    public void portraitIsInsertedThenUpdated() {
        DBOperate db = new DBOperate();
        // An unknown contact gives an empty string, not null.
        assertEquals("", db.getPortraitFileById(app, "me.db", "42"));
        db.insertOrUpdateContact(app, "me.db", "42", "a.png");
        // A second write for the same contact leaves b.png as the answer, so the latest file wins.
        db.insertOrUpdateContact(app, "me.db", "42", "b.png");
        assertEquals("b.png", db.getPortraitFileById(app, "me.db", "42"));
        // After deleting, the lookup gives the same empty string as for a contact never stored.
        db.deleteContact(app, "me.db", "42");
        assertEquals("", db.getPortraitFileById(app, "me.db", "42"));
    }

    @Test
    public void bothTeaClassesRoundTripAndReadEachOther() {
        // Mixes non-ASCII characters with ASCII letters and digits so the round trip covers
        // multi-byte text.
        String text = "用户 user 12345678";
        assertEquals(text, Tea.decrypt(Tea.encrypt(text)));
        assertEquals(text, com.renbenix.obtenix.common.util.Tea.decrypt(com.renbenix.obtenix.common.util.Tea.encrypt(text)));
        // Both implementations give the same ciphertext for the same text, so data encrypted by
        // one decrypts with the other.
        assertEquals(Tea.encrypt(text), com.renbenix.obtenix.common.util.Tea.encrypt(text));
        // On empty input they differ: util.Tea gives an empty string, common.util.Tea gives null,
        // and callers of each must handle their own case.
        assertEquals("", Tea.decrypt(""));
        assertNull(com.renbenix.obtenix.common.util.Tea.decrypt(""));
    }

    @Test
    public void cipherBlocksRoundTripAndRejectTampering() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // keys as the app stores them: Base64 with line breaks
        String pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String priv = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        // makeRSABlock takes both keys of one pair, and getDataFromRSA needs that same pair to get
        // the text back.
        String rsa = CipherUtil.makeRSABlock("session-key", pub, priv);
        assertEquals("session-key", CipherUtil.getDataFromRSA(rsa, pub, priv));
        // a wrong key gives no data
        String otherPriv = Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT);
        // The failure shows as a null result, not as an exception reaching the caller.
        assertNull(CipherUtil.getDataFromRSA(rsa, pub, otherPriv));

        String key = AESUtil.generateKey();
        String iv = AESUtil.generateIV();
        String aes = CipherUtil.makeAESBlock("{\"a\":1}", key, iv);
        assertEquals("{\"a\":1}", CipherUtil.getDataFromAES(aes, key, iv));
        // Replaces the last two characters with 00, or with 01 when they already were 00, so the
        // block always changes.
        String tampered = aes.substring(0, aes.length() - 2) + (aes.endsWith("00") ? "01" : "00");
        assertNull(CipherUtil.getDataFromAES(tampered, key, iv));
        // A fresh random key with the right IV also gives null instead of garbled text.
        assertNull(CipherUtil.getDataFromAES(aes, AESUtil.generateKey(), iv));
    }

    @Test
    public void qmIniIsMovedIntoPreferencesDecryptedAndDeleted() throws Exception {
        File ini = new File(Environment.getExternalStorageDirectory(), "renbenix/cfg/qm.ini");
        ini.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(ini)) {
            // Lines end in CRLF; only friendlst is Tea-encrypted, while switchTime and isSavePwd
            // are plain text.
            w.write("friendlst=" + Tea.encrypt("{\"friendlst\":[]}") + "\r\nswitchTime=7\r\nisSavePwd=true\r\n");
        }
        // PreferenceUtil keeps its singleton in the static field preference; setting it to null by
        // reflection makes initPreference build it again, which is when the file is read.
        Field f = PreferenceUtil.class.getDeclaredField("preference");
        f.setAccessible(true);
        f.set(null, null);
        PreferenceUtil.initPreference(app, "renbenix");

        // The friend list comes back decrypted, switchTime parsed as an int and isSavePwd as a
        // boolean.
        assertEquals("{\"friendlst\":[]}", PreferenceUtil.getInstance().getFriendlist());
        assertEquals(7, PreferenceUtil.getInstance().getSwitchTime());
        assertTrue(PreferenceUtil.getInstance().IsSavePwd());
        // The file is deleted after its values are moved, so a later start finds nothing to move.
        assertFalse(ini.exists());
    }

    @Test
    public void delayOfAPastTimeIsItsNextTimeOfDay() {
        // getDelay takes a time in seconds and answers milliseconds, hence now / 1000 here and the
        // 60_000 factors in the bounds.
        long now = System.currentTimeMillis();
        long ahead = TimeUtil.getDelay(now / 1000 + 60);
        // 60 s ahead gives at most 60 000 ms; the lower bound of 58 000 allows for the clock
        // moving on and for now / 1000 dropping up to a second.
        assertTrue(ahead > 58_000 && ahead <= 60_000);
        // a day ago at this minute: next due a day from now
        long past = TimeUtil.getDelay(now / 1000 - 24 * 3600);
        // A day ago at this second is the same time of day, so the next due time is 1440 minutes
        // away, with up to a minute of slack below.
        assertTrue(past >= 1439 * 60_000L && past <= 1440 * 60_000L);
        // a day ago, two minutes later in the day than now: due in two minutes
        long later = TimeUtil.getDelay(now / 1000 - 24 * 3600 + 120);
        // A day ago plus 120 s is two minutes later in the day than now, so it falls due in about
        // 120 000 ms; the bound accepts down to 60 000.
        assertTrue(later >= 60_000L && later <= 2 * 60_000L);
    }
}
