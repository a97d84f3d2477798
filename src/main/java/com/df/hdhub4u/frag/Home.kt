/*
 * Builds the home screen: inflates the layout, links a tab strip to a ViewPager2, finds the
 * shimmer placeholders, message card, info and status texts and three click targets, then drives
 * them from two view models scoped to the activity. LiveData streams from DataViewModel are
 * observed against the view lifecycle, and each stream updates its own views. Network state from
 * NetworkViewModel is collected once the view is started, and each value is posted back to the
 * view as a runnable. showErrorCard is a separate helper that turns a fixed domain inside an error
 * text into a red, tappable link and slides its card into view.
 */
package com.df.hdhub4u.frag

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.transition.TransitionManager
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.df.hdhub4u.R
import com.df.hdhub4u.adapter.ShimmerAdapter
import com.df.hdhub4u.adapter.ShimmerAdapterMessage
import com.df.hdhub4u.adapter.ViewPagerAdapter
import com.df.hdhub4u.datamodel.DataViewModel
import com.df.hdhub4u.datamodel.NetworkViewModel
import com.df.hdhub4u.datamodel.NetworkViewModelFactory
import com.df.hdhub4u.datamodel.ViewModelFactory
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView

import app.callbacks.MultiCallback

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Views are assigned only in onCreateView, so reading any lateinit field before then throws
 * UninitializedPropertyAccessException.
 */
class Home : Fragment() {

    // ===== UI references =====
    var statusText: TextView? = null
    /**
     * Shows the latest infoX value; being nullable, writes through ?. are skipped instead of
     * throwing.
     */
    var infoText: TextView? = null
    lateinit var errorCard: CardView
    lateinit var textErrorGlobal: TextView

    /**
     * The real content list, which the isLoading observer swaps with shimmerList.
     */
    var listRv: RecyclerView? = null
    var shimmerList: ShimmerFrameLayout? = null
    lateinit var shimmerRv: RecyclerView
    /**
     * Placeholder that stands in for messageCard while isLoading is true.
     */
    var shimmerMessage:ShimmerFrameLayout?=null
    lateinit var shimmerRvmessage: RecyclerView
    var messageCard:MaterialCardView?=null
    var messageText:MaterialTextView?=null

    lateinit var btnBrowser: MaterialCardView
    lateinit var btnTG: MaterialCardView

    lateinit var tilQuery: MaterialTextView
    /**
     * Holds the raw infoX value, which the Telegram button decodes.
     */
    var query: String = ""

    // ===== Tabs & refresh =====
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    /**
     * Fades in on every infoX value, and its animation is cleared 6 s after a true dataRefreshed.
     */
    lateinit var refreshIcon: AppCompatImageView

    // ===== Logic =====
    lateinit var viewModel: DataViewModel
    lateinit var networkViewModel: NetworkViewModel
    /**
     * Mirrors the latest isConnected value; it reads true until the first collected value arrives.
     */
    var connected: Boolean = true

