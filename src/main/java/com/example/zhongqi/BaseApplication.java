/*
 * Records, at process start, whether the app was relaunched soon after it last closed, then starts
 * crash reporting and push messaging. onCreate reads a "lastTime" timestamp from the "zq"
 * preferences, and the lifecycle callback rewrites that timestamp each time any activity is
 * destroyed. If the gap is 20 seconds or less, the static isKill flag is set true for other code
 * to read. The other lifecycle callbacks only log.
 */
package com.example.zhongqi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;

public class BaseApplication extends Application {
    private final static String TAG = "BaseApplication";

    /**
     * Set once per process in onCreate; true when the previous activity destruction was at most 20
     * seconds earlier.
     */
    public static boolean isKill;
    public long lastTime;
    public long currentTime;
    public SharedPreferences sp;
    /**
     * Holds the Application itself, so it lives as long as the process.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        sp = getSharedPreferences("zq", MODE_PRIVATE);
        currentTime = System.currentTimeMillis();
        // Defaults to 0 on first run, so the gap is huge and isKill ends up false.
        lastTime = sp.getLong("lastTime", 0);
        // Integer division truncates whole seconds; e.g. current 120000 ms and last 99500 ms give
        // 20500 ms, which becomes 20, so isKill is true.
        long diffTime = (currentTime - lastTime) / 1000;
        if (diffTime <= 20) {
            isKill = true;
        } else {
            isKill = false;
        }
        Log.d(TAG, "时间currentTime:" + currentTime);
        Log.d(TAG, "时间lastTime:" + lastTime);
        Log.d(TAG, "大于20s返回true,isKill:" + isKill);
        //初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        /***** 极光推送 *****/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getApplication() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can load before any other
        // app code touches them.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onTerminate();
    }

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity.getClass() == MainActivity.class) {
                Log.d(TAG, "MainActivityCreated.");
            } else if (activity.getClass() == LiveActivity.class) {
                Log.d(TAG, "LiveActivityCreated.");
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "onActivityStarted.");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "onActivityResumed.");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "onActivityPaused.");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "onActivityStopped.");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // commit() writes synchronously, so the timestamp is saved even if the process dies
            // right after the last activity goes away.
            sp.edit().putLong("lastTime", System.currentTimeMillis()).commit();
            Log.d(TAG, "onActivityDestroyed.");
        }
    };
}
