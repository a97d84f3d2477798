/*
 * Robolectric tests of the Home fragment inside MainScreen after content loads from the local
 * server. They cover the message card, status and info texts, both pager pages and their adapters,
 * and the browser and btnTG buttons. They also cover the refresh icon, the error card on network
 * loss, and that card's link. Setup waits for loaded content before any test runs.
 */
package com.df.hdhub4u.frag

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.df.hdhub4u.AppHost
import com.df.hdhub4u.MainScreen
import com.df.hdhub4u.R
import com.df.hdhub4u.datamodel.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var screen: MainScreen
    private lateinit var home: Home

    @Before
    fun setUp() {
        AppHost.boot()
        screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        home = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as Home
        // The message alone is not enough, because a load may still be running, so the test also
        // waits for isLoading to be false.
        AppHost.idleUntil { home.messageText!!.text.isNotEmpty() && home.viewModel.isLoading.value == false }
    }

    /**
     * Gives the data URI of the next activity started from the screen, or null when there is none.
     * Reading it also consumes it.
     */
    private fun opened() = shadowOf(screen).nextStartedActivity?.dataString

    @Test
    fun homeShowsTheLoadedContent() {
        assertEquals("Welcome! New titles are added every week.", home.messageText!!.text.toString())
        assertEquals(View.VISIBLE, home.messageCard!!.visibility)
        // statusText and infoText show the server's strings exactly as sent, while tilQuery holds
        // the plain site name.
        assertEquals("c3RyZWFtc2l0ZS5leGFtcGxl", home.statusText!!.text.toString())
        assertEquals("aHR0cHM6Ly90ZWxlZ3JhbS5leGFtcGxlL3VwZGF0ZXM=", home.infoText!!.text.toString())
        assertEquals("streamsite.example", home.tilQuery.text.toString())
        assertEquals(View.GONE, home.shimmerList!!.visibility)
        assertEquals(View.GONE, home.errorCard.visibility)

        // The icon keeps animating while the refreshed-data hint is shown.
        assertNotNull(home.refreshIcon.animation)
        // The hint is cleared 6 s after the refreshed data arrived (a real-time delay).
        AppHost.idleUntil { home.refreshIcon.animation == null }
    }

    @Test
    fun pagerPagesShowTheirLists() {
        // FragmentStateAdapter tags its fragments "f" followed by the item id, which is the
        // position here.
        val trending = screen.supportFragmentManager.findFragmentByTag("f0") as VideoFragment
        assertEquals(View.VISIBLE, trending.recyclerView.visibility)
        assertEquals(View.GONE, trending.shimmerLayout.visibility)
        val adapter = trending.recyclerView.adapter as VideoAdapter
        assertEquals(3, adapter.itemCount)
        // Binding position 1 by hand checks the second trending item's name, caption and year.
        val row = adapter.createViewHolder(trending.recyclerView, 0)
        adapter.bindViewHolder(row, 1)
        assertEquals(listOf("Night Signal", "Thriller, 1h 48m", "2023"), listOf(row.name, row.caption, row.year).map { it.text.toString() })

        // Page 1 is only created once shown, so the pager is moved and the looper run before the
        // lookup.
        home.viewPager.currentItem = 1
        AppHost.idle()
        val recommended = screen.supportFragmentManager.findFragmentByTag("f1") as MusicFragment
        val list = recommended.requireView().findViewById<RecyclerView>(R.id.all_videos_recycler)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)

        val clicks = mutableListOf<List<Any?>>()
        val item = MediaItem("Name", "image.jpg", "slug", "caption", "2020")
        // This separate adapter checks that a click passes the bound position, 1 here, along with
        // the item's fields.
        val clickable = VideoAdapter(listOf(item, item)) { p, name, image, slug, caption -> clicks += listOf(p, name, image, slug, caption) }
        val holder = clickable.createViewHolder(FrameLayout(screen), 0)
        clickable.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(listOf(listOf(1, "Name", "image.jpg", "slug", "caption")), clicks)
    }

    @Test
    fun browserAndTelegramOpenTheirAddressesOrToast() {
        home.btnBrowser.performClick()
        assertEquals("https://streamsite.example", opened())
        home.btnTG.performClick()
        assertEquals("https://telegram.example/updates", opened())

        // With a blank query, the browser button shows the toast instead of opening anything.
        home.tilQuery.text = " "
        home.btnBrowser.performClick()
        assertEquals("URL missing 😬", ShadowToast.getTextOfLatestToast())
        // An empty query and one of only percent signs also make btnTG toast. The final null from
        // opened() confirms nothing was started.
        for (query in listOf("", "%%%")) {
            ShadowToast.reset()
            home.query = query
            home.btnTG.performClick()
            assertEquals("URL missing 😬", ShadowToast.getTextOfLatestToast())
        }
        assertNull(opened())
    }

    @Test
    fun refreshReloadsOnlineAndShowsTheCardOffline() {
        // Online, a click sets loading at once, and loading returns to false when the reload ends.
        home.refreshIcon.performClick()
        assertEquals(true, home.viewModel.isLoading.value)
        AppHost.idleUntil { home.viewModel.isLoading.value == false }

        AppHost.network(false)
        // The card and pager are reset by hand, so the checks see the click, not the network-loss
        // callback, bring the card back.
        home.errorCard.visibility = View.GONE
        home.viewPager.visibility = View.VISIBLE
        home.refreshIcon.performClick()
        // Offline, the click starts no load.
        assertEquals(false, home.viewModel.isLoading.value)
        assertEquals(View.VISIBLE, home.errorCard.visibility)
        assertEquals(View.GONE, home.viewPager.visibility)
    }

    @Test
    fun losingTheNetworkShowsTheCardAndRegainingItHidesIt() {
        // Losing the network shows the card and the global error text and hides both the pager and
        // the shimmer.
        AppHost.network(false)
        assertEquals(View.VISIBLE, home.errorCard.visibility)
        assertEquals(View.VISIBLE, home.textErrorGlobal.visibility)
        assertEquals(View.GONE, home.viewPager.visibility)
        assertEquals(View.GONE, home.shimmerList!!.visibility)

        AppHost.network(true)
        assertEquals(View.GONE, home.errorCard.visibility)
        assertEquals(View.VISIBLE, home.viewPager.visibility)
    }

    @Test
    fun errorLinkOpensTheSite() {
        AppHost.network(false)
        // The error text holds one link spanning exactly the site name, and clicking it opens the
        // site.
        AppHost.clickLink(home.textErrorGlobal, "streamsite.example")
        assertEquals("https://streamsite.example", opened())
    }
}
