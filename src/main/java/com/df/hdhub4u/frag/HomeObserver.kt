/*
 * Callback that updates Home's views from the values it observes, with kind choosing how the
 * untyped value is read: 0 is a refresh flag, 1 a message string, 2 a query string, 3 an encoded
 * link string, and any other kind a loading flag. Each branch casts the value to its expected
 * type, so a mismatched value throws ClassCastException. The branches share Home's views, so the
 * final layout depends on the order in which callbacks arrive. In particular, the loading branch
 * re-shows views that branches 1 and 3 may have hidden.
 */
package com.df.hdhub4u.frag

import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.df.hdhub4u.R
import kotlinx.coroutines.launch
import java.net.URI
import java.net.URISyntaxException

/**
 * Callbacks for [Home]; [kind] selects which value is handled.
 */
class HomeObserver(val home: Home, val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val isDataRefreshed = value as Boolean
                Log.d(TAG, "DataRefreshed: $isDataRefreshed")
                if (isDataRefreshed) {
                    Toast.makeText(home.requireContext(), "Data refreshed", Toast.LENGTH_SHORT).show()
                    home.refreshIcon.startAnimation(
                        AnimationUtils.loadAnimation(
                            home.requireContext(), R.anim.rotate,
                        )
                    )
                    // launch does not hold the caller until reloadHome completes, so the
                    // acknowledgement below is not delayed by the reload; the coroutine belongs to
                    // Home's lifecycle scope and is cancelled with it.
                    home.lifecycleScope.launch {
                        reloadHome(home)
                    }
                    home.viewModel.acknowledgeDataRefreshed()

                }
            }

            1 -> {
                val message = value as String
                Log.d(TAG, "Message: $message")
                // Hide shimmer for message card RecyclerView
                home.shimmerLayoutmessage.visibility = View.GONE
                home.shimmerLayoutmessage.stopShimmer()

                home.shimmerRvmessage.visibility = View.GONE

                // An empty string hides the card instead of showing a blank one; the shimmer is
                // stopped on both paths.
                if (message.isNotEmpty()) {
                    home.message.text = message // Display message in TextView
                    home.mainViewMessage.visibility =
                        View.VISIBLE // Show card if message is not empty
                } else {
                    home.mainViewMessage.visibility = View.GONE // Hide card if no message
                }
            }

            2 -> {
                val info = value as String
                Log.d(TAG, "InfoX: $info")
                // The value is only stored on Home; this branch touches no views.
                home.query = info
            }

            3 -> {
                val info = value as String
                Log.d(TAG, "InfoC: $info")
                // An empty value hides the list, its pager, the browser button and the shimmer,
                // and clears the label; errTv receives its text but stays hidden.
                if (info.isEmpty()) {
                    home.tilQuery.text = ""
                    home.view?.findViewById<LinearLayoutCompat>(R.id.viewPagerTelegram)?.visibility =
                        View.GONE
                    home.rv.visibility = View.GONE
                    home.errTv.text = "No valid data found"
                    home.errTv.visibility = View.GONE  // Hide until needed
                    home.shimmerLayout.visibility = View.GONE
                    home.btnBrowser.visibility = View.GONE
                } else {
                    try {
                        // The value is decoded through home.decodeBase64 and then parsed as a URI,
                        // and only the host is shown; the label falls back to "Invalid URL" when
                        // the URI has no host or fails to parse.
                        val decodedUrl = URI(home.decodeBase64(info))
                        home.tilQuery.text = decodedUrl.host ?: "Invalid URL"
                    } catch (e: URISyntaxException) {
                        home.tilQuery.text = "Invalid URL"
                    }
                    home.view?.findViewById<LinearLayoutCompat>(R.id.viewPagerTelegram)?.visibility =
                        View.VISIBLE
                    home.rv.visibility = View.VISIBLE
                    home.errTv.visibility = View.GONE
                    home.shimmerLayout.stopShimmer()
                    home.shimmerLayout.visibility = View.GONE
                    home.btnBrowser.visibility = View.VISIBLE
                }
            }

            else -> {
                val isLoading = value as Boolean
                // When Home is not connected, the loading flag is ignored entirely and the layout
                // stays as the other callbacks left it.
                if (home.connected) {

                    Log.d(TAG, "IsLoading: $isLoading")
                    if (isLoading) {
                        Log.d("Check", "Is Load $isLoading")
                        // Show shimmer for all views when loading
                        home.shimmerLayout.visibility = View.VISIBLE
                        home.shimmerLayout.startShimmer()
                        home.rv.visibility = View.GONE
                        home.errTv.visibility = View.GONE
                        home.view?.findViewById<LinearLayoutCompat>(R.id.viewPagerTelegram)?.visibility =
                            View.GONE

                        // Message card
                        home.shimmerLayoutmessage.visibility = View.VISIBLE
                        home.shimmerLayoutmessage.startShimmer()
                        home.shimmerRvmessage.visibility = View.VISIBLE

                        home.mainViewMessage.visibility = View.GONE

                        // Buttons
                        home.btnTG.visibility = View.GONE
                        home.btnBrowser.visibility = View.GONE
                        // This rotation keeps running until the false branch calls clearAnimation.
                        home.refreshIcon.startAnimation(
                            AnimationUtils.loadAnimation(
                                home.requireContext(), R.anim.rotate
                            )
                        )
                    } else {
                        Log.d("Check", "Is Load 1 $isLoading")
                        // Hide shimmer and show content
                        home.shimmerLayout.visibility = View.GONE
                        home.shimmerLayout.stopShimmer()
                        home.rv.visibility = View.VISIBLE
                        home.errTv.visibility = View.GONE
                        home.view?.findViewById<LinearLayoutCompat>(R.id.viewPagerTelegram)?.visibility =
                            View.VISIBLE

                        // Message card
                        home.shimmerLayoutmessage.visibility = View.GONE
                        home.shimmerLayoutmessage.stopShimmer()
                        home.shimmerRvmessage.visibility = View.GONE
                        // The message card is shown whether or not a message is set, so if kind 1
                        // earlier brought an empty string, the card reappears until the next
                        // message callback.
                        home.mainViewMessage.visibility = View.VISIBLE

                        // Buttons
                        home.btnTG.visibility = View.VISIBLE
                        home.btnBrowser.visibility = View.VISIBLE
                        // Finishing a load also hides any global error card left by
                        // ErrorDisplayTask or ErrorStateRunnable, and it restores the pager.
                        home.textErrorGlobal.visibility = View.GONE
                        home.errorCard.visibility = View.GONE
                        home.viewPager.visibility = View.VISIBLE
                        home.refreshIcon.clearAnimation()
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "CheckHomeFragment"
    }
}
