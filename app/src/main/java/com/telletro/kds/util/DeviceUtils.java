/*
 * Reads device identifiers from Android build and settings values to serve as a serial number, a
 * display name or a model description. getDeviceModel joins the manufacturer, model, release and
 * the result of getSerial. getSN and getSerial each pick their source by SDK level.
 */
package com.telletro.kds.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * 获取设备SN
     */
    public static String getSN() {
        String sn;
        try {
            // Above API 28 the Android ID setting is used instead of Build.getSerial; if either
            // read throws, the same key is read through Settings.System.
            if (Build.VERSION.SDK_INT > 28) {
                sn = Settings.Secure.getString(AppGlobals.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                sn = Build.getSerial();
            }
        } catch (Exception e) {
            sn = Settings.System.getString(AppGlobals.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sn;
    }

    public static String getDeviceName() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static String getDeviceModel() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example result: MANUFACTURER_MODEL_Android Version:RELEASE_SN:serial; if building it
            // throws, the same text without the SN part is returned.
            sb.append(Build.MANUFACTURER)
                    .append("_")
                    .append(Build.MODEL)
                    .append("_")
                    .append("Android Version:")
                    .append(Build.VERSION.RELEASE)
                    .append("_SN:")
                    .append(getSerial());
        } catch (Exception e) {
            sb = new StringBuilder();
            sb.append(Build.MANUFACTURER)
                    .append("_")
                    .append(Build.MODEL)
                    .append("_")
                    .append("Android Version:")
                    .append(Build.VERSION.RELEASE);
        }
        return sb.toString();
    }

    public static String getSerial() {

        String serial;
        String key = "ro.sunmi.serial";
        try {
            // SystemProperties is reached through reflection; its get is static, so the receiver
            // passed to invoke is ignored.
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // From API 30 the serial comes from a system property, and below that from
            // Build.getSerial. Any exception, such as a missing permission, yields an empty
            // string.
            if (Build.VERSION.SDK_INT >= 30) {
                serial = (String) (get.invoke(c, key));
            } else {
                serial = Build.getSerial();
            }
        } catch (Exception e) {
            return "";
        }
        return serial;
    }
}
