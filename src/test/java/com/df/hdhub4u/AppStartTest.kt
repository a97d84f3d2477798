/*
 * Robolectric tests of app start, each run after AppHost.boot. They build MainActivity or
 * MainScreen and check the splash hand-over at 2 s, the bottom tabs swapping fragments and icons,
 * and when notification permission is requested. They also cover the logging and bottom inset
 * handling done by MultiCallback, and that MainScreen reuses one analytics instance.
 */
package com.df.hdhub4u

import android.Manifest
import android.animation.ValueAnimator
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.callbacks.MultiCallback
import com.df.hdhub4u.frag.Home
import com.df.hdhub4u.frag.Notification
import com.google.android.gms.tasks.Tasks
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.AnalyticsKt
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = AppHost.boot()

    @Test
    fun splashHandsOverToMainScreenAfterTwoSeconds() {
        // This is set before create, so animators started during setup already finish at once.
        ValueAnimator.setDurationScale(0f)
        val splash = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val window = splash.window
        // The splash asks for dark status bar icons, which is a light status bar appearance.
        assertTrue(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)

        // Animations jump to their end, as they otherwise carry the test clock along.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        // At 1999 ms nothing has started yet, so the hand-over cannot fire before the full 2 s.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // One more millisecond reaches 2000 ms. MainScreen is started and the splash finishes
        // itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(MainScreen::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The error description has faded fully in by then.
        assertEquals(1f, splash.findViewById<View>(R.id.error_description).alpha)
    }

    @Test
    fun tabsSwapHomeAndNotification() {
        // setup() runs create, start and resume, so the first fragment transaction has already
        // committed.
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        fun shown() = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container)
        assertTrue(shown() is Home)
        assertTrue(screen.homeIcon!!.isSelected && !screen.searchIcon!!.isSelected)
        val tabs = screen.findViewById<TabLayout>(R.id.action_bar)
        // The tab titles follow the pager's page order: trending first, recommended second.
        assertEquals(listOf("Trending", "Recommended"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        screen.searchTab!!.performClick()
        // Fragment transactions commit asynchronously, so the main looper runs before the check of
        // which fragment is shown.
        AppHost.idle()
        assertTrue(shown() is Notification)
        assertTrue(!screen.homeIcon!!.isSelected && screen.searchIcon!!.isSelected)

        screen.homeTab!!.performClick()
        AppHost.idle()
        assertTrue(shown() is Home)
        assertTrue(screen.homeIcon!!.isSelected)
    }

    @Test
    fun notificationPermissionIsRequestedWithRationaleToastWhenDue() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // Permission not granted and no rationale due: the screen requests it without a toast.
        var screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        assertEquals(listOf(permission), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        assertNull(ShadowToast.getTextOfLatestToast())

        // With a rationale due, a new screen first shows the toast and then requests again.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(permission, true)
        screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        assertEquals("Notification permission is required to send you updates.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(permission), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())

        // Once the permission is granted, lastRequestedPermission stays null, so no request is
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        assertNull(shadowOf(screen).lastRequestedPermission)
    }

    @Test
    fun subscriptionOutcomeIsLogged() {
        // MultiCallback kind 2 handles the topic subscription task. Success and failure each log
        // under the tag FCM, and the failure log carries the task's exception.
        MultiCallback(2).onComplete(Tasks.forResult(null))
        MultiCallback(2).onComplete(Tasks.forException(IllegalStateException("no services")))
        val logs = ShadowLog.getLogsForTag("FCM")
        assertEquals("Subscribed to topic: all ✅", logs[0].msg)
        assertEquals("Failed to subscribe ❌", logs[1].msg)
        assertEquals("no services", logs[1].throwable.message)
    }

    @Test
    fun bottomCardTakesOnlyTheBottomSystemBarInset() {
        val card = View(RuntimeEnvironment.getApplication())
        card.setPadding(5, 6, 7, 8)
        // Only the bottom system bar inset, 48, replaces the bottom padding. The left, top and
        // right padding of 5, 6 and 7 stay as they were.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 48)).build()
        // The very same insets object is returned, so nothing is consumed for other views.
        assertSame(insets, MultiCallback(1).onApplyWindowInsets(card, insets))
        assertEquals(listOf(5, 6, 7, 48), listOf(card.paddingLeft, card.paddingTop, card.paddingRight, card.paddingBottom))
    }

    @Test
    fun analyticsInstanceIsCreatedOnce() {
        // Clearing the shared field first keeps the test independent of earlier tests in the same
        // process.
        AnalyticsKt.instance = null
        Robolectric.buildActivity(MainScreen::class.java).setup()
        val first = AnalyticsKt.instance
        assertNotNull(first)
        Robolectric.buildActivity(MainScreen::class.java).setup()
        // A second screen must reuse the instance the first one created.
        assertSame(first, AnalyticsKt.instance)
    }
}
