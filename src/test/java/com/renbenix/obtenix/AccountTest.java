/*
 * Robolectric tests of the account state that the host application keeps for the plug-in, reached
 * through HostInterfaceManager.getHostApplicationItf: the friend list and its copy in preferences,
 * the owner entry, adding, changing and deleting friends, the offline timer, the own user with its
 * ICE credentials, the selected friend and the remote setting. setUp registers a contact-list
 * callback under "contactview" in the host's global map that counts redraws, so tests can see when
 * the host refreshes the list. The two static factories build FriendInfo and UserInfo values with
 * just the fields the assertions depend on.
 */
package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.obtenix.common.util.Tea;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.Converter;
import com.renbenix.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Contacts, own account and selected friend, remote setting: what the plug-in keeps in the host. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private HostApplicationItf host;
    /**
     * Counts calls of the callback registered in setUp; it starts at zero in each test because
     * JUnit creates a new instance of the class per test method.
     */
    private int redraws;

    @Before
    public void setUp() {
        // Relies on the application under test having registered its HostApplicationItf; otherwise
        // the static getter gives null and every test fails.
        host = HostInterfaceManager.getHostApplicationItf();
        // ContactListUIItf is given as a lambda, so its single abstract method is what the host
        // calls when it redraws the contact list, and each call bumps redraws.
        host.getGlobalMap().put("contactview", (ContactListUIItf) () -> redraws++);
    }

    static FriendInfo friend(long id, String tel, int type, int online) {
        FriendInfo f = new FriendInfo();
        f.setFriend_id(id);
        f.setUser_tel(tel);
        f.setUser_type(type);
        f.setUser_online(online);
        // Every friend starts with flag 11, so changing it to 3 later counts as leaving the 10/11
        // range that the modify step checks.
        f.setFriend_flag(11);
        return f;
    }

    static UserInfo me(String tel, String iceUser, String icePassword) {
        UserInfo u = new UserInfo();
        u.setId(7);
        u.setUser_tel(tel);
        u.setUser_name("Me");
        // One ICE server whose username and password the credential test compares in encrypted and
        // in plain form.
        u.getIceServers().add(new IceServer("turn:127.0.0.1", iceUser, icePassword));
        return u;
    }

    @Test
    public void friendListIsKeptAddedModifiedDeletedAndPersisted() {
        host.set_me(me("100", "ice", "pw"));
        // Friend 2 has my number but user type 2, friend 3 has my number with type 1, friend 1 has
        // another number, so only friend 3 can be the owner.
        host.set_friendList(Arrays.asList(friend(1, "200", 1, 1), friend(2, "100", 2, 2), friend(3, "100", 1, 1)));
        // The host writes the list into preferences as text; Converter reads it back in the same
        // order, which the check on index 2 relies on.
        List<FriendInfo> saved = Converter.String2ContactList(PreferenceUtil.getInstance().getFriendlist());
        assertEquals(3, saved.size());
        assertEquals(3, saved.get(2).getFriend_id());

        // the owner is the main user (type != 2) with my phone number, handed out as a copy
        FriendInfo owner = MyApplication.application.getOwner();
        assertEquals(3, owner.getFriend_id());
        owner.setUser_tel("999");
        assertEquals("100", host.get_friendById(3).getUser_tel());

        // adding a known id renames it; a new id is appended
        FriendInfo renamed = friend(1, "200", 1, 1);
        renamed.setFriend_alias_name("Grandma");
        // add_friend on the existing id 1 replaces its alias without growing the list; only the
        // new id 4 is appended, taking the count from 3 to 4.
        host.add_friend(renamed);
        host.add_friend(friend(4, "400", 1, 1));
        assertEquals("Grandma", host.get_friendById(1).getFriend_alias_name());
        assertEquals(4, host.get_friendList().size());

        // modify: going online and a flag other than 10/11 drop the topics and redraw the list
        FriendInfo topic = friend(1, "200", 1, 1);
        topic.setTopic_tome("t1");
        // The topic is set through add_friend on the known id first, so the modify below has a
        // topic to clear.
        host.add_friend(topic);
        FriendInfo change = friend(1, "200", 1, 2);
        change.setFriend_flag(3);
        // Online goes from 1 to 2 and the flag from 11 to 3; for a known id the call answers true
        // and copies both fields into the kept entry.
        assertTrue(host.modifyFriendInfoByid(change));
        assertEquals(2, host.get_friendById(1).getUser_online());
        assertEquals(3, host.get_friendById(1).getFriend_flag());
        assertNull(host.get_friendById(1).getTopic_tome());
        assertTrue(redraws > 0);
        assertFalse(host.modifyFriendInfoByid(friend(99, "9", 1, 2)));

        host.del_friend(4);
        // Deleting keeps the entry in the list and marks it with flag 50, since get_friendById(4)
        // still finds it afterwards.
        assertEquals(50, host.get_friendById(4).getFriend_flag());
        host.setAllFriendOffline();
        // Friend 1 read 2 before; after setAllFriendOffline it reads 1, so in these tests 2 means
        // online and 1 offline.
        assertEquals(1, host.get_friendById(1).getUser_online());
    }

    @Test
    public void offlineTimerPutsListedFriendsOfflineWhenItFires() {
        host.set_friendList(Arrays.asList(friend(1, "200", 1, 2), friend(2, "300", 1, 2)));
        // Ids go to addOfflineList as strings but to removeOffline as an int; removing 2 leaves
        // only friend 1 pending.
        host.addOfflineList("1");
        host.addOfflineList("2");
        host.removeOffline(2);
        host.setOfflineTimer(1000);
        // The timer runs on the main looper, so the shadow looper's clock is moved by hand: at 999
        // ms the 1000 ms delay has not passed and friend 1 is still online.
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertEquals(2, host.get_friendById(1).getUser_online());
        // The last millisecond reaches the delay and the timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(1, host.get_friendById(1).getUser_online());
        // Friend 2 was taken off the offline list before the timer started, so it stays online.
        assertEquals(2, host.get_friendById(2).getUser_online());
        // One redraw for the whole batch, not one per friend.
        assertEquals(1, redraws);
    }

    @Test
    public void iceCredentialsAreEncryptedInMemoryAndPlainInPreferences() {
        host.set_me(me("100", "alice", "secret"));
        IceServer inMemory = host.get_me().getIceServers().get(0);
        // In memory the credentials are kept as Tea.encrypt output; comparing with a fresh encrypt
        // works because Tea.encrypt gives the same result for the same text.
        assertEquals(Tea.encrypt("alice"), inMemory.getUsername());
        assertEquals(Tea.encrypt("secret"), inMemory.password);
        String saved = PreferenceUtil.getInstance().getString("userme", "");
        // The saved JSON holds both plain values in quotes; passing saved as the message prints
        // the whole string when the check fails.
        assertTrue(saved, saved.contains("\"alice\"") && saved.contains("\"secret\""));

        // credentials handed in encrypted are decrypted before they are saved
        host.set_me(me("100", Tea.encrypt("bob"), Tea.encrypt("pw2")));
        UserInfo stored = PreferenceUtil.getInstance().getUserMe();
        assertEquals("bob", stored.getIceServers().get(0).getUsername());
        assertEquals("pw2", stored.getIceServers().get(0).password);

        FriendInfo sel = friend(5, "500", 1, 2);
        host.set_selFriend(sel);
        assertEquals(5, PreferenceUtil.getInstance().getSelFriend().getFriend_id());
        // Setting null also clears the stored copy instead of leaving friend 5 behind.
        host.set_selFriend(null);
        assertNull(PreferenceUtil.getInstance().getSelFriend());
    }

    @Test
    public void remoteSettingIsStoredAndReadBack() {
        // Null until set and null again after null is set: the host keeps and returns the value
        // exactly as given.
        assertNull(host.getRemoteSetting());
        host.setRemoteSetting(new RemoteSettingNotification());
        assertTrue(host.getRemoteSetting() != null);
        host.setRemoteSetting(null);
        assertNull(host.getRemoteSetting());
    }
}
