/** Stand-in for the QQ SDK's com.tencent.connect.share.QzoneShare: the QZone share type. */
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
