/*
 * Shows short toasts through one shared Toast created on first use; later calls reuse it by
 * setting new text before showing it.
 */
package com.telletro.kds.util;

import android.widget.Toast;

import com.telletro.kds.app.MyApplication;

public class ToastUtil {

    private static Toast toast = null;

    public static void showToast(CharSequence text) {
        if (null == toast) {
            toast = Toast.makeText(MyApplication.context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToast(int resId) {
        showToast(MyApplication.context.getResources().getText(resId));
    }
}
