/*
 * Sets up process-wide state when the app starts: it publishes itself through a static accessor,
 * records the package version, initialises the Baidu map SDK and configures the shared
 * ImageLoader. SPUtil and BaseDBHelper reach the Context through getApplication, so they only work
 * after onCreate has run.
 */
package com.evvetra.cloudorder.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.mapapi.SDKInitializer;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用入口：版本信息与各组件的初始化
 */
public class BaseApplication extends Application {

    private static BaseApplication application;
    public static int version;
    public static String versionName = "";

    /**
     * Returns null until onCreate has assigned the field.
     */
    public static Context getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // If the package lookup fails, version and versionName keep their initial values and
        // startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
        }
        SDKInitializer.initialize(this);
        // Every image URI given to ImageLoader is first passed through HttpSetting.server, so the
        // URI actually fetched is whatever that method returns for it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    public InputStream getStream(String imageUri, Object extra) throws IOException {
                        return super.getStream(HttpSetting.server(imageUri), extra);
                    }
                }).build());
    }
}
