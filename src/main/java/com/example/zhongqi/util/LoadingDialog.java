/*
 * Loading dialog with the dialog_loading layout, whose single tip text view callers fill through
 * getTipTextView.
 */
package com.example.zhongqi.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.zhongqi.R;

/**
 * 加载中的对话框，只有一行提示文字
 */
public class LoadingDialog extends Dialog {
    private TextView tipTextView;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Only outside touches are ignored; the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        tipTextView = findViewById(R.id.tipTextView);
    }

    public TextView getTipTextView() {
        return tipTextView;
    }
}
