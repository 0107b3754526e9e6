/*
 * Gives subclasses a started, unbound service that enters the foreground on creation with a
 * low-importance notification titled by the app label. It stays sticky while running and removes
 * the notification when destroyed.
 */
package com.telletro.kds.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A started (not bound) service that keeps itself in the foreground with a plain notification.
 */
abstract class BaseForegroundService : Service() {

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NotificationManager::class.java)
        // The channel is created before the builder uses its id. A null manager skips this step.
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .build()
        // A failure to enter the foreground is swallowed, so onCreate still completes.
        runCatching { startForeground(NOTIFICATION_ID, notification) }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, passing a null
     * intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "kds_service"
        private const val NOTIFICATION_ID = 1001
    }
}
