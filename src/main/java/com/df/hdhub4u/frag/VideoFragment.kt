/*
 * Shows a one-column list fed by the activity-scoped DataViewModel, with shimmer placeholders
 * shown first. onCreateView binds the views, sets up both recyclers, starts the shimmers and hides
 * the real list. It then attaches two VideoFragmentObserver instances, mode 0 on isLoading and
 * mode 1 on trendingData. onResume and onPause start and stop the placeholder animation, which
 * restarts only while the list is still hidden.
 */
package com.df.hdhub4u.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class VideoFragment : Fragment() {
    /**
     * These lateinit fields are assigned in onCreateView; onResume and onPause read them, and both
     * run after the view is created.
     */
    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var shimmerRecycler: RecyclerView
    lateinit var recyclerView: RecyclerView
    lateinit var viewModel: DataViewModel
    lateinit var titleText: MaterialTextView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video, container, false)


        recyclerView = view.findViewById(R.id.recyclerView)
        shimmerLayout = view.findViewById(R.id.shimmerLayout)
        shimmerRecycler = view.findViewById(R.id.shimmerRecycler)
        titleText = view.findViewById(R.id.title_type)

        // The placeholder uses the same one-column grid as the real list, and it neither scrolls
        // with its parent nor changes size.
        shimmerRecycler.layoutManager = GridLayoutManager(requireContext(), 1)
        shimmerRecycler.adapter = ShimmerAdapterVideo()
        shimmerRecycler.setHasFixedSize(true)
        shimmerRecycler.isNestedScrollingEnabled = false
        shimmerLayout.startShimmer()
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)
        // The list starts hidden, and onResume checks this visibility to decide whether to restart
        // the placeholder.
        recyclerView.visibility = View.GONE
        recyclerView.isNestedScrollingEnabled = true
        // The banner shimmer is not kept in a field, so onPause never stops it.
        view.findViewById<ShimmerFrameLayout>(R.id.shimmerBanner).startShimmer()



        // Scoping to the activity keeps one view model across fragment re-creation and shares it
        // with the activity's other fragments.
        viewModel = ViewModelProvider(requireActivity(), ViewModelFactory(requireContext()))[DataViewModel::class.java]


        // The inner launches only register observers and finish at once. Binding the observers to
        // viewLifecycleOwner removes them when the view is destroyed, so a recreated view does not
        // stack duplicates.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.isLoading.observe(viewLifecycleOwner, VideoFragmentObserver(this@VideoFragment,0))
            }
            launch {
                viewModel.trendingData.observe(viewLifecycleOwner, VideoFragmentObserver(this@VideoFragment,1))
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The placeholder only runs again while the real list is still hidden
        if (!(recyclerView.visibility == View.GONE) ) {
            return
        }
        shimmerLayout.startShimmer()
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the conditional restart in onResume.
        shimmerLayout.stopShimmer()
    }

}
