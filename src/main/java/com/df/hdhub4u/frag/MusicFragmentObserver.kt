/*
 * Callback for MusicFragment, with fragmentClass choosing how the untyped value is read: 0 is a
 * loading flag that swaps the shimmer and the list, 1 is a list of posts that becomes the list's
 * adapter, and any other kind is a URL opened with ACTION_VIEW. Branch 1 hands the adapter a new
 * instance of this class with kind 2, so values passed back through it land in the URL branch.
 */
package com.df.hdhub4u.frag

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.df.hdhub4u.adapter.Talk_Adapter

class MusicFragmentObserver(
    val fragment: MusicFragment,
    val fragmentClass: Int
) :
    (Any?) -> Unit {
    private val TAG = "CheckHomeFragment"

    override fun invoke(data: Any?) {
        when (fragmentClass) {
            0 -> {
                val isLoading = data as Boolean
                Log.d(TAG, "IsLoading MusiceFragment: $isLoading")
                if (isLoading) {
                    fragment.shimmerLayout.startShimmer()
                    fragment.shimmerLayout.visibility = View.VISIBLE
                    fragment.recyclerView.visibility = View.GONE
                    fragment.errorText.visibility = View.GONE
                } else {
                    fragment.shimmerLayout.stopShimmer()
                    fragment.shimmerLayout.visibility = View.GONE
                    fragment.recyclerView.visibility = View.VISIBLE
                    fragment.errorText.visibility = View.GONE
                }
            }

            1 -> {
                // The cast checks only that the value is a List; element types are erased and are
                // not checked here.
                val data = data as List<Post>
                Log.d(TAG, "TrendingData: $data")
                if (!data.isEmpty()) {
                    fragment.recyclerView.adapter =
                        Talk_Adapter(data, MusicFragmentObserver(fragment, 2))
                    fragment.recyclerView.visibility = View.VISIBLE
                    fragment.shimmerLayout.stopShimmer()
                    fragment.shimmerLayout.visibility = View.GONE
                    fragment.errorText.visibility = View.GONE
                } else {
                    // An empty list hides both the shimmer and the list and leaves errorText as it
                    // was.
                    fragment.shimmerLayout.stopShimmer()
                    fragment.shimmerLayout.visibility = View.GONE
                    fragment.recyclerView.visibility = View.GONE
                }
            }

            else -> {
                val url = data as String
                try {
                    // Create an Intent to open the URL in a browser
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("VideoFragment", "Failed to open URL: $url, ${e.message}")
                }
            }
        }
    }

}
