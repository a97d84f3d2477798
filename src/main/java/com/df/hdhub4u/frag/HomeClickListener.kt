/*
 * Handles clicks on the Home fragment's controls, choosing one of three actions from the mode
 * fixed at construction. It reads Home's text field, query, view models and views directly, so
 * those must be set up before any click arrives.
 */
package com.df.hdhub4u.frag

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

// mode 0 opens the address shown in tilQuery, 1 opens the decoded infoX kept in query, anything
// else retries loading
class HomeClickListener (
    home: Home,
    mode: Int
) : View.OnClickListener {
    private val mode = mode
    private val home = home
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Trimmed, so surrounding spaces neither count as input nor end up in the URI.
                var input = home.tilQuery.text.toString().trim()
                if (input.isBlank()) {
                        Toast.makeText(home.requireActivity(), "URL missing 😬", Toast.LENGTH_SHORT)
                            .show()
                } else {
                    if (!input.startsWith("http")) {
                        input = "https://$input"
                    }
                    home.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(input)
                        )
                    )
                }
            }
            1 -> {
                // orEmpty turns a null decode result into an empty string, so the blank check
                // below covers both a failed decode and an empty one.
                val decoded = home.decodeBase64(home.query).orEmpty()
                if (decoded.isBlank()) {
                        Toast.makeText(home.requireActivity(), "URL missing 😬", Toast.LENGTH_SHORT)
                            .show()
                } else {
                    home.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(decoded)
                        )
                    )
                }
            }
            else -> {
                    // When offline, the error card is shown and both the shimmer and the pager are
                    // hidden so the screen is not left looking like it is loading; when online,
                    // reloading is left to the view model.
                    if (!home.networkViewModel.isConnected.value) {
                        home.showErrorCard(home.errorCard, home.textErrorGlobal)
                        home.textErrorGlobal.visibility=View.VISIBLE
                        home.shimmerList?.stopShimmer()
                        home.shimmerList?.visibility=View.GONE
                        home.viewPager.visibility=View.GONE
                    } else {
                        home.viewModel.loadData(true)
                    }
            }
        }
    }
}
