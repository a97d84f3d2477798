/*
 * Robolectric tests for the notifications screen: setUp boots AppHost, opens MainScreen, taps the
 * search tab and waits until the Notification fragment has an adapter and has stopped loading. The
 * default time zone is forced to UTC before each test and restored afterwards, so card times
 * render the same on any machine. Helpers bind one card on demand, fire the fragment's
 * pull-to-refresh listener through reflection, and read the address of the next started activity.
 */
package com.df.hdhub4u.frag

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.df.hdhub4u.AppHost
import com.df.hdhub4u.MainScreen
import com.df.hdhub4u.R
import com.df.hdhub4u.adapter.Notification_Adapter
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Captured when the test instance is created, before setUp changes the default, so tearDown
     * can put it back.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var screen: MainScreen
    private lateinit var fragment: Notification

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        AppHost.boot()
        screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        screen.searchTab!!.performClick()
        AppHost.idle()
        // The cast fails unless tapping the search tab put a Notification in the container.
        fragment = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as Notification
        // Both conditions are needed: checking only the adapter could let a test read cards or
        // loading state mid-load.
        AppHost.idleUntil { fragment.recyclerView.adapter != null && fragment.viewModel.isLoading.value == false }
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    private fun card(position: Int): Notification_Adapter.CardViewHolder {
        val adapter = fragment.recyclerView.adapter as Notification_Adapter
        // Creates and binds a holder directly with view type 0, so each position can be checked
        // whether or not the list laid it out.
        return adapter.createViewHolder(fragment.recyclerView, 0).also { adapter.bindViewHolder(it, position) }
    }

    /** The pull-to-refresh listener the fragment registered. */
    private fun pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(fragment.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Robolectric removes the intent it returns, so each call sees only launches since the
     * previous call, or null if there were none.
     */
    private fun opened() = shadowOf(screen).nextStartedActivity?.dataString

    @Test
    fun cardsShowTitleBodyAndTimeInSecondsOrMilliseconds() {
        assertEquals(View.VISIBLE, fragment.recyclerView.visibility)
        assertEquals(View.GONE, fragment.shimmerLayout.visibility)
        assertEquals(2, fragment.recyclerView.adapter!!.itemCount)
        val texts = (0..1).map { card(it) }.map { listOf(it.titleView, it.bodyView, it.timeView).map { v -> v.text.toString() } }
        assertEquals(listOf("New mirror", "https://mirror.example/", "2025-12-15 12:00:00"), texts[0])
        assertEquals(listOf("Maintenance", "The servers restart tonight at 02:00.", "2025-12-16 12:00:00"), texts[1])
    }

    @Test
    fun onlyACardWithAWebAddressOpensIt() {
        card(0).cardView.performClick()
        assertEquals("https://mirror.example/", opened())
        val plain = card(1)
        assertFalse(plain.cardView.hasOnClickListeners())
        plain.cardView.performClick()
        assertNull(opened())
    }

    @Test
    fun pullToRefreshReloadsOnlineAndShowsTheCardOffline() {
        // Set first so the test can show that the listener clears it.
        fragment.swipeRefreshLayout.isRefreshing = true
        pull()
        assertEquals(true, fragment.viewModel.isLoading.value)
        AppHost.idleUntil { !fragment.swipeRefreshLayout.isRefreshing }

        AppHost.network(false)
        // Hidden first so the VISIBLE check below proves the offline pull revealed it.
        fragment.errorCard.visibility = View.GONE
        fragment.swipeRefreshLayout.isRefreshing = true
        pull()
        assertEquals(false, fragment.viewModel.isLoading.value)
        assertFalse(fragment.swipeRefreshLayout.isRefreshing)
        assertEquals(View.VISIBLE, fragment.errorCard.visibility)
        assertEquals(View.GONE, fragment.recyclerView.visibility)

        // No second pull here: restoring the network alone must swap the error card back for the
        // list.
        AppHost.network(true)
        assertEquals(View.GONE, fragment.errorCard.visibility)
        assertEquals(View.VISIBLE, fragment.recyclerView.visibility)
    }

    @Test
    fun errorLinkOpensTheMirror() {
        AppHost.network(false)
        AppHost.clickLink(fragment.errorLink, "mirror.example")
        assertEquals("https://mirror.example", opened())
    }
}
