/*
 * Keeps track of fragments an Activity shows through its FragmentManager, addressed by tag, while
 * subclasses decide how chgFragment switches between them. The Activity constructor or setOwner
 * supplies fragmentManager; the no-arg constructor leaves it null, so an owner must be set before
 * any lookup or transaction. showCurrentTag and destroyCurrentTag act on currentTag, and removeAll
 * acts on fragList.
 */
package com.renbenix.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.ArrayList;

public abstract class FragmentController {
    /**
     * Only destroyCurrentTag and removeAll take entries out; fragments the manager holds but this
     * list lacks survive removeAll.
     */
    public ArrayList<Fragment> fragList = new ArrayList<>();
    public Activity owner;
    public FragmentManager fragmentManager;
    public String currentTag = "";
    public String originalTag = "";
    Handler handler;

    public FragmentController() {

    }

    public FragmentController(Activity owner) {
        this.owner = owner;
        this.fragmentManager = owner.getFragmentManager();
    }


    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Activity getOwner() {
        return owner;
    }

    /**
     * A null owner is stored, but the previous fragmentManager is kept.
     */
    public void setOwner(Activity owner) {
        this.owner = owner;
        if (owner != null) {
            this.fragmentManager = owner.getFragmentManager();
        }
    }

    public abstract void chgFragment(String fragmentTag);

    public abstract void chgFragment(String fragmentTag, Bundle bundle);

    protected void showCurrentTag() {
        Fragment frag = fragmentManager.findFragmentByTag(currentTag);
        if (frag != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(frag);
            ft.commitAllowingStateLoss();
        }
    }

    public void destroyCurrentTag() {
        Fragment frag = fragmentManager.findFragmentByTag(currentTag);
        if (frag != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(frag);
            ft.commitAllowingStateLoss();
            fragList.remove(frag);
            // currentTag is cleared only when a fragment with that tag was found; otherwise it
            // stays as it was.
            currentTag = null;
        }
    }

    public void removeAll() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment frag : fragList) {
            ft.remove(frag);
        }
        ft.commitAllowingStateLoss();
        fragList.clear();
        currentTag = null;
    }

    public static FragmentController getInstance() {
        // Returns whatever the host registered in its global map under the key FragmentController,
        // cast to this type.
        return (FragmentController) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
    }


    public Fragment getFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }
}
