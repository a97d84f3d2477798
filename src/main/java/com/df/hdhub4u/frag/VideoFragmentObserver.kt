package com.df.hdhub4u.frag

import android.view.View
import androidx.lifecycle.Observer
import com.df.hdhub4u.datamodel.MediaItem

/**
 * [VideoFragment]'s observers: kind 0 takes the loading flag, kind 1 the trending list.
 */
class VideoFragmentObserver(val fragment: VideoFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (kind == 0) {
            // Hide shimmer once loading has finished
            if (value == false) {
                fragment.shimmerLayout.stopShimmer()
                fragment.shimmerLayout.visibility = View.GONE
                fragment.recyclerView.visibility = View.VISIBLE
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val data = value as List<MediaItem>? ?: return
            fragment.recyclerView.adapter = VideoAdapter(data) { position, name, image, slug, caption -> }
        }
    }
}
