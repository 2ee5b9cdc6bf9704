package com.jaltano.bnsmallsdk.small.download;

import java.util.HashMap;

import okhttp3.Call;

/**
 * The downloads now running, by url, so the same url is never fetched twice at once. Entries are
 * added and removed from the main thread and from OkHttp's threads, hence the locking.
 */
public class BnDownloadManager {
    private static volatile BnDownloadManager instance;
    private final HashMap<String, Call> downloads = new HashMap<>();

    public static BnDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BnDownloadManager.class) {
                if (instance == null) {
                    instance = new BnDownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void saveDownload(String url, Call call) {
        if (url != null) {
            downloads.put(url, call);
        }
    }

    public synchronized void removeDownload(String url) {
        downloads.remove(url);
    }

    public synchronized boolean isDownloading(String url) {
        return url != null && downloads.containsKey(url);
    }
}
