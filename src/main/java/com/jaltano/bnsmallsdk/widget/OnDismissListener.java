package com.jaltano.bnsmallsdk.widget;

/**
 * Told once when UpdateDialogFragment goes away.
 */
public interface OnDismissListener {
    void dismiss();
}
