/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: the answer of a BnHttpHelper request. */
package com.jaltano.basecompose.network;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Runs on the main looper. T is read from the subclass's type argument: String gets the raw
 * text of the envelope's data, other types are parsed from it with Gson.
 */
public abstract class BnHttpCallBack<T> {

    /** What BnHttpHelper parses data to. */
    final Type type;

    public BnHttpCallBack() {
        Type superType = getClass().getGenericSuperclass();
        type = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
    }

    /** The server answered with an envelope; code is its code (1 ok, 0 failure). */
    public abstract void onSuccess(T data, int code, String msg);

    /** code is the HTTP status, 200 for a body that is no envelope, or -1 for an IO failure. */
    public void onError(T data, int code, String msg) {
        Log.w("BnHttpCallBack", "request error " + code + " " + msg);
    }
}
