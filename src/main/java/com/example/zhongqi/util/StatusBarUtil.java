/*
 * Lets the activity's content draw under the status bar, optionally with dark icons and a
 * transparent bar.
 */
package com.example.zhongqi.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * 内容延伸到状态栏下面
     *
     * @param transparent 状态栏透明
     * @param darkIcons   状态栏图标为深色
     */
    public static void setStatusBar(Activity activity, boolean transparent, boolean darkIcons) {
        Window window = activity.getWindow();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) {
            option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces the whole system UI visibility value, dropping flags set earlier.
        window.getDecorView().setSystemUiVisibility(option);
        if (transparent) {
            // A translucent flag overrides setStatusBarColor, and the colour is only drawn with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
