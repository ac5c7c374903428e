/*
 * Turns incoming Firebase Cloud Messaging messages into visible system notifications.
 * onMessageReceived keeps only messages that carry a notification payload with both a title and a
 * body, and passes them with the data map to sendVisualNotification. That method picks a tap
 * action from the data map and builds an inbox-style notification on a fixed channel. It makes
 * sure the channel exists on Android 8 and later, then posts the notification under one fixed tag
 * and id, so each new message replaces the one already shown.
 */
package com.privoria.phone2phone.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.privoria.phone2phone.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

    class NotificationsService : FirebaseMessagingService() {

        /**
         * Values that the data key typeNotification is matched against; SURVEY, with the string
         * survey, is the only one handled.
         */
        enum class TypeNotification(val type: String) {
            SURVEY("survey")
        }

        /**
         * Tag and id are the same for every post, so NotificationManager.notify replaces the
         * previous notification instead of adding another.
         */
        private val NOTIFICATION_ID = 7
        private val NOTIFICATION_TAG = "FIREBASEOC"
        /**
         * Channel id used both by the builder and by the channel created on Android 8 and later;
         * the two must match for the notification to appear there.
         */
        private val NOTIFICATION_CHANNEL = "Phone2PhoneChannel"

        /**
         * The new registration token is only handed to the superclass; nothing here stores or
         * sends it.
         */
        override fun onNewToken(s: String) {
            super.onNewToken(s)
        }

        /**
         * Data-only messages, which have no notification payload, produce nothing.
         */
        override fun onMessageReceived(remoteMessage: RemoteMessage) {
            if (remoteMessage.notification != null) {
                val title = remoteMessage.notification!!.title
                val text = remoteMessage.notification!!.body
                val data = remoteMessage.data

                if (title != null && text != null) {
                    sendVisualNotification(title, text, data)
                }
            }
        }

        private fun sendVisualNotification(
            title: String,
            text: String,
            data: MutableMap<String, String>,
        ) {
            // Clicking on the notification will take us to this intent
            var filter: PendingIntent? = null
            // When typeNotification is missing or unknown, or is survey without a surveyUrl,
            // filter stays null and no content intent is set, so tapping the notification only
            // dismisses it through auto-cancel.
            var type = data["typeNotification"]
            if (type != null) {
                when (type) {
                    TypeNotification.SURVEY.type -> {
                        var url = data["surveyUrl"]
                        if (url != null) {
                            // ACTION_VIEW on the parsed surveyUrl lets the system choose an app
                            // able to open that address.
                            val targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // Request code 0 is the same for every post, and FLAG_ONE_SHOT lets
                            // this pending intent be sent only once.
                            filter = PendingIntent.getActivity(
                                this,
                                0,
                                targetIntent,
                                PendingIntent.FLAG_ONE_SHOT
                            )
                        }
                    }
                }
            }

            // In expanded form the inbox style shows the body as a single line under the title.
            val inboxStyle = NotificationCompat.InboxStyle()
            inboxStyle.setBigContentTitle(title)
            inboxStyle.addLine(text)

            val notificationBuilder =
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setStyle(inboxStyle)

            filter?.let {
                notificationBuilder.setContentIntent(it)
            }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android 8 : Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every post; creating a channel whose id already exists does not change
                // its importance, so HIGH applies only on first creation.
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        NOTIFICATION_CHANNEL,
                        "Firebase",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }

            // Show notification
            notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notificationBuilder.build())
        }

    }
