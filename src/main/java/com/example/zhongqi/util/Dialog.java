/*
 * Keeps at most one loading dialog: showLoading dismisses the previous one before showing a new
 * one with the given tip.
 */
package com.example.zhongqi.util;

import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class Dialog {
    private static LoadingDialog loadingDialog;

    public static void showLoading(Context context, String tip) {
        dissmiss();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.getTipTextView().setText(tip);
        loadingDialog.show();
    }

    public static void dissmiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when not showing, so no old dialog or its context is kept.
        loadingDialog = null;
    }
}
