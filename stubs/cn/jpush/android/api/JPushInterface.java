/*
 * Stand-in for JPush's JPushInterface (the push SDK is not served by any registry).
 * It keeps this device's alias and tags for real, in the SharedPreferences file "jpush";
 * no push server is contacted.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).apply();
        if (debug) {
            Log.d(TAG, "init");
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Log.d(TAG, sequence + " setAlias " + alias);
    }

    /**
     * Only the log sees the stored alias here, while JPush reports alias and tag queries to the
     * app's JPushMessageReceiver callbacks, which this stub never calls.
     */
    public static void getAlias(Context context, int sequence) {
        Log.d(TAG, sequence + " getAlias " + prefs(context).getString("alias", null));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new LinkedHashSet<>(tags)).apply();
        Log.d(TAG, sequence + " setTags " + tags);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
        all.addAll(tags);
        setTags(context, sequence, all);
    }

    public static void getAllTags(Context context, int sequence) {
        Log.d(TAG, sequence + " getAllTags " + prefs(context).getStringSet("tags", null));
    }
}
