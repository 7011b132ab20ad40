/*
 * Process-wide singleton that downloads an install package into a save directory. The actual work
 * is handed to the download package's AppLoader, and its four callbacks are forwarded to this
 * class's listener. init must run before load, because load reads the application context and the
 * directory that init stores. The target file is named after the URL's last path segment.
 */
package com.altenor.mobile.mall.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 下载其他应用的安装包，下载由 download.AppLoader 完成
 */
public class AppLoader {

    /**
     * Created lazily inside getInstance.
     */
    private static AppLoader instance;

    /**
     * The application context is kept, so a singleton that lives as long as the process does not
     * hold on to an Activity.
     */
    private Context mContext;

    /** 保存目录 */
    private File mSaveDir;

    private AppLoader() {
    }

    /**
     * Synchronized so that two threads calling this for the first time at once both get the same
     * instance.
     */
    public static synchronized AppLoader getInstance() {
        if (instance == null) {
            instance = new AppLoader();
        }
        return instance;
    }

    /**
     * @param saveDir 保存目录，为 null 时用应用的文件目录
     */
    public void init(Context context, String saveDir) {
        mContext = context.getApplicationContext();
        // Calling init again replaces both the context and the directory for later loads.
        mSaveDir = saveDir != null ? new File(saveDir) : mContext.getFilesDir();
    }

    /**
     * 下载 url 的文件到保存目录，文件名取 url 的最后一段
     */
    public void load(String url, final AppLoaderListener listener) {
        // A URL whose path ends in "/files/shop.apk" gives "shop.apk". A URL with no path segment
        // gives null, and the file is then named "app.apk".
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(mSaveDir, name != null ? name : "app.apk");
        // The download writes to the file's absolute path. Each callback below passes its url and
        // values straight through to the listener.
        com.altenor.mobile.mall.download.AppLoader.getInstance().download(mContext, url, 0, null,
                file.getAbsolutePath(), null,
                new com.altenor.mobile.mall.download.AppLoader.AppLoaderDownloadingListener() {
                    @Override
                    public void onDownloadingStart(String url) {
                        listener.onLoadingStart(url);
                    }

                    @Override
                    public void onDownloadingFailed(String url, String msg) {
                        listener.onLoadingFailed(url, msg);
                    }

                    @Override
                    public void onDownloadingProgress(String url, long current, long total) {
                        listener.onLoadingProgress(url, current, total);
                    }

                    @Override
                    public void onDownloadingComplete(String url, File file, String desc) {
                        // The downloaded file is wrapped in AppInfo before being handed on.
                        listener.onLoadingComplete(url, new AppInfo(file));
                    }
                });
    }

    /**
     * 下载完成的安装包
     */
    public static class AppInfo {
        public final File file;

        public AppInfo(File file) {
            this.file = file;
        }
    }

    /**
     * 下载监听，在主线程回调
     */
    public interface AppLoaderListener {
        void onLoadingStart(String url);

        void onLoadingFailed(String url, String reason);

        void onLoadingCancel(String url);

        /**
         * Receives the downloader's current and total byte counts unchanged.
         */
        void onLoadingProgress(String url, long loaded, long total);

        void onLoadingComplete(String url, AppInfo appInfo);
    }
}
