package com.jaltano.bnsmallsdk.small.download;

import android.graphics.Bitmap;

/**
 * Picture download result: 1 with the bitmap, or 0 with null.
 */
public interface OnDownloadPicCallback {
    void result(int code, Bitmap bitmap);
}
