/*
 * Hands FCM messages straight to MyFirebaseMessagingService and reads the notification it posts
 * through Robolectric's NotificationManager shadow. push builds the Bundle a RemoteMessage is made
 * from and first clears old notifications, so opened can demand exactly one and return the intent
 * its tap would fire. The tests check that the manifest routes Firebase's messaging action to this
 * service, which activity each kind of data opens, that data-only messages post nothing, and that
 * a new token is logged without the token itself.
 */
package com.norretra.start

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.norretra.MainActivity
import com.norretra.lib.MyFirebaseMessagingService
import com.norretra.ui.home.ListLinkNotif
import com.norretra.ui.news.ListNewsNotif
import com.norretra.ui.video.ListVideoNotif
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val nm = ctx.getSystemService(NotificationManager::class.java)
    /**
     * Built once per test class instance; JUnit makes a new instance for each test method, so
     * every test gets a fresh service.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** A message as FCM hands it over: notification payload under gcm.n.*, data as plain keys. */
    private fun push(data: Map<String, String>, notification: Boolean = true) {
        val b = Bundle()
        b.putString("from", "1234567890")
        // The id comes from the data's hash, so different data give different message ids and
        // equal maps give equal ones.
        b.putString("google.message_id", "0:" + data.hashCode())
        if (notification) {
            b.putString("gcm.n.e", "1")
            b.putString("gcm.n.title", "عنوان")
            b.putString("gcm.n.body", "متن پیام")
        }
        data.forEach { (k, v) -> b.putString(k, v) }
        // Clearing first is what lets opened() use single() on each message's result.
        nm.cancelAll()
        service.onMessageReceived(RemoteMessage(b))
    }

    private fun opened(): Intent {
        // Fails when the message posted no notification or more than one.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("عنوان", shadowOf(n).contentTitle)
        assertEquals("my_channel_id", n.channelId)
        // savedIntent is the intent wrapped by the notification's PendingIntent, i.e. what a tap
        // would start.
        return shadowOf(n.contentIntent).savedIntent
    }

    @Test
    fun pushWithDataOpensItsListAndWithoutDataOpensMainActivity() {
        // the manifest hands Firebase's messages to the app's service
        val handler = ctx.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.packageName), 0
        ).single().serviceInfo.name
        assertEquals(MyFirebaseMessagingService::class.java.name, handler)

        for ((key, target) in listOf(
            "link" to ListLinkNotif::class.java,
            "news" to ListNewsNotif::class.java,
            "video" to ListVideoNotif::class.java
        )) {
            push(mapOf(key to "42"))
            val intent = opened()
            assertEquals(target.name, intent.component?.className)
            assertEquals("42", intent.getStringExtra("link"))
            // The notification title is passed on as the "Name" extra.
            assertEquals("عنوان", intent.getStringExtra("Name"))
        }
        // With no data keys the tap opens MainActivity.
        push(emptyMap())
        assertEquals(MainActivity::class.java.name, opened().component?.className)
    }

    @Test
    fun pushesThatShowNothingAndNewToken() {
        // the first key with a value decides; empty values and unknown keys open MainActivity
        push(mapOf("link" to "", "video" to "7"))
        // link is empty and is skipped, so video "7" picks ListVideoNotif.
        assertEquals(ListVideoNotif::class.java.name, opened().component?.className)
        push(mapOf("link" to "", "other" to "1"))
        // An empty link and an unknown key leave nothing to decide, so MainActivity opens.
        assertEquals(MainActivity::class.java.name, opened().component?.className)
        // data-only messages are left alone
        push(mapOf("news" to "5"), notification = false)
        // Without the gcm.n.* keys the service posts nothing at all.
        assertTrue(shadowOf(nm).allNotifications.isEmpty())

        service.onNewToken("secret-token")
        val logs = ShadowLog.getLogsForTag("TAG").map { it.msg }
        assertTrue(logs.contains("Refreshed token"))
        // The log under tag "TAG" must announce the refresh but never contain the token value.
        assertFalse(logs.any { it.contains("secret-token") })
    }
}
