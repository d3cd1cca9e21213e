/*
 * Wraps push tag and alias requests. Each public helper forwards to setTagAlias with a type and an
 * action string. setTagAlias maps these to TagAliasOperatorHelper action codes, bumps the helper's
 * shared static sequence and fills a TagAliasBean. It then passes the bean to the helper
 * singleton. Tag input is a comma-separated string parsed into an ordered set.
 */
package com.example.zhongqi;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushUtil {
    private Context applicationContext;

    public JPushUtil(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    static String TAG = "TAG_ALIAS";

    public void setTags(String tags) {
        this.setTagAlias(tags, "tag", "SET");
    }

    public void addTags(String tags) {
        this.setTagAlias(tags, "tag", "ADD");
    }

    public void getTag(String tags) {
        this.setTagAlias(tags, "tag", "GET");
    }

    public void setAlias(String alias) {
        this.setTagAlias(alias, "alias", "SET");
    }

    public void addAlias(String alias) {
        this.setTagAlias(alias, "alias", "ADD");
    }

    /**
     * The first parameter carries either the comma-separated tags or the alias, depending on
     * tagAliasType.
     */
    public void setTagAlias(String alias, String tagAliasType, String tagAliasAction) {
        // Any type other than "alias" leaves this false, so the input is parsed as tags.
        boolean isAliasAction = false;
        int action = -1;
        if (tagAliasType.equals("tag")) {
            switch (tagAliasAction) {
                case "ADD":
                    action = TagAliasOperatorHelper.ACTION_ADD;
                    break;
                case "SET":
                    action = TagAliasOperatorHelper.ACTION_SET;
                    break;
                case "GET":
                    action = TagAliasOperatorHelper.ACTION_GET;
                    break;
                default:
                    action = -1;
                    break;
            }
        }
        // For aliases only SET and GET map to codes; any other action, ADD included, leaves action
        // at -1.
        if (tagAliasType.equals("alias")) {
            isAliasAction = true;
            switch (tagAliasAction) {
                case "SET":
                    action = TagAliasOperatorHelper.ACTION_SET;
                    break;
                case "GET":
                    action = TagAliasOperatorHelper.ACTION_GET;
                    break;
                default:
                    action = -1;
                    break;
            }
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        // Increments before the value is passed on, so each request in the process gets a new
        // number shared across all instances.
        TagAliasOperatorHelper.sequence++;
        if (isAliasAction) {
            tagAliasBean.alias = alias;
        } else {
            tagAliasBean.tags = getInPutTags(alias);
        }
        tagAliasBean.isAliasAction = isAliasAction;
        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * Returns null if any item fails validation or nothing is left. Duplicates collapse and
     * first-seen order is kept, e.g. "a,b,a" gives {a, b}.
     */
    private Set<String> getInPutTags(String tags) {
        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                return null;
            }
            tagSet.add(sTagItme);
        }
        // Happens when split yields no items, e.g. "," gives an empty array, because trailing
        // empty strings are dropped.
        if (tagSet.isEmpty()) {
            return null;
        }
        return tagSet;

    }

}
