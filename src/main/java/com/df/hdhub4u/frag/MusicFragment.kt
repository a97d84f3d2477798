/*
 * Shows recommended videos in a one-column grid from a DataViewModel shared with the host
 * activity, with a shimmer placeholder list shown until loading ends. onCreateView finds the
 * views, starts the placeholder, hides the real list, then observes isLoading to swap placeholder
 * for list and recommendedData to build the adapter. onResume and onPause restart or stop the
 * placeholder animation only while the real list is still hidden.
 */
package com.df.hdhub4u.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.df.hdhub4u.R
import com.df.hdhub4u.adapter.ShimmerAdapterVideo
import com.df.hdhub4u.datamodel.DataViewModel
import com.df.hdhub4u.datamodel.ViewModelFactory
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.launch

class MusicFragment : Fragment() {

    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: DataViewModel
    lateinit var titleText: MaterialTextView
    lateinit var shimmerRecycler: RecyclerView

    override fun onResume() {
        super.onResume()
        // The list is gone only while loading is unfinished, so the shimmer restarts just then;
        // after loading its layout is gone too.
        if(recyclerView.isGone) shimmerLayout.startShimmer()
    }

    override fun onPause() {
        super.onPause()
        // Halts the animation while the fragment is not in the foreground.
        shimmerLayout.stopShimmer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.all_videos_frag, container, false)
        // Initialize views
        recyclerView = view.findViewById(R.id.all_videos_recycler)
        shimmerLayout = view.findViewById(R.id.shimmerlayout)
        shimmerRecycler = view.findViewById(R.id.shimmerRecycler)
        titleText = view.findViewById(R.id.title_text)

        // Shimmer effect for videos
        shimmerRecycler.layoutManager = GridLayoutManager(requireContext(), 1)
        shimmerRecycler.adapter = ShimmerAdapterVideo()
        shimmerRecycler.setHasFixedSize(true)
        shimmerRecycler.isNestedScrollingEnabled = false

        shimmerLayout.startShimmer()

        // Main content recycler
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)
        // Stays hidden until the isLoading observer sees false.
        recyclerView.visibility = View.GONE
        recyclerView.isNestedScrollingEnabled = true

        view.findViewById<ShimmerFrameLayout>(R.id.shimmerlayout1).startShimmer()

        // Initialize ViewModel using ViewModelFactory
        viewModel = ViewModelProvider(requireActivity(), ViewModelFactory(requireContext())).get(DataViewModel::class.java)


        // Observe loading state and recommended videos
        viewLifecycleOwner.lifecycleScope.launch {
            // Each inner launch only registers a LiveData observer and returns; the observers stop
            // when the view lifecycle is destroyed.
            launch {
                viewModel.isLoading.observe(viewLifecycleOwner) {
                    // Hide shimmer once loading has finished
                    if (!viewModel.isLoading.value!!) {
                        shimmerLayout.stopShimmer()
                        shimmerLayout.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }
            }
            launch {
                viewModel.recommendedData.observe(viewLifecycleOwner) { data ->
                    if (data != null) {
                        // Each non-null emission replaces the adapter with a new one, while a null
                        // emission leaves the current list in place.
                        recyclerView.adapter = VideoAdapter(data)
                        {
                            position, name, image, slug, caption ->
                        }
                    }
                }
            }
        }
        return view
    }

}
