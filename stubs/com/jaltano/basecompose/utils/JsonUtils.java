/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: JSON with Gson. */
package com.jaltano.basecompose.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
