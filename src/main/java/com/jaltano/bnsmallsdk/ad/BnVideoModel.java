/*
 * Downloads a remote file into a local directory, naming it by the MD5 of its URL, and resumes
 * from whatever is already on disk; a separate static helper fetches and decodes an image.
 * downloadApk stores url, path and listener, works out a resume offset with getFileStart, and
 * hands an OkHttp callback to BnHttpHelper. That callback writes the response body into the file
 * at the offset and reports start, complete or fail to the listener. The call is registered with
 * BnDownloadManager under its URL and removed there once the transfer ends. stop cancels the call
 * and closes the stream fields the callback is writing through. restartDownload replays the last
 * downloadApk arguments.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BnVideoModel extends BaseModel {
    private Call call;
    private DownloadListener downloadListener;
    private String path;
    private String url;
    public void downloadApk(final String url, String path, final DownloadListener downloadListener) {
        this.url = url;
        this.path = path;
        this.downloadListener = downloadListener;

        // A one-element array stands in for a local variable, because the anonymous callback must
        // reset the offset and captured locals must be effectively final.
        long[] startPoint = new long[]{0};
        startPoint[0] = getFileStart(url);
        // Backing up one byte makes the request overlap the data already saved, so the last stored
        // byte is fetched and written again. For example, with 5000 bytes on disk the offset
        // becomes 4999, the range starts at byte 4999, and the write seeks to 4999.
        if(startPoint[0]>0){
            startPoint[0] = startPoint[0]-1;
        }
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        // The Call is kept in a field so stop can cancel it from outside the callback.
        call = httpHelper.download(url, downloadListener, startPoint[0], new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloadListener.fail(-1,e.getMessage());
                BnDownloadManager.getInstance().removeDownload(url);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Context context = BnSmallManager.getInstance().getContext();
                // An error page is no part of the file.
                if (!response.isSuccessful()) {
                    downloadListener.fail(-1, response.code() + " " + response.message());
                    response.close();
                    BnDownloadManager.getInstance().removeDownload(url);
                    return;
                }
                // A server that ignores the range sends the whole file (200), which is written from
                // the start.
                if (response.code() != 206) {
                    // Keeping the old offset here would place a full-file body after the existing
                    // bytes.
                    startPoint[0] = 0;
                }
                // This is the length of this response only, not of the whole file.
                long contentLength = response.body().contentLength();
                // An empty body is taken to mean nothing is left to fetch, so the file already on
                // disk is reported as complete.
                if (contentLength == 0) {
                    if(getFile(url)!=null) {
                        downloadListener.complete(String.valueOf(getFile(url).getAbsoluteFile()));
                    }else{
                        downloadListener.fail(-1,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_find_filepath)));
                    }
                    response.close();
                    BnDownloadManager.getInstance().removeDownload(url);
                    return;
                }
                // The total passed to start is the remaining bytes plus the offset. For example,
                // 1001 bytes remaining after an offset of 4999 reports 6000.
                downloadListener.start(contentLength+startPoint[0]);

                is = null;
                randomAccessFile = null;
                bis = null;
                // The body is copied in 2048-byte chunks.
                byte[] buff = new byte[1024*2];
                try{
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);

                    File file = getFile(url);
                    if(file==null){
                        downloadListener.fail(-1,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_find_filepath)));
                        BnDownloadManager.getInstance().removeDownload(url);
                        return;
                    }

                    // Mode "rwd" writes the file content through to storage on each write, so the
                    // bytes on disk match what has been received if the transfer is cut off. The
                    // next getFileStart then resumes from that length.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.seek(startPoint[0]);
                    int len;
                    // read returns -1 only at the end of the stream. Cancelling through stop
                    // closes the streams, which ends this loop with an exception.
                    while ((len = bis.read(buff)) != -1) {
                        randomAccessFile.write(buff, 0, len);
                    }
                    downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                } catch ( Exception e) {
                    e.printStackTrace();
                    // Write and stream errors go to loadfail rather than fail, so the listener can
                    // tell them apart from HTTP and setup failures.
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing the registration in finally covers success, the exception path and
                    // the early return inside the try.
                    BnDownloadManager.getInstance().removeDownload(url);
                }
            }
        });
        // Registration happens after the request has been handed off, so the callback could in
        // principle run its removeDownload before this save.
        BnDownloadManager.getInstance().saveDownload(url,call);
    }

    /**
     * Needs no instance state. The callback receives either CODE_SUCCESS with a decoded Bitmap or
     * CODE_ERROR with null.
     */
    public static void downloadPic(String picUrl, final OnDownloadPicCallback onDownloadPicCallback) {
        // With no callback there is nobody to report to, so no request is made.
        if (onDownloadPicCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(picUrl)) {
            onDownloadPicCallback.result(Constant.CODE_ERROR, null);
            return;
        }

        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        // OkHttp's enqueue runs the callback off the calling thread, so the result arrives on a
        // background thread.
        httpHelper.httpget(picUrl, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadPicCallback.result(Constant.CODE_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an exact 200 is accepted, so a 204 or a 206 counts as an error.
                if (response.code() != 200) {
                    response.close();
                    onDownloadPicCallback.result(Constant.CODE_ERROR, null);
                    return;
                }

                // A missing body counts as length 0 and is rejected before byteStream is reached.
                long contentLength = response.body() == null ? 0 : response.body().contentLength();
                if (contentLength == 0) {
                    response.close();
                    onDownloadPicCallback.result(Constant.CODE_ERROR, null);
                    return;
                }

                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    // decodeStream returns null for data it cannot decode, which is reported as
                    // CODE_ERROR.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        onDownloadPicCallback.result(Constant.CODE_SUCCESS, bitmap);
                    } else {
                        onDownloadPicCallback.result(Constant.CODE_ERROR, null);
                    }
                } catch (Exception e) {
                    onDownloadPicCallback.result(Constant.CODE_ERROR, null);
                    SmallLog.show("BnVideoModel", "load pic error " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        });
    }

    /**
     * Works only after downloadApk has set url, path and downloadListener. The resume offset is
     * recomputed from the current file size.
     */
    public void restartDownload() {
        downloadApk(url, path, downloadListener);
    }

    /**
     * These are fields rather than locals so that stop can close the streams the download callback
     * is using.
     */
    InputStream is = null;
    RandomAccessFile randomAccessFile = null;
    BufferedInputStream bis = null;

    public void stop() {
        try {
            SmallLog.show("BnVideoModel", "download close");
            // Setting call to null after cancelling means a later stop does not cancel it again.
            if (call!=null && (!call.isCanceled())) {
                call.cancel();
                call = null;
            }
            if (is != null) {
                is.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }catch (Exception e){
            SmallLog.show("BnVideoModel", "download close error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取文件
     */
    private File getFile(String url) {
        // The directory comes from the path given to downloadApk and is created if it is missing.
        String dirPath = path;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hashing the URL gives each URL its own stable file name, so a repeat download of the
        // same URL resumes into the same file.
        String md5 = HashUtils.md5(url);
        return new File(dirPath, md5);
    }

    /**
     * 获取开始点
     */
    public long getFileStart(String url){
        try {
            String md5 = HashUtils.md5(url);
            // This must name the same file as getFile, which uses the same directory and MD5 name,
            // or resuming would measure the wrong file.
            String appPath = path + "/" + md5;
            File appFile = new File(appPath);
            if (!appFile.exists()) {
                return 0;
            }
            // The saved byte count becomes the resume offset. A missing file, or any exception,
            // gives 0, so the download starts from scratch.
            return appFile.length();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
