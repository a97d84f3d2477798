package com.df.hdhub4u

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import java.io.IOException
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What a phone gives the app before its launcher activity starts: the content stand-in server
 * (stubs/server) on this machine, a network with internet, and the app's Firebase init provider.
 */
object AppHost {
    private val connectivity
        get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    fun boot() {
        if (!serverUp()) {
            val java = ProcessHandle.current().info().command().get()
            val server = ProcessBuilder(java, "stubs/server/ContentServer.java")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
            val end = System.currentTimeMillis() + 30_000
            while (!serverUp()) {
                check(server.isAlive && System.currentTimeMillis() < end) { "content server did not start" }
                Thread.sleep(100)
            }
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.df.hdhub4u.firebaseinitprovider")
    }

    private fun serverUp() = try {
        Socket("127.0.0.1", 8089).close()
        true
    } catch (e: IOException) {
        false
    }

    /** Tells the app's network callbacks that the network went away or came back. */
    fun network(available: Boolean) {
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.forEach {
            if (available) it.onAvailable(network) else it.onLost(network)
        }
        idle()
    }

    /** Clicks the one link in [view]'s text, which must cover exactly [name]. */
    fun clickLink(view: TextView, name: String) {
        val text = view.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(text.indexOf(name) to text.indexOf(name) + name.length, text.getSpanStart(span) to text.getSpanEnd(span))
        span.onClick(view)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], for work that hops between IO and the main thread. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /** A suspending call run off the main thread while the main looper keeps running. */
    fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching { runBlocking { block() } } }
        idleUntil { result != null }
        return result!!.getOrThrow()
    }
}
