/*
 * Application-wide setup run once per process: onCreate publishes the instance and context through
 * static fields, builds the shared HTTP client with 15-second connect and read timeouts, opens the
 * preference store, derives storage paths under the app's external files directory and creates
 * those folders, then starts Stetho and registers a network receiver. The receiver writes
 * networkAvailable back through getInstance, which is why the instance is published before
 * registration. onTerminate unregisters that same receiver.
 */
package com.obdavik.throwstore.mycommon;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.obdavik.throwstore.mycommon.Broad.NetworkStateChangedReceiver;
import com.facebook.stetho.Stetho;
import com.dothantech.common.AppEnv;

import config.PathConfig;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import network.HttpManager;

import util.PreferenceHelper;

public class BaseApplication extends Application {

    /**
     * Concurrent map so other components can share cached objects across threads without their own
     * locking.
     */
    public Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    public static BaseApplication instance;
    public static BaseApplication getInstance() {
        return instance;
    }

    public NetworkStateChangedReceiver networkReceiver;

    public Boolean networkFlag = false;
    /**
     * Set by NetworkStateChangedReceiver: true only after the host check reports success, false
     * when there is no active network or the check fails.
     */
    public boolean networkAvailable = false;
    public Object lock = new Object();

    public String version = "1.0.0";

    public static Context appContext;
    public static String prefName = "cbmrk_common.pref";
    public static PreferenceHelper prefs;

    /**
     * 注册监听网络变更广播
     */
    public final void registerNetworkReceiver() {
        // Listens for general connectivity changes plus Wi-Fi on/off and Wi-Fi connection changes;
        // the receiver is kept in a field so onTerminate can unregister the same object.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        networkReceiver = new NetworkStateChangedReceiver();
        this.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        instance = this;
        AppEnv.setContext(this);

        // init http client mannager
        HttpManager.createInstance(new OkHttpClient.Builder().
                connectTimeout(15000L, TimeUnit.MILLISECONDS).
                readTimeout(15000L, TimeUnit.MILLISECONDS).
                build());

        // init preference
        prefs = new PreferenceHelper(appContext, prefName);

        // init app dir
        String parentDir = this.getApplicationContext().getExternalFilesDir(null).toString();
        // Directory constants are appended without a separator, unlike dbPath below, so each must
        // supply its own leading separator to become a child of parentDir.
        PathConfig.appPath = parentDir + PathConfig.appDir;
        PathConfig.dataPath = parentDir + PathConfig.dataDir;
        PathConfig.workPath = parentDir + PathConfig.workDir;
        PathConfig.mediaPath = parentDir + PathConfig.mediaDir;
        PathConfig.dbPath = parentDir + File.separator + "depotx.db";

        // mkdirs also creates any missing parent directories, and the exists check leaves folders
        // that are already there untouched.
        File dir = null;
        dir = new File(PathConfig.dataPath);
        if (!dir.exists()) { // 创建目录
            dir.mkdirs();
        }

        dir = new File(PathConfig.mediaPath);
        if (!dir.exists()) { // 创建目录
            dir.mkdirs();
        }

        dir = new File(PathConfig.mediaPath + ".nomedia");
        if (!dir.exists()) { // 创建目录
            dir.mkdirs();
        }

        dir = new File(PathConfig.workPath);
        if (!dir.exists()) { // 创建目录
            dir.mkdirs();
        }

        //init stetoo
        Stetho.initializeWithDefaults(this);


        registerNetworkReceiver();

        StringBuffer param = new StringBuffer();
        param.append("appid=" + "----------");
        param.append(",");
        param.append("engine_mode=msc");
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        unregisterReceiver(networkReceiver);

        super.onTerminate();
    }
}
