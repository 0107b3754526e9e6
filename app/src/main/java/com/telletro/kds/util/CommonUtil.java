/*
 * Returns str trimmed, or defaultContent when str is null (trimmed) or blank (as given); for
 * example "  a " gives "a".
 */
package com.telletro.kds.util;

import android.text.TextUtils;

public class CommonUtil {

    public static String checkNull(String str, String defaultContent) {
        String content;
        if (str == null) {
            content = defaultContent.trim();
        } else if (TextUtils.isEmpty(str.trim())) {
            content = defaultContent;
        } else {
            content = str.trim();
        }

        return content;
    }
}