    // Decodes Base64 text, ignoring whitespace and restoring missing padding; null if invalid
    fun decodeBase64(input: String): String? {
        return try {
            val clean = input.replace(Regex("\\s"), "")
            // Padding example: 10 clean chars gives (4 - 2) % 4 = 2, so "==" is appended; 8 chars
            // gives (4 - 0) % 4 = 0, so nothing is added.
            val bytes = Base64.decode(clean + "=".repeat((4 - clean.length % 4) % 4), Base64.DEFAULT)
            String(bytes, Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * Takes the card and text view as parameters rather than using the fields, so it styles
     * whichever pair the caller passes.
     */
    fun showErrorCard(errorCard: CardView, errorLink: TextView) {

        val text = errorLink.text
        val domain = "streamsite.example"

        val spannable = SpannableString(text)

        // indexOf returns -1 when the domain is absent, which makes end meaningless; the check
        // below keeps it from being used.
        val start = text.indexOf(domain)
        val end = start + domain.length

        if (start >= 0) {

            // Red link color
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#D32F2F")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Clickable
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://$domain")
                        )
                        // Starts the browser intent from the tapped widget's context, so no
                        // fragment reference is needed inside the span.
                        widget.context.startActivity(intent)
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Assigned even when the domain was not found, in which case the view just gets an
        // unstyled copy of its own text.
        errorLink.text = spannable
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        errorLink.movementMethod = LinkMovementMethod.getInstance()

        // ===== Animate in =====
        errorCard.visibility = View.VISIBLE
        // Start state for the slide-in: fully transparent and 80 px below the resting position.
        errorCard.alpha = 0f
        errorCard.translationY = 80f

        // Over 500 ms the card fades to opaque and rises back to translationY 0, slowing near the
        // end.
        errorCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.dd, container, false)

        // ===== VIEW PAGER & TAB =====
        tabLayout = view.findViewById(R.id.action_bar)
        viewPager = view.findViewById(R.id.view_pager)
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.app_bar)

        val adapter = ViewPagerAdapter(requireActivity())
        viewPager.adapter = adapter
        // attach() throws if the ViewPager2 has no adapter, so it must run after the adapter is
        // set.
        TabLayoutMediator(
            tabLayout,
            viewPager,
            MultiCallback(3)).attach()

        // ===== UI =====
        statusText = view.findViewById(R.id.status_text)
        infoText = view.findViewById(R.id.info_text)
        errorCard = view.findViewById(R.id.errorCard)
        textErrorGlobal = view.findViewById(R.id.textErrorGlobal)

        listRv = view.findViewById(R.id.recyclerView)

        shimmerList = view.findViewById(R.id.shimmerList)
        shimmerRv = view.findViewById(R.id.shimmerRv)
        // A RecyclerView lays out nothing without a layout manager, so each shimmer list gets one
        // before its adapter.
        shimmerRv.layoutManager = LinearLayoutManager(requireActivity())
        shimmerRv.adapter = ShimmerAdapter()

        shimmerMessage = view.findViewById(R.id.shimmerMessage)
        messageCard = view.findViewById(R.id.messageCard)
        messageText = view.findViewById(R.id.messageText)
        shimmerRvmessage = view.findViewById(R.id.shimmerRvMessage)
        shimmerRvmessage.layoutManager = LinearLayoutManager(requireActivity())
        shimmerRvmessage.adapter = ShimmerAdapterMessage()

        refreshIcon = view.findViewById(R.id.refresh)

        // ===== VIEWMODEL =====
        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelFactory(requireContext())
        )[DataViewModel::class.java]

        // Observers are bound to viewLifecycleOwner, so LiveData drops them when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {

                viewModel.message.observe(viewLifecycleOwner) { msg ->
                    messageText?.text = msg
                    // The card's current visibility is read and written back unchanged; the
                    // delayed transition animates the layout change caused by the new text.
                    val visible = messageCard?.isVisible == true
                    TransitionManager.beginDelayedTransition(messageCard!!)

                    messageCard?.visibility = if (visible) View.VISIBLE else View.GONE
                }

                // Each infoX value updates the info text, stores the raw value in query and
                // replays the fade-in on the refresh icon.
                viewModel.infoX.observe(viewLifecycleOwner) { msg ->
                    infoText?.text = msg
                    query = msg

                    // Load the animation XML
                    val fadeInAnimation: Animation = AnimationUtils.loadAnimation(
                        requireContext(),
                        R.anim.fade_in)

                    //animate the small refresh icon for hint user
                    refreshIcon.startAnimation(fadeInAnimation)
                }

                viewModel.infoC.observe(viewLifecycleOwner) { msg ->
                    statusText?.text = msg
                    // tilQuery shows the decoded address for the browser button; an invalid input
                    // decodes to null and shows nothing.
                    tilQuery.text = decodeBase64(msg).orEmpty()
                    // LiveData delivers to observers only once the owner is at least STARTED,
                    // which comes after onCreateView returns, so tilQuery has been assigned by
                    // then.
                    // Each emission flips tilQuery's visibility whatever the message holds, so two
                    // emissions in a row leave it as it was.
                    tilQuery.visibility = if (tilQuery.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }

                // While loading, both shimmer placeholders show and the list and message card
                // hide; false reverses all four.
                viewModel.isLoading.observe(viewLifecycleOwner){isLoading ->
                    messageCard?.visibility = if (isLoading) View.GONE else View.VISIBLE
                    shimmerList?.visibility = if (isLoading) View.VISIBLE else View.GONE
                    listRv?.visibility = if (isLoading) View.GONE else View.VISIBLE
                    shimmerMessage?.visibility = if (isLoading) View.VISIBLE else View.GONE
                }

                // A false value is ignored, so only a refresh that reports success stops the icon
                // animation.
                viewModel.dataRefreshed.observe(viewLifecycleOwner) { updated ->
                    if (updated) {
                        // Stop the refresh icon animation after a while
                        lifecycleScope.launchWhenCreated {
                            // Suspends for 6000 ms; this coroutine runs in the fragment's own
                            // lifecycleScope, not the view's.
                            delay(6000)
                            refreshIcon.clearAnimation()
                        }
                    }
                }
            }
        }

        tilQuery = view.findViewById(R.id.tilQuery)
        // A TextView set to marquee ellipsizing scrolls only while selected.
        tilQuery.isSelected = true
        btnBrowser = view.findViewById(R.id.btnBrowser)
        // All three click targets use HomeClickListener, with second argument 0 for the browser
        // card, 1 for the Telegram card and 2 for the refresh icon.
        btnBrowser.setOnClickListener(HomeClickListener(this, 0))

        btnTG = view.findViewById(R.id.btnTelegram)
        btnTG.setOnClickListener(HomeClickListener(this, 1))

        refreshIcon.setOnClickListener(HomeClickListener(this, 2))

        // Scoping to the activity returns the same NetworkViewModel instance to every fragment in
        // that activity.
        networkViewModel = ViewModelProvider(
            requireActivity(),
            NetworkViewModelFactory(requireActivity().applicationContext)
        )[NetworkViewModel::class.java]

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Checks the current connection state before collecting and posts ErrorDisplayTask
            // right away if it is false.
            if(!networkViewModel.isConnected.value) view.post (ErrorDisplayTask(0, this@Home))

            // Collect changes in Network State
            networkViewModel.isConnected.collect { connected ->
                this@Home.connected = connected

                // Ensure we are running on the Main Thread for the UI
                view.post(ErrorStateRunnable(connected, this@Home, 0))
            }
        }

        return view
    }


}
