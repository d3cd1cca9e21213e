/*
 * Turns a filled TagAliasBean into one push SDK call on the shared instance. handleAction first
 * splits alias requests from tag requests by isAliasAction, then picks the SDK method from the
 * action code, passing the caller's sequence number through unchanged. Alias requests accept set
 * and get, tag requests accept add, set and get, and any other code is only logged. A null bean,
 * or a tag request with null tags, is logged and dropped.
 */
package com.example.zhongqi;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/**
 * 把 JPushUtil 组好的 TagAliasBean 交给极光推送
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_GET = 5;

    public static int sequence = 1;
    private static TagAliasOperatorHelper instance;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null) {
            Log.w(TAG, "tagAliasBean was null");
            return;
        }
        if (tagAliasBean.isAliasAction) {
            switch (tagAliasBean.action) {
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                case ACTION_GET:
                    JPushInterface.getAlias(context, sequence);
                    break;
                default:
                    Log.w(TAG, "unsupported alias action:" + tagAliasBean.action);
                    break;
            }
            return;
        }
        // This check comes before the action switch, so even a tag GET, which sends no tags, needs
        // a non-null set.
        if (tagAliasBean.tags == null) {
            Log.w(TAG, "tags invalid or empty, nothing sent");
            return;
        }
        switch (tagAliasBean.action) {
            case ACTION_ADD:
                JPushInterface.addTags(context, sequence, tagAliasBean.tags);
                break;
            case ACTION_SET:
                JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                break;
            case ACTION_GET:
                JPushInterface.getAllTags(context, sequence);
                break;
            default:
                Log.w(TAG, "unsupported tag action:" + tagAliasBean.action);
                break;
        }
    }

    public static class TagAliasBean {
        int action;
        Set<String> tags;
        String alias;
        boolean isAliasAction;
    }
}
