/**
 * Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: GET
 * requests over OkHttp with the builder's retry count and timeout, and downloads with its timeout
 * and no retry.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BnHttpHelper {

    /** Envelope keys of every server answer: {"code": int, "msg": string, "data": any}. */
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";
    /**
     * When set (e.g. http://127.0.0.1:43125), every url goes to this scheme and host[:port],
     * keeping its path and query, so a run never reaches the hosts the code names.
     */
    public static final String SERVER_PROPERTY = "bn.server";

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final OkHttpClient client;
    private final int retries;
    private final int sdkType;

    private BnHttpHelper(Builder builder) {
        client = BASE_CLIENT.newBuilder()
                .connectTimeout(builder.time, TimeUnit.SECONDS)
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .writeTimeout(builder.time, TimeUnit.SECONDS)
                .build();
        retries = builder.retry ? builder.retries : 0;
        sdkType = builder.sdkType;
    }

    /** The url with bn.server's scheme and host, or null when either cannot be parsed. */
    static HttpUrl redirect(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (httpUrl == null || server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl target = HttpUrl.parse(server);
        if (target == null) {
            return null;
        }
        return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    private static HttpUrl withParams(HttpUrl url, Map<?, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            builder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    private Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).header("X-Sdk-Type", String.valueOf(sdkType));
    }

    /**
     * Sends a GET with params as its query and answers on the main looper; an IO failure is
     * retried up to the builder's retry count.
     */
    public <T> void doGet(final String url, Map<String, Object> params, final BnHttpCallBack<T> callBack) {
        HttpUrl httpUrl = redirect(url);
        if (httpUrl == null) {
            post(callBack, false, null, -1, "bad url: " + url);
            return;
        }
        client.newCall(request(withParams(httpUrl, params)).build()).enqueue(new Callback() {
            private int attempts = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (attempts++ < retries) {
                    call.clone().enqueue(this);
                    return;
                }
                post(callBack, false, null, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                if (response.code() != 200) {
                    post(callBack, false, null, response.code(), body.isEmpty() ? response.message() : body);
                    return;
                }
                try {
                    JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
                    int code = envelope.get(KEY_CODE).getAsInt();
                    JsonElement msg = envelope.get(KEY_MSG);
                    T data = parse(envelope.get(KEY_DATA), callBack);
                    post(callBack, true, data, code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                } catch (RuntimeException e) {
                    post(callBack, false, null, 200, body);
                }
            }
        });
    }

    /** String gets the raw JSON text of data (or the string itself); other types go through Gson. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(JsonElement data, BnHttpCallBack<T> callBack) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (callBack.type == String.class) {
            boolean text = data.isJsonPrimitive() && data.getAsJsonPrimitive().isString();
            return (T) (text ? data.getAsString() : data.toString());
        }
        return GSON.fromJson(data, callBack.type);
    }

    private static <T> void post(final BnHttpCallBack<T> callBack, final boolean success, final T data,
                                 final int code, final String msg) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(data, code, msg);
                } else {
                    callBack.onError(data, code, msg);
                }
            }
        });
    }

    /**
     * Enqueues a GET of url with callback (answered on an OkHttp thread); startPoint > 0 asks for
     * the rest of the file from that byte.
     */
    public Call download(String url, DownloadListener listener, long startPoint, Callback callback) {
        HttpUrl httpUrl = redirect(url);
        if (httpUrl == null) {
            if (listener != null) {
                listener.fail(-1, "bad url: " + url);
            }
            return null;
        }
        Request.Builder builder = request(httpUrl);
        if (startPoint > 0) {
            builder.header("Range", "bytes=" + startPoint + "-");
        }
        Call call = client.newCall(builder.build());
        call.enqueue(callback);
        return call;
    }

    /** A GET call, not yet enqueued; a Map params becomes the query. */
    public Call httpget(String url, Object params) {
        HttpUrl httpUrl = redirect(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        if (params instanceof Map) {
            httpUrl = withParams(httpUrl, (Map<?, ?>) params);
        }
        return client.newCall(request(httpUrl).build());
    }

    public static class Builder {
        private int retries = 0;
        private boolean retry = false;
        private long time = 30;
        private int sdkType = 0;

        /** Sent as the X-Sdk-Type header, so the server can tell the builds apart. */
        public Builder setSdkType(int sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        /** An IO failure is tried again up to retries times when retry is true. */
        public Builder setRequestTime(int retries, boolean retry) {
            this.retries = retries;
            this.retry = retry;
            return this;
        }

        /** Connect, read and write timeout in seconds. */
        public Builder setTime(long timeoutSeconds) {
            this.time = timeoutSeconds;
            return this;
        }

        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }
}
