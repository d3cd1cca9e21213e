/*
 * Stand-in for JPush's JCommonService (the push SDK is not served): the plain Service that
 * the app's PushService extends so that the SDK can host its work in the app's process.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
