/*
 * Shrinks the activity's content view so it ends above the soft keyboard. assistActivity must be
 * called after setContentView, since it listens for global layouts on the first child of the
 * window's content frame. On each pass, if more than a quarter of the root view's height is
 * hidden, that child's height is set to the bottom of the visible frame, otherwise back to
 * MATCH_PARENT.
 */
package com.example.zhongqi.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 透明状态栏下 adjustResize 不生效：软键盘弹出时把内容高度改为可见高度
 */
public class AndroidBug5497Workaround {
    private View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Acting only on a change keeps the requestLayout below from re-triggering itself forever;
        // the field starts at 0, so the first layout always applies. Example: root 1920, visible
        // bottom 1100, hidden 820 is more than 480, so the height becomes 1100.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            // 键盘占去四分之一以上的高度时认为键盘弹出
            params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
