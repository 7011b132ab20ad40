/*
 * Runs an app self-update in the background. A start intent triggers an update query, and the
 * reply decides whether to broadcast that there is no update or to download the new package into
 * app storage. A finished download is broadcast with its file path and description. Timeouts on
 * the query are retried, and failed downloads are retried up to a fixed count. Each ending path
 * calls stopSelf, and onDestroy cancels any query still tagged with TAG.
 */
package com.altenor.mobile.mall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.altenor.mobile.mall.common.AppDebug;
import com.altenor.mobile.mall.download.AppLoader;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.ota.entity.OTAEntity;

import java.io.File;

/**
 * [background service]
 */
public class MallService extends Service {

    private static final String TAG = "MallService";

    /**
     * Startup broadcast
     */
    public static final String ACTION_START_SERVICE_UPDATE = "com.altenor.tv.mall.START_SERVICE_UPDATE";

    public static final String ACTION_START_SERVICE_APP = "com.altenor.tv.mall.START_SERVICE_APP";

    /**
     * Update check result
     */
    public static final String ACTION_APP_CHECK = "com.altenor.tv.mall.APP_NO_NEW";
    public static final String ACTTON_CHECK_VALUE = "APP_CHECK_VALUE";
    /**
     * These are the values of the ACTION_APP_CHECK broadcast: VALUE_NEW_VERSION when a download is
     * about to start, and VALUE_NO_NEW when the server answers 204.
     */
    public static final String VALUE_NO_NEW = "NO_NEW_VERSION";
    public static final String VALUE_NEW_VERSION = "NEW_VERSION";


    /**
     * App download successful action
     */
    public static final String ACTION_APP_DOWNLOADED = "com.altenor.tv.mall.APP_DOWNLOADED";
    /**
     * These are the extra keys on the ACTION_APP_DOWNLOADED broadcast: the absolute path of the
     * downloaded file and the description passed back by the loader.
     */
    public static final String INTENT_APP_EXTRA_DATA_PATH = "app_file_path";
    public static final String INTENT_APP_EXTRA_DATA_DESC = "app_file_desc";

    /**
     * File name
     */
    private static final String APK_NAME = "shop.apk";

    /**
     * Holds the last update reply, and the download-failure callback reads its URL, length, MD5
     * and description again on each retry.
     */
    private OTAEntity otaEntity;

    private Context mContext;

    /**
     * Server access
     */
    private BusinessRequest mBusinessRequest;

    private SofaRequest.SofaResponseListener<OTAEntity> otaListener;

    private AppLoader.AppLoaderDownloadingListener downloadingListener;

    /**
     * Counts failed downloads for this service instance. It starts at 0 and is only ever
     * incremented, so the limit covers all retries.
     */
    private int downloadingCount; // Retry times

    /**
     * Try download times.
     */
    private static final int DOWNLOADING_MAX_COUNT = 10;

    @Override
    public void onCreate() {
        super.onCreate();

        AppDebug.i(TAG, TAG + " created.");

        mContext = getApplicationContext();

        mBusinessRequest = BusinessRequest.getInstance();

        // Callbacks for the update query. downloadingListener is assigned further down, which
        // works because these run only after onCreate has returned.
        otaListener = new SofaRequest.SofaResponseListener<OTAEntity>() {
            @Override
            public void onResponse(OTAEntity response) {
                // success
                otaEntity = response;

                // The status is compared as a string. A 200 starts a download, a 204 means the app
                // is current, and any other value is logged before the service stops.
                if ("200".equals(otaEntity.getStatus())) {
                    // need update

                    // notify home refresh apps
                    Intent intent = new Intent(ACTION_APP_CHECK);
                    intent.putExtra(ACTION_APP_CHECK, VALUE_NEW_VERSION);
                    mContext.sendBroadcast(intent);


                    // Downloads to the fixed path from getApkPath, using the reply's URL, length,
                    // MD5 and description. The service keeps running until the download listener
                    // stops it.
                    AppLoader.getInstance().download(mContext, otaEntity.getUrl(), otaEntity.getLength(), otaEntity.getMd5(), getApkPath(), otaEntity.getDescription(), downloadingListener);
                } else if ("204".equals(otaEntity.getStatus())) {
                    //UpToDate
                    Intent intent = new Intent(ACTION_APP_CHECK);
                    intent.putExtra(ACTION_APP_CHECK, VALUE_NO_NEW);
                    mContext.sendBroadcast(intent);
                    stopSelf();
                } else {
                    AppDebug.e(TAG, "undefined status: " + otaEntity.getStatus());
                    stopSelf();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Each timeout sends a fresh query under the same tag, with no count kept, while
                // any other error stops the service.
                if (error instanceof TimeoutError) {
                    // Retry
                    mBusinessRequest.requestUpdate(otaListener).setTag(TAG);
                } else {
                    stopSelf();
                }
            }
        };


        downloadingListener = new AppLoader.AppLoaderDownloadingListener() {
            @Override
            public void onDownloadingStart(String url) {

            }

            @Override
            public void onDownloadingFailed(String url, String msg) {

                downloadingCount++;

                // With the limit of 10, failures one through nine each start another attempt and
                // the tenth stops the service, so at most ten downloads are tried.
                if (downloadingCount < DOWNLOADING_MAX_COUNT) {
                    AppLoader.getInstance().download(mContext, otaEntity.getUrl(), otaEntity.getLength(), otaEntity.getMd5(), getApkPath(), otaEntity.getDescription(), downloadingListener);

                } else {
                    stopSelf();
                }
            }

            @Override
            public void onDownloadingProgress(String url, long current, long total) {

            }

            @Override
            public void onDownloadingComplete(String url, File file, String desc) {

                // Other components learn of the finished package through this broadcast, which
                // carries the file's absolute path and the loader's description.
                Intent intent = new Intent(ACTION_APP_DOWNLOADED);
                intent.putExtra(INTENT_APP_EXTRA_DATA_PATH, file.getAbsolutePath());
                intent.putExtra(INTENT_APP_EXTRA_DATA_DESC, desc);
                mContext.sendBroadcast(intent);
                stopSelf();
            }
        };

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();

            // Both start actions issue the same query. Any other action, or a null intent, starts
            // nothing.
            if (ACTION_START_SERVICE_APP.equals(action)) {
                mBusinessRequest.requestUpdate(otaListener).setTag(TAG);
            } else if (ACTION_START_SERVICE_UPDATE.equals(action)) {
                mBusinessRequest.requestUpdate(otaListener).setTag(TAG);
            }
        }

        // With START_NOT_STICKY, if the system kills the service it is not recreated until another
        // start intent arrives.
        return Service.START_NOT_STICKY;
    }



    @Override
    public void onDestroy() {

        // Cancelling by tag stops Volley from delivering query callbacks to a destroyed service.
        mBusinessRequest.cancel(TAG);

        super.onDestroy();
        AppDebug.i(TAG, "service destroy.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * apk path
     */
    private String getApkPath() {
        // Points into the app's private files directory, and every download attempt targets this
        // same shop.apk file.
        return mContext.getFilesDir().getAbsolutePath() + "/" + APK_NAME;
    }


}
