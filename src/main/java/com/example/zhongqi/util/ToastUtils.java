/*
 * Shows a short toast through the application context from BaseApplication, so no activity is
 * needed.
 */
package com.example.zhongqi.util;

import android.widget.Toast;

import com.example.zhongqi.BaseApplication;

public class ToastUtils {
    public static void showShortToast(String msg) {
        Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
