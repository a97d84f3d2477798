/*
 * Shows a list of notifications, with a shimmer placeholder list on screen until showContent swaps
 * in the real RecyclerView. onCreateView binds the views and gets two ViewModels scoped to the
 * activity, so their state outlives this fragment's view. It then observes the loading and data
 * LiveData and collects the connectivity flow. Connectivity changes are posted to the root view
 * instead of being applied while collecting. onPause and onResume keep the shimmer animation in
 * step with which list is visible, and showErrorCard styles a site name in the error text and
 * animates the card in.
 */
package com.df.hdhub4u.frag

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.df.hdhub4u.R
import com.df.hdhub4u.adapter.ShimmerAdapterNotification
import com.df.hdhub4u.datamodel.NetworkViewModel
import com.df.hdhub4u.datamodel.NetworkViewModelFactory
import com.df.hdhub4u.datamodel.NotificationViewModel
import com.df.hdhub4u.datamodel.ViewModelFactoryNotification
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.launch

class Notification : Fragment() {

    lateinit var viewModel: NotificationViewModel
    lateinit var networkViewModel: NetworkViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var shimmerRecycler: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var errorLink: TextView
    lateinit var errorCard: CardView
    lateinit var statusText: MaterialTextView
    /**
     * Starts as true and is overwritten by every value the connectivity flow emits.
     */
    var isConnected = true

    override fun onPause() {
        super.onPause()
        shimmerLayout.stopShimmer()
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // A hidden real list means showContent has not run yet, so the shimmer resumes only while
        // content is still loading.
        if (recyclerView.visibility == View.GONE) {
            shimmerLayout.startShimmer()
        }
    }

    /**
     * Touches lateinit views, so it must not run before onCreateView. It also stops the
     * pull-to-refresh spinner.
     */
    fun showContent() {
        swipeRefreshLayout.isRefreshing = false
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    fun showErrorCard(errorCard: CardView, errorLink: TextView) {
        // ✅ Make the site name in the error text clickable
        val spannable = SpannableString(errorLink.text)
        // indexOf gives -1 when the name is missing, and the start >= 0 guard then skips both
        // spans. For example, "Visit mirror.example now" gives start 6 and end 6 + 14 = 20.
        val start = spannable.indexOf("mirror.example")
        val end = start + "mirror.example".length

        if (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#D32F2F")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://mirror.example"))
                    widget.context.startActivity(intent)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        errorLink.text = spannable
        // Without LinkMovementMethod the TextView never sends taps to the ClickableSpan.
        errorLink.movementMethod = LinkMovementMethod.getInstance()

        errorCard.visibility = View.VISIBLE
        // The card starts transparent and 80 px lower, then fades in and slides into place over
        // 500 ms.
        errorCard.alpha = 0f
        errorCard.translationY = 80f
        errorCard.animate().alpha(1f).translationY(0f).setDuration(500).setInterpolator(DecelerateInterpolator()).start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notification, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        shimmerLayout = view.findViewById(R.id.shimmerLayout)
        shimmerRecycler = view.findViewById(R.id.shimmerRecycler)
        statusText = view.findViewById(R.id.statusText)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        errorLink = view.findViewById(R.id.errorLink)
        errorCard = view.findViewById(R.id.errorCard)

        // ⬇️ Shimmer setup
        shimmerRecycler.layoutManager = LinearLayoutManager(requireContext())
        shimmerRecycler.adapter = ShimmerAdapterNotification()
        shimmerRecycler.setHasFixedSize(true)
        shimmerRecycler.isNestedScrollingEnabled = false

        // ⬇️ Main content RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = true
        // onResume reads this visibility as its "still loading" signal until showContent makes the
        // list visible.
        recyclerView.visibility = View.GONE // Initially hidden

        // ✅ ViewModel setup
        viewModel = ViewModelProvider(requireActivity(), ViewModelFactoryNotification(requireContext())).get(NotificationViewModel::class.java)
        networkViewModel = ViewModelProvider(requireActivity(), NetworkViewModelFactory(requireActivity().applicationContext)).get(NetworkViewModel::class.java)

        // ✅ Notification data setup
        viewLifecycleOwner.lifecycleScope.launch {
            // Observers bound to viewLifecycleOwner detach when the view is destroyed. The second
            // constructor argument, 0 or 1, tells the two observer instances apart.
            viewModel.isLoading.observe(viewLifecycleOwner, Observer(NotificationStateObserver(this@Notification, 0)))
            viewModel.notificationData.observe(viewLifecycleOwner, Observer(NotificationStateObserver(this@Notification, 1)))
        }

        // ✅ Pull-to-refresh handler
        swipeRefreshLayout.setOnRefreshListener(NotificationRefreshListener(this))

        // ✅ Network connectivity observer
        viewLifecycleOwner.lifecycleScope.launch {
            // The current value is checked once before collecting, so an offline state at startup
            // is posted right away.
            if (!networkViewModel.isConnected.value) {
                view.post(ErrorDisplayTask(1, this@Notification))
            }

            // collect suspends for as long as the view lifecycle scope lives and is cancelled
            // together with it.
            networkViewModel.isConnected.collect { connected ->
                isConnected = connected
                view.post(ErrorStateRunnable(connected, this@Notification, 1))
            }
        }

        return view
    }
}
