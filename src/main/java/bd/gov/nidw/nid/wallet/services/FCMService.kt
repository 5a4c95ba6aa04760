/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens the splash screen when tapped. onMessageReceived uses the data payload's title and message
 * keys and falls back to the notification payload. showNotification builds the tap intent, the
 * notification and, from Android 8.0, its channel, then posts it.
 */
package bd.gov.nidw.nid.wallet.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import bd.gov.nidw.nid.wallet.R
import bd.gov.nidw.nid.wallet.activities.SplashActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

class FCMService : FirebaseMessagingService() {

    /**
     * With neither payload present, nothing is shown. In the data branch, a missing key yields the
     * text "null", because toString is called on the null map value.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var title: String? = ""
        var message: String? = ""
        //Checking if message is empty
        if (!remoteMessage.data.isNullOrEmpty()) {
            title = remoteMessage.data.get("title").toString()
            message = remoteMessage.data.get("message").toString()
            showNotification(message, title)
        }
        //Checking if notification is empty
        else if (remoteMessage.notification != null) {
            message = remoteMessage.notification?.body
            title = remoteMessage.notification?.title
            showNotification(message, title)
        }
    }

    fun showNotification(message: String?, title: String?) {
        // The intent targets SplashActivity with the launcher action and category, the same shape
        // as a start from the home screen.
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val channelId = getString(R.string.default_notification_channel_id)

        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(applicationContext, R.color.notification_accent_color))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating one that already exists under the same id only
        // refreshes its name, so repeating this for every message is allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.general_notification),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // A random id gives each message its own notification instead of replacing the previous
        // one; two equal draws would replace it.
        notificationManager.notify(Random().nextInt(), notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
    }
}
