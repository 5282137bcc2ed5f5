package com.renbenix.plugincommon;

/**
 * The plug-in's contact list view, kept in the global map as "contactview".
 */
public interface ContactListUIItf {
    /** Redraws the list from the host's contacts. */
    void changeListOnly();
}
