/*
 * Prepares process-wide state once, before any screen runs: device facts, app version and saved
 * user data first, then the request queue, the image loader and the local database. Machine,
 * PackInfo and UserInfo return null from getInstance until their init has run, so the order of
 * these calls is what lets later steps and screens read them.
 */
package com.altenor.mobile.mall;

import android.app.Application;
import android.graphics.Bitmap;

import com.altenor.mobile.mall.common.Machine;
import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.BusinessRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import dao.DBHelper;

/**
 * 应用入口：在第一个界面发出请求之前准备好设备信息、版本信息、用户信息、网络请求队列、图片加载和本地数据库
 */
public class MallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Machine.init(this);
        PackInfo.init(this);
        UserInfo.init(this);
        // the request queue reads the user agent from Machine
        BusinessRequest.getInstance().init(this);
        initImageLoader();
        DBHelper.init(this);
    }

    /**
     * 图片缓存在内存和磁盘中，欢迎图片下次启动时从磁盘读取
     */
    private void initImageLoader() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
        // memory but drops transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below the UI thread. The
        // disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes, with files named by the MD5 of
        // their URL. LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // Other ImageLoader use in the app needs this configuration to be set first.
        ImageLoader.getInstance().init(config);
    }
}
