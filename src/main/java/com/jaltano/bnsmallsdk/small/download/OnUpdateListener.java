package com.jaltano.bnsmallsdk.small.download;

/**
 * Called once when the update dialog is done with (or could not be shown).
 */
public interface OnUpdateListener {
    void result();
}
