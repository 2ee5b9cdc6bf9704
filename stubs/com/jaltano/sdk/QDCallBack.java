/**
 * Stand-in for the channel SDK's callback (com.jaltano.sdk): a channel answers its init through
 * it (Constant.Channel codes: 1 success, 0 failure, -2 no channel).
 */
package com.jaltano.sdk;

import org.json.JSONObject;

public interface QDCallBack {
    void cannelResult(int i, JSONObject jsonObject);
}
