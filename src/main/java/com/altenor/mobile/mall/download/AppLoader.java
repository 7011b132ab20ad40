/*
 * Downloads a file over HttpURLConnection on a new thread for each call, streaming it to disk
 * while computing its MD5. Start, progress, completion and failure reach a listener through a
 * main-looper Handler. load does the blocking work and throws on a non-200 status, an I/O error or
 * an MD5 mismatch. download posts onDownloadingStart first; an Exception from load then becomes
 * onDownloadingFailed, and otherwise onDownloadingComplete follows. Callbacks are posted, so they
 * arrive on the main thread in the order they were posted, while the worker thread has already
 * moved on.
 */
package com.altenor.mobile.mall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 应用安装包下载
 * <p/>
 * Each download runs on its own thread; the listener is called on the main thread.
 */
public class AppLoader {

    private static AppLoader instance;

    /**
     * This Handler is bound to the main looper, so Runnables posted from the download thread run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AppLoader() {
    }

    /**
     * synchronized, so two threads calling at the same moment still get a single instance.
     */
    public static synchronized AppLoader getInstance() {
        if (instance == null) {
            instance = new AppLoader();
        }
        return instance;
    }

    /**
     * 下载文件到 savePath，并校验 md5
     *
     * @param url      下载地址
     * @param length   文件长度，不大于 0 时用服务器给出的长度
     * @param md5      文件的 md5（十六进制），为 null 时不校验
     * @param savePath 保存路径，已有的文件被覆盖
     * @param desc     说明，下载完成时原样交回
     */
    public void download(Context context, final String url, final long length, final String md5,
                         final String savePath, final String desc, final AppLoaderDownloadingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadingStart(url);
                    }
                });
                try {
                    final File file = load(url, length, md5, new File(savePath), listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadingComplete(url, file, desc);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadingFailed(url, e.getMessage());
                        }
                    });
                }
            }
        }, "AppLoader").start();
    }

    private File load(final String url, long length, String md5, File file,
                      final AppLoaderDownloadingListener listener) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // There are 15 seconds for connecting and 15 for each wait on a read. A stalled transfer
        // throws a timeout that ends in onDownloadingFailed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request. Any status but 200 fails, with a message such as
            // "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // A positive caller length wins. Otherwise the Content-Length header is used, which is
            // -1 when the server sends none. For example, length 0 with a header of 1048576 gives
            // a total of 1048576.
            final long total = length > 0 ? length : connection.getContentLength();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int count;
                // Each chunk goes to the file and to the digest together, so the MD5 covers
                // exactly the bytes written.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    digest.update(buffer, 0, count);
                    current += count;
                    // The count is copied into a final local because the posted Runnable captures
                    // it. There is one post per read of up to 8192 bytes, so 1 MB (1048576 bytes)
                    // gives at least 128 progress callbacks.
                    final long loaded = current;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadingProgress(url, loaded, total);
                        }
                    });
                }
            } finally {
                // The streams are closed before the MD5 check, so the file is complete and can be
                // deleted if the check fails.
                out.close();
                in.close();
            }
            // toHex gives lowercase, and the comparison ignores case, so an uppercase md5 argument
            // matches too. On a mismatch the whole written file is removed.
            if (md5 != null && !md5.equalsIgnoreCase(toHex(digest.digest()))) {
                file.delete();
                throw new IOException("md5 mismatch");
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps a negative byte into 0..255, so (byte) -16 becomes 240 and prints
            // "f0". The 16 bytes of an MD5 give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * 下载过程监听，在主线程回调
     */
    public interface AppLoaderDownloadingListener {
        void onDownloadingStart(String url);

        void onDownloadingFailed(String url, String msg);

        /**
         * total is -1 when neither the caller nor the server supplied a length.
         */
        void onDownloadingProgress(String url, long current, long total);

        void onDownloadingComplete(String url, File file, String desc);
    }
}
