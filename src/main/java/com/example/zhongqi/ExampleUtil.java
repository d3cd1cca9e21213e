/*
 * Checks that a non-empty string uses only Chinese characters, ASCII letters, digits and the
 * listed symbols, as a push tag or alias.
 */
package com.example.zhongqi;

import java.util.regex.Pattern;

public class ExampleUtil {
    // 极光推送的 tag 与 alias：字母、数字、汉字以及 _!@#$&*+=.|
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        return TAG_ALIAS.matcher(s).matches();
    }
}
