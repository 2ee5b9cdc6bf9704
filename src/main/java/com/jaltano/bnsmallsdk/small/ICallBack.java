package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * Answer to the game: code 0 failure, 1 success (ads also 2 closed, 3 click, 4 reward, 5 loaded;
 * buy 2 cancelled). data may be null.
 */
public interface ICallBack {
    void result(int code, JSONObject data);
}
