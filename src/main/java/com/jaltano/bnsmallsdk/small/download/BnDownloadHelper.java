package com.jaltano.bnsmallsdk.small.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.push.NotificationUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;

/**
 * Downloads an advertised app's APK into the given folder through BnVideoModel, which resumes a
 * partial file. Progress is read from the file's growing length, because BnVideoModel only reports
 * start and end. When done it offers the APK to the system installer; if the app is already
 * installed it is opened instead. Every listener event arrives on the main thread.
 */
public class BnDownloadHelper {
    /**
     * The FileProvider authority is this suffix after the host's package name; the manifest must
     * declare the provider with it.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".bnsmallsdk.fileprovider";
    private static final int PROGRESS_SPACE = 500;
    private final Context context;
    private final int downloadType;
    private final boolean notice;
    private final Bitmap icon;
    private final String appName;
    private final String packName;
    private final String url;
    private final String path;
    private final OnDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BnVideoModel bnVideoModel;
    private long fileSize;
    private int progress = -1;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (fileSize > 0 && bnVideoModel != null) {
                int percent = (int) Math.min(100, bnVideoModel.getFileStart(url) * 100 / fileSize);
                if (percent != progress) {
                    progress = percent;
                    listener.loading(percent);
                    // NotificationUtils shows "下载完成" for anything outside 1..99, so only those
                    // go out while running.
                    if (percent > 0 && percent < 100) {
                        sendNotice(percent + "%", percent, null);
                    }
                }
            }
            handler.postDelayed(this, PROGRESS_SPACE);
        }
    };

    private BnDownloadHelper(Builder builder) {
        this.context = builder.context;
        this.downloadType = builder.downloadType;
        this.notice = builder.notice;
        this.icon = builder.icon;
        this.appName = builder.appName;
        this.packName = builder.packName;
        this.url = builder.url;
        this.path = builder.path;
        this.listener = builder.onDownloadListener;
    }

    private void showLog(String msg) {
        SmallLog.show("BnDownloadHelper", msg);
    }

    /**
     * Runs on the main thread (it re-posts itself from any other), so the "already downloading"
     * check and BnVideoModel's registration of the call cannot interleave with another download.
     */
    public void download() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
            return;
        }
        if (openApp()) {
            return;
        }
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            showLog("download error, url or path is null");
            listener.fail(-1, UIManager.getText(BnR.string.bn_tips_cannot_find_filepath));
            return;
        }
        if (BnDownloadManager.getInstance().isDownloading(url)) {
            showLog("the url is download now " + url);
            listener.fail(0, UIManager.getText(BnR.string.bn_tips_app_download_now));
            return;
        }
        showLog("start download " + url + " to " + path);
        bnVideoModel = new BnVideoModel();
        bnVideoModel.downloadApk(url, path, new DownloadListener() {
            @Override
            public void start(final long total) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileSize = total;
                        listener.start(total);
                        handler.post(progressRunnable);
                    }
                });
            }

            @Override
            public void complete(final String filePath) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                        onComplete(filePath);
                    }
                });
            }

            @Override
            public void fail(final int code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                        listener.fail(code, msg);
                    }
                });
            }

            @Override
            public void loadfail(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                        listener.loadfail(msg);
                    }
                });
            }
        });
    }

    /**
     * Opens the advertised app when it is installed. close() follows openApp() so that callers
     * which lock further clicks while a download runs are released.
     */
    private boolean openApp() {
        if (context == null || TextUtils.isEmpty(packName)) {
            return false;
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packName);
            if (launch == null) {
                return false;
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            showLog("app is installed, open it " + packName);
            listener.openApp();
            listener.close();
            return true;
        } catch (Exception e) {
            showLog("open app error " + e.getMessage());
            return false;
        }
    }

    /**
     * BnVideoModel also removes the url, but from OkHttp's thread and possibly before it has
     * registered the call; removing it again here, after that registration, keeps the url free.
     */
    private void end() {
        handler.removeCallbacks(progressRunnable);
        BnDownloadManager.getInstance().removeDownload(url);
    }

    private void onComplete(String filePath) {
        showLog("download complete " + filePath);
        if (progress != 100) {
            progress = 100;
            listener.loading(100);
        }
        Intent install = null;
        try {
            install = getInstallIntent(new File(filePath));
        } catch (Exception e) {
            showLog("create install intent error " + e.getMessage());
        }
        PendingIntent pendingIntent = install == null ? null : PendingIntent.getActivity(context, 0, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        sendNotice("下载完成", 100, pendingIntent);
        listener.complete(filePath);
        // Type 0 is an app package: it goes to the installer.
        if (downloadType != 0) {
            return;
        }
        if (install == null) {
            listener.installError(filePath);
            return;
        }
        try {
            listener.startInstall();
            context.startActivity(install);
        } catch (Exception e) {
            showLog("start install error " + e.getMessage());
            listener.installError(filePath);
        }
    }

    /**
     * From Android 7 a file:// uri may not leave the app, so the APK is shared through the
     * FileProvider.
     */
    private Intent getInstallIntent(File file) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The notification is only a view of the progress, so a failure to post it never stops the
     * download.
     */
    private void sendNotice(String content, int percent, PendingIntent pendingIntent) {
        if (!notice) {
            return;
        }
        try {
            new NotificationUtils(context).sendNotificationProgress(appName, content, percent, pendingIntent, icon);
        } catch (Exception e) {
            showLog("send notification error " + e.getMessage());
        }
    }

    public static class Builder {
        private final Context context;
        private int downloadType;
        private boolean notice;
        private Bitmap icon;
        private String appName;
        private String packName;
        private String url;
        private String path;
        private OnDownloadListener onDownloadListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 0: an app package, offered to the installer when done.
         */
        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        /**
         * Shows the progress as a notification titled with appName, with the ad's icon as its
         * large icon when there is one.
         */
        public Builder setNotice(boolean notice, Bitmap icon, String appName) {
            this.notice = notice;
            this.icon = icon;
            this.appName = appName;
            return this;
        }

        /**
         * The advertised app's package: when it is installed it is opened instead of downloaded.
         */
        public Builder setPackName(String packName) {
            this.packName = packName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The folder the file is saved in; its name is the md5 of the url (BnVideoModel).
         */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener onDownloadListener) {
            this.onDownloadListener = onDownloadListener;
            return this;
        }

        public BnDownloadHelper build() {
            return new BnDownloadHelper(this);
        }
    }

    /**
     * Download events, all on the main thread. stop, startAgain and close belong to pausing,
     * resuming and ending a download; of those this helper only ends (close, after openApp).
     */
    public interface OnDownloadListener {
        void start(long fileSize);

        void loading(int progress);

        void stop();

        void installError(String path);

        void startInstall();

        void startAgain();

        void close();

        void complete(String path);

        void fail(int code, String msg);

        void loadfail(String msg);

        void openApp();
    }
}
