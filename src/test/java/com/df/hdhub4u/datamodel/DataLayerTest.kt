/*
 * Robolectric tests of the data layer, run against the local content server on port 8089 and
 * throwaway HttpServer sources. They check how DataRepository and NotificationRepository pick a
 * working base URL and keep it in the data_cache prefs, and that their caches round-trip. They
 * also check how the two view models emit cached data, then server data, flag changes and report
 * errors, and how RetrofitClient orders its fallback services. The firestore.data property and
 * every started source are reset after each test.
 */
package com.df.hdhub4u.datamodel

import android.content.Context
import androidx.lifecycle.LiveData
import com.df.hdhub4u.AppHost
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The repositories' prefs file, read directly to check fallback_url and fallback_timestamp.
     */
    private val prefs get() = app.getSharedPreferences("data_cache", Context.MODE_PRIVATE)
    /**
     * This is the server AppHost.boot starts, and the URL the repositories are expected to settle
     * on.
     */
    private val server = "http://127.0.0.1:8089/"
    private val serverMessage = "Welcome! New titles are added every week."
    /**
     * Every value differs from the server's, so a test can tell cached output from fetched output.
     */
    private val cached = ContentResponse(
        listOf(MediaItem("Old", "old.jpg", "old", "Old caption", "2001")), emptyList(),
        Message("Cached message", 1, 2), Info("Yw==", 3, "eA==")
    )

    @Before
    fun setUp() = AppHost.boot()

    /**
     * tearDown stops every source that source() started, so no listener carries over to later
     * tests.
     */
    private val sources = mutableListOf<HttpServer>()

    @After
    fun tearDown() {
        System.clearProperty("firestore.data")
        sources.forEach { it.stop(0) }
    }

    /** A local source that answers every path with [body] after [delay] ms; gives its base URL. */
    private fun source(body: String, delay: Long = 0): String {
        // Port 0 lets the system pick a free port, and the returned URL reads the real port back
        // from address.
        val source = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        source.createContext("/") { exchange ->
            Thread.sleep(delay)
            // The length given is the string's char count. It matches the byte count only for
            // ASCII bodies, which all of the bodies used here are.
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        sources += source.apply { start() }
        return "http://127.0.0.1:${source.address.port}/"
    }

    /** Points the Firestore stand-in at a file that does not exist, so its lookup fails. */
    private fun firestoreFails() = System.setProperty("firestore.data", "target/no-such-firestore.json")

    /**
     * Collects every emitted value in order, including a value already held when observation
     * starts. observeForever needs no lifecycle owner.
     */
    private fun <T> LiveData<T>.record() = mutableListOf<T>().also { values -> observeForever { values += it } }

    @Test
    fun repositoriesReachTheServerThroughFirestoreAndCacheItsUrl() {
        // With the Firestore lookup working, each repository reaches the server and stores its URL
        // as fallback_url.
        val content = AppHost.await { DataRepository(app).fetchData() }!!
        assertEquals(listOf("The Long Road", "Night Signal", "Paper Boats"), content.tr.map { it.name })
        assertEquals(serverMessage, content.message.message)
        assertEquals(server, prefs.getString("fallback_url", null))

        // Clearing prefs makes the notification fetch find the server on its own rather than reuse
        // the URL just cached.
        prefs.edit().clear().commit()
        val notifications = AppHost.await { NotificationRepository(app).fetchData() }!!
        assertEquals(listOf("New mirror", "Maintenance"), notifications.map { it.title })
        assertEquals(server, prefs.getString("fallback_url", null))
    }

    @Test
    fun cachedUrlIsUsedUnderSevenDaysAndDroppedAfter() {
        firestoreFails()
        // One day is 86,400,000 ms.
        val day = 24 * 60 * 60 * 1000L
        val fetches = listOf<suspend () -> Any?>(
            { DataRepository(app).fetchData() }, { NotificationRepository(app).fetchData() })
        for (fetch in fetches) {
            // At 6 days old the cached URL is still used, so the fetch succeeds even though the
            // Firestore lookup fails.
            prefs.edit().putString("fallback_url", server)
                .putLong("fallback_timestamp", System.currentTimeMillis() - 6 * day).commit()
            assertNotNull(AppHost.await(fetch))

            // At 8 days old, past the seven-day limit, both keys are removed. With Firestore
            // failing too, the fetch yields null.
            prefs.edit().putLong("fallback_timestamp", System.currentTimeMillis() - 8 * day).commit()
            assertNull(AppHost.await(fetch))
            assertFalse(prefs.contains("fallback_url") || prefs.contains("fallback_timestamp"))
        }
    }

    @Test
    fun aSourceThatSendsOtherDataLacksTheSlashOrIsSlowIsSkipped() {
        val data: suspend () -> Any? = { DataRepository(app).fetchData() }
        val notifications: suspend () -> Any? = { NotificationRepository(app).fetchData() }
        // Each case caches a URL that must be passed over. The first two sources send a body of
        // the wrong shape for that fetch, the next two give the server path without its trailing
        // slash, and the last source answers only after 9 s. In each case the fetch still succeeds
        // and fallback_url ends up as the server.
        val cases = listOf(data to source("[]"), notifications to source("{\"error\": \"maintenance\"}"),
            data to server + "api", notifications to server + "api", notifications to source("[]", delay = 9000))
        for ((fetch, url) in cases) {
            // A fresh timestamp ensures the seven-day age rule is not what discards the URL.
            prefs.edit().putString("fallback_url", url).putLong("fallback_timestamp", System.currentTimeMillis()).commit()
            assertNotNull(AppHost.await(fetch))
            assertEquals(server, prefs.getString("fallback_url", null))
        }
    }

    @Test
    fun cachesRoundTrip() {
        // Nothing has been saved yet, so getCache gives null.
        assertNull(DataRepository(app).getCache())
        DataRepository(app).saveCache(cached)
        assertEquals(cached, DataRepository(app).getCache())

        assertNull(NotificationRepository(app).getCache())
        // A notification with every field null must survive the round trip as well.
        val notifications = listOf(NotificationData("Title", "Body", 5), NotificationData(null, null, null))
        NotificationRepository(app).saveCache(notifications)
        assertEquals(notifications, NotificationRepository(app).getCache())
    }

    @Test
    fun dataViewModelShowsCacheFirstAndFlagsOnlyChangedData() {
        // Seeding the cache makes the first emissions come from it, before the network answers.
        DataRepository(app).saveCache(cached)
        val viewModel = DataViewModel(DataRepository(app), app)
        val messages = viewModel.message.record()
        val refreshed = viewModel.dataRefreshed.record()
        val infoC = viewModel.infoC.record()
        // Two refreshed flags arrive: false for the cached pass, then true because the server data
        // differs from the cache. The message and infoC each go from the cached value to the
        // server's.
        AppHost.idleUntil { refreshed.size == 2 }
        assertEquals(listOf("Cached message", serverMessage), messages)
        assertEquals(listOf("Yw==", "c3RyZWFtc2l0ZS5leGFtcGxl"), infoC)
        assertEquals(listOf(false, true), refreshed)
        // The trending list now holds the server's three items.
        assertEquals(3, viewModel.trendingData.value!!.size)

        // The cache now holds what the server sends, so the next load changes nothing.
        viewModel.loadData()
        // In the second load the cache already equals the server data, so both passes flag false
        // and no error is set.
        AppHost.idleUntil { refreshed.size == 4 }
        assertEquals(listOf(false, true, false, false), refreshed)
        assertNull(viewModel.errorMessage.value)
    }

    @Test
    fun dataViewModelReportsAnErrorOnlyWithoutCacheOrWhenForced() {
        // Firestore fails and nothing is cached, so the load ends with an error text that names
        // the site.
        firestoreFails()
        val empty = DataViewModel(DataRepository(app), app)
        AppHost.idleUntil { empty.errorMessage.value != null }
        assertTrue(empty.errorMessage.value!!.contains("streamsite.example"))

        DataRepository(app).saveCache(cached)
        val viewModel = DataViewModel(DataRepository(app), app)
        // With the cache present, loading goes true then false. The failed fetch sets no error,
        // and the cached message stays.
        val loading = viewModel.isLoading.record()
        AppHost.idleUntil { loading.size == 2 }
        assertNull(viewModel.errorMessage.value)
        assertEquals("Cached message", viewModel.message.value)

        // A forced refresh reports the failure even though a cache exists.
        viewModel.loadData(forceRefresh = true)
        AppHost.idleUntil { viewModel.errorMessage.value != null }
    }

    @Test
    fun notificationViewModelFollowsTheSameRules() {
        val old = listOf(NotificationData("Old", "old body", 1))
        NotificationRepository(app).saveCache(old)
        val viewModel = NotificationViewModel(NotificationRepository(app))
        val lists = viewModel.notificationData.record()
        val refreshed = viewModel.dataRefreshed.record()
        AppHost.idleUntil { refreshed.size == 2 }
        // The first list emitted comes from the cache and the second from the server.
        assertEquals(listOf(old.first().title, "New mirror"), lists.map { it!!.first().title })
        assertEquals(listOf(false, true), refreshed)

        viewModel.loadData()
        AppHost.idleUntil { refreshed.size == 4 }
        assertEquals(listOf(false, true, false, false), refreshed)

        // Without fallback_url and with Firestore failing, an unforced load sets no error. A
        // forced one does, and the last list shown is kept.
        firestoreFails()
        prefs.edit().remove("fallback_url").commit()
        viewModel.loadData()
        AppHost.idleUntil { refreshed.size == 6 }
        assertNull(viewModel.errorMessage.value)
        viewModel.loadData(forceRefresh = true)
        AppHost.idleUntil { viewModel.errorMessage.value != null }
        assertEquals("New mirror", viewModel.notificationData.value!!.first().title)
    }

    @Test
    fun fallbackServicesPutTheFirestoreOneFirst() {
        var services: List<ApiService>? = null
        // The callback receives the service list asynchronously, so the looper runs until it
        // arrives.
        RetrofitClient.getApiServiceWithFallback { services = it }
        AppHost.idleUntil { services != null }
        // There are four services, and the first comes from the Firestore lookup and points at the
        // server. When the lookup fails there are three, and a request on the first of them fails.
        assertEquals(4, services!!.size)
        val response = AppHost.await { services!!.first().getNotificationData().execute() }
        assertEquals(server + "notifications", response.raw().request.url.toString())
        assertEquals("New mirror", response.body()!!.first().title)

        firestoreFails()
        services = null
        RetrofitClient.getApiServiceWithFallback { services = it }
        AppHost.idleUntil { services != null }
        assertEquals(3, services!!.size)
        // runCatching inside await returns the failure as a value instead of throwing it out of
        // the test.
        assertTrue(AppHost.await { runCatching { services!!.first().getNotificationData().execute() } }.isFailure)
    }
}
