/** Stand-in for the CSJ (Pangle) ad SDK: the "not interested" choice on a banner. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
