/*
 * Tracks app-wide state: how many activities are started, to decide foreground or background, the
 * current activity through a weak reference, whether the screen is on, and a cached NetworkInfo.
 * postInitApplication must run first; it stores the context, starts log reporting from saved shop
 * info, loads native libraries and registers this object for activity lifecycle callbacks. On its
 * first call after that, ensureReady registers connectivity and screen broadcast receivers and
 * runs the initOthers hook; later calls only record the activity. Most network queries read the
 * cache, which receivers, lazy fetches and a forced refresh on return to the foreground keep
 * current, while isNetworkOnline queries the system every time. Subclasses extend it through
 * getNativeLibs, onNetworkChanged and initOthers.
 */
package com.telletro.kds.global.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrivex.clientlib.entity.MerchantInfoBean;
import com.evrivex.clientlib.util.GsonUtil;
import com.telletro.kds.global.setting.Settings;
import com.telletro.kds.util.log.LocalLog;
import com.telletro.kds.util.log.LogReportHelper;
import com.telletro.log.LogReport;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameContext implements Application.ActivityLifecycleCallbacks {
    String TAG = "FramgeContext";
    /**
     * Counts activities started and not yet stopped; 0 means background, and the moves from 0 to 1
     * and from 1 to 0 fire the listener callbacks.
     */
    private int refs;
    private long startTime = 0;
    private volatile boolean applicationInitialized = false;
    private volatile Context applicationContext;
    /**
     * Held weakly so a finished activity can be collected; getContext falls back to the
     * application context once it is gone.
     */
    private volatile WeakReference<Activity> activity;
    private Application applicationInstance;
    public volatile boolean screenOn = false;
    /**
     * Cached result of getActiveNetworkInfo; null means there is no active network or the lookup
     * failed.
     */
    private volatile NetworkInfo currentNetworkInfo;
    private long lastNetworkCheckTypeTime;
    private int lastKnownNetworkType = -1;
    private boolean nativeLoaded = false;

    /**
     * Must precede ensureReady, which only records the activity while applicationContext is still
     * null. Log reporting starts here, before native libraries load.
     */
    public void postInitApplication(Application app) {
        this.applicationInstance = app;
        this.applicationContext = app.getApplicationContext();
        logStartInfo();
        initNativeLibs();
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Subclasses return the names to pass to System.loadLibrary; the base list is empty, so
     * nothing is loaded.
     */
    protected String[] getNativeLibs() {
        return new String[]{};
    }

    /**
     * Called from both postInitApplication and ensureReady; the flag turns the second call into a
     * no-op.
     */
    private void initNativeLibs() {
        if (nativeLoaded) {
            return;
        }
        String[] nativeLibs = getNativeLibs();
        // Each failure, UnsatisfiedLinkError included, is logged and the loop moves on to the next
        // name.
        for (int i = 0; i < nativeLibs.length; i++) {
            try {
                System.loadLibrary(nativeLibs[i]);
            } catch (Exception e) {
                LocalLog.e(TAG, "loadLibrary", e);
            } catch (UnsatisfiedLinkError e) {
                LocalLog.e(TAG, "loadLibrary", new Exception(e));
            }
        }

        // Set even when some libraries failed, so failed loads are not retried.
        nativeLoaded = true;
    }

    /**
     * Every call replaces the held activity; the setup below runs once, on the first call made
     * after postInitApplication.
     */
    public void ensureReady(Activity activity) {
        this.activity = new WeakReference<>(activity);
        if (!applicationInitialized && applicationContext != null) {
            // Set before any registration, so a repeat call cannot register the receivers again
            // even if one of them throws.
            applicationInitialized = true;

            initNativeLibs();

            try {
                connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // A failed lookup leaves the cache null, which the query methods treat
                            // as no known network.
                            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (Throwable ignore) {
                            currentNetworkInfo = null;
                        }

                        // The subclass hook runs before the change is reported.
                        onNetworkChanged();

                        LogReportHelper.reportNetworkChange(currentNetworkInfo);
                    }
                };
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                applicationContext.registerReceiver(networkStateReceiver, filter);
            } catch (Exception e) {
                LocalLog.e(TAG, "", e);
            }

            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                BroadcastReceiver mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only these two actions are registered; any other action leaves screenOn
                        // unchanged.
                        if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                            LogReportHelper.reportScreenOff();
                            screenOn = false;
                        } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                            LogReportHelper.reportScreenOn();
                            screenOn = true;
                        }
                    }
                };
                applicationContext.registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                LocalLog.e(TAG, "", e);
            }

            try {
                PowerManager powerManager = ((PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE));
                // Seeds screenOn with the current state, because the receiver only reports changes
                // that come later.
                screenOn = powerManager.isInteractive();
                LocalLog.d(TAG, "screen on = " + screenOn);
            } catch (Exception e) {
                LocalLog.e(TAG, "", e);
            }

            initOthers();
        }//if not inited
    }

    private void logStartInfo() {
        SharedPreferences preferences = Settings.sharedPreferences(applicationContext);
        String shopInfoStr = preferences.getString("shop_info", "");
        MerchantInfoBean merchantInfoBean = null;
        // The saved shop info is JSON; when it is missing or fails to parse, the shop id and name
        // are sent to log reporting as empty strings.
        if (!TextUtils.isEmpty(shopInfoStr)) {
            try {
                merchantInfoBean = GsonUtil.fromJson(shopInfoStr, MerchantInfoBean.class);
            } catch (Throwable e) {
                merchantInfoBean = null;
            }
        }
        // A system property can override the base URL; otherwise the built-in default is used.
        LogReport.init(applicationContext, System.getProperty("kds.log.baseUrl", "https://prod.api.example/")
                , (merchantInfoBean == null) ? "" : merchantInfoBean.getShopId()
                , (merchantInfoBean == null) ? "" : merchantInfoBean.getShopName()
                , "sys_kds"
                , false, 2);
    }

    /**
     * Returns the live activity when one is held, else the application context, which is null
     * before postInitApplication.
     */
    public Context getContext() {
        // Copied to a local so the check and the return read the same reference even if another
        // thread replaces the field.
        WeakReference<Activity> activityRef = activity;
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }

        return applicationContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Read before the increment, so it is true exactly when this start brings the app back
        // from zero started activities.
        boolean lastBackState = isBackground();
        refs++;
        if (refs == 1) {
            // A return within 200 ms of going to the background counts as never having left, so
            // wasInBackground is cleared. For example, a stop at 1000 ms and a start at 1150 ms
            // elapsed gives 150 < 200.
            if (SystemClock.elapsedRealtime() - enterBackgroundTime < 200) {
                wasInBackground = false;
            }
            LocalLog.d(TAG, "switch to foreground");
            // The list iterates over a snapshot, so listeners may add or remove themselves inside
            // a callback, and one listener that throws does not stop the rest.
            Iterator<Listener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().onBecameForeground();
                } catch (Exception e) {
                    LocalLog.e(TAG, "", e);
                }
            }
        }
        if (lastBackState) {
            // Forces a fresh network lookup, since the cache may have gone stale while the app was
            // in the background.
            ensureCurrentNetworkGet(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    protected boolean isStandaloneBuild() {
        return true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refs--;
        if (refs == 0) {
            // Stamps the moment of leaving the foreground for the 200 ms checks in
            // onActivityStarted and isWasInBackground.
            enterBackgroundTime = SystemClock.elapsedRealtime();
            wasInBackground = true;
            LocalLog.d(TAG, "switch to background");
            Iterator<Listener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().onBecameBackground();
                } catch (Exception e) {
                    LocalLog.e(TAG, "", e);
                }
            }
        }
    }

    public boolean isForeground() {
        return refs > 0;
    }

    public boolean isBackground() {
        return refs == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Notified only on the transitions between zero and one started activities, not on each
     * activity start or stop.
     */
    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the one held, so destroying an
        // older activity does not drop a newer one.
        WeakReference<Activity> activityRef = this.activity;
        if (activityRef != null && activity == activityRef.get()) {
            this.activity = null;
        }
    }

    private boolean wasInBackground = true;

    private long enterBackgroundTime = 0;

    /**
     * With wasCheckTime true, a flag set less than 200 ms ago is cleared and false is returned.
     * Otherwise the flag stays true until a quick return or resetBackgroundVar clears it.
     */
    public boolean isWasInBackground(boolean wasCheckTime) {
        if (wasCheckTime && SystemClock.elapsedRealtime() - enterBackgroundTime < 200) {
            wasInBackground = false;
        }
        return wasInBackground;
    }

    public void resetBackgroundVar() {
        wasInBackground = false;
    }

    private ConnectivityManager connectivityManager;
    private volatile ConnectivityManager.NetworkCallback networkCallback;
    private long lastNetworkCheck = -1;

    private void ensureCurrentNetworkGet() {
        long time = System.currentTimeMillis();
        ensureCurrentNetworkGet((time - lastNetworkCheck) > 5000);//每隔5秒检查一次
        lastNetworkCheck = time;
    }

    /**
     * Without force, a cached value is kept as it is; with force, or when the cache is null, the
     * active network is queried again.
     */
    private void ensureCurrentNetworkGet(boolean force) {
        if (!force && currentNetworkInfo != null) {
            return;
        }

        // Any failure here is swallowed, which leaves the cache holding its old value or null.
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) applicationContext.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
            }//if create connectivitymanager
            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // The default network callback is registered at most once. It reports availability,
            // loss and capability changes, and it resets lastKnownNetworkType to -1.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        lastKnownNetworkType = -1;
                        LogReportHelper.reportNetworkAvailable(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        LogReportHelper.reportNetworkLost();
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        lastKnownNetworkType = -1;
                        LogReportHelper.reportNetworkChange(network, networkCapabilities);
                    }

                };
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } catch (Throwable ignore) {
        }
    }//ensureCurrentNetworkGet

    /**
     * Empty hook, called by the connectivity receiver after each refresh of the cache.
     */
    protected void onNetworkChanged() {

    }

    /**
     * Uses the cached info, fetching it only when it is null; a null cache or any exception gives
     * false.
     */
    public boolean isRoaming() {
        try {
            ensureCurrentNetworkGet(false);
            if (currentNetworkInfo != null) {
                return currentNetworkInfo.isRoaming();
            }

            return false;
        } catch (Exception e) {
            LocalLog.e(TAG, "", e);
            return false;
        }
    }

    /**
     * Ethernet counts as WiFi here, and CONNECTING and SUSPENDED count along with CONNECTED,
     * whereas isConnectedToWiFi accepts CONNECTED only.
     */
    public boolean isConnectedOrConnectingToWiFi() {
        try {
            ensureCurrentNetworkGet(false);
            if (currentNetworkInfo != null && (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || currentNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                NetworkInfo.State wifiState = currentNetworkInfo.getState();
                return wifiState == NetworkInfo.State.CONNECTED
                        || wifiState == NetworkInfo.State.CONNECTING
                        || wifiState == NetworkInfo.State.SUSPENDED;
            }

            return false;
        } catch (Exception e) {
            LocalLog.e(TAG, "", e);
            return false;
        }
    }

    public boolean isConnectedToWiFi() {
        try {
            ensureCurrentNetworkGet(false);
            if (currentNetworkInfo != null && (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || currentNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                NetworkInfo.State wifiState = currentNetworkInfo.getState();
                return wifiState == NetworkInfo.State.CONNECTED;
            }

            return false;
        } catch (Exception e) {
            LocalLog.e(TAG, "", e);
            return false;
        }
    }

    /**
     * Only mobile subtypes can count as slow; WiFi, ethernet, no network or any exception all give
     * false.
     */
    public boolean isConnectionSlow() {
        try {
            ensureCurrentNetworkGet(false);
            if (currentNetworkInfo != null
                    && currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (currentNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return true; // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return true; // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return true; // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return false; // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return false; // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return true; // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return false; // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return false; // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return false; // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return false; // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return false; // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return false; // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return false; // ~ 10-20 Mbps
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return true; // ~25 kbps
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return false; // ~ 10+ Mbps
                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return false;
                    default:
                        return false;
                }

            }
        } catch (Throwable ignore) {
        }

        return false;
    }

    /**
     * The checks run in order, so a roaming device on WiFi still gets 1. For example, WiFi
     * connecting gives 1, roaming mobile gives 2 and anything else gives 0.
     */
    public int getCurrentNetworkType() {
        if (isConnectedOrConnectingToWiFi()) {
            return 1;
        }

        if (isRoaming()) {
            return 2;
        }

        return 0;
    }

    /**
     * Works from the cache and leans toward online: a null cache or an exception returns true.
     * Otherwise it checks the active network, then the mobile network, then WiFi.
     */
    public boolean isNetworkOnlineFast() {
        try {
            ensureCurrentNetworkGet(false);

            if (currentNetworkInfo == null) {
                return true;
            }

            if (currentNetworkInfo.isConnectedOrConnecting()
                    || currentNetworkInfo.isAvailable()) {
                return true;
            }

            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }

            netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            LocalLog.e(TAG, "", e);
            return true;
        }
    }

    /**
     * Looks up the connectivity service on every call and neither reads nor updates the cache; an
     * exception returns true.
     */
    public boolean isNetworkOnlineRealtime() {
        try {
            ConnectivityManager cn = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;
            netInfo = cn.getActiveNetworkInfo();
            if (netInfo != null && (netInfo.isConnectedOrConnecting()
                    || netInfo.isAvailable())) {
                return true;
            }

            netInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }

            netInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            LocalLog.e(TAG, "", e);
            return true;
        }
    }

    /**
     * Delegates to the realtime check rather than the cached one.
     */
    public boolean isNetworkOnline() {
        return isNetworkOnlineRealtime();
    }

    /**
     * Empty hook, run once at the end of the one-time setup in ensureReady.
     */
    protected void initOthers() {
    }
}
