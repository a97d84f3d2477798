/*
 * Top-level screen with a bottom navigation card. During onCreate it pads that card for the system
 * bars and requests the notification permission on Android 13 and later. It also subscribes to the
 * messaging topic "all", sets up Firebase and a shared analytics instance, and shows the Home
 * fragment. Home starts as the selected tab, and the two tab views get IndexedListener objects
 * carrying index 0 or 1 and this activity.
 */
package com.df.hdhub4u

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.callbacks.IndexedListener
import app.callbacks.MultiCallback
import com.df.hdhub4u.frag.Home
import com.github.furkankaplan.fkblurview.FKBlurView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.AnalyticsKt
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

class MainScreen : AppCompatActivity() {
    var homeTab: LinearLayout? = null
    var searchTab: LinearLayout? = null
    var homeIcon: ImageView? = null
    var searchIcon: ImageView? = null

    /**
     * The launcher is registered while the activity is being constructed, because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            return@registerForActivityResult
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_top_level)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<MaterialCardView>(R.id.bottom_nav_card), MultiCallback(1))


        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions
        // have no such prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both branches launch the same request. When a rationale is due, a toast
                // explaining the need is shown first.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    Toast.makeText(
                        this,
                        "Notification permission is required to send you updates.",
                        Toast.LENGTH_LONG
                    ).show()
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }


        FirebaseMessaging.getInstance().subscribeToTopic("all")
        // MultiCallback(2) logs whether this subscription succeeded.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(
            MultiCallback(2)
        )

        FirebaseApp.initializeApp(this)
        // Lazily create the shared FirebaseAnalytics instance
        if (AnalyticsKt.instance == null) {
            // The check is repeated while holding the lock, so two threads that both saw null
            // cannot each create an instance.
            synchronized(AnalyticsKt.lock) {
                if (AnalyticsKt.instance == null) {
                    val app = FirebaseApp.getInstance()
                    AnalyticsKt.instance = FirebaseAnalytics.getInstance(app.applicationContext)
                }
            }
        }

        // Initialize views
        homeTab = findViewById(R.id.home_tab)
        searchTab = findViewById(R.id.search_tab)
        homeIcon = findViewById(R.id.home_icon)
        searchIcon = findViewById(R.id.search_icon)

        val homeFragment = Home()

        // replace removes any fragment already in the container. When the activity is recreated,
        // onCreate runs again and puts in a fresh Home.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.nav_host_fragment_container, homeFragment)
            commit()
        }
        // The screen always opens with Home highlighted, matching the fragment just added.
        updateTabSelection(true, false)
        homeTab?.setOnClickListener(IndexedListener(0, this))
        searchTab?.setOnClickListener(IndexedListener(1, this))


        findViewById<FKBlurView>(R.id.blurView).getBlur(this, findViewById(R.id.blurView))


    }

    /**
     * The flags are independent, so passing (true, true) highlights both tabs. Setting isSelected
     * lets each icon's selector drawable switch state.
     */
    fun updateTabSelection(isHomeSelected: Boolean, isSearchSelected: Boolean) {
        homeIcon?.isSelected = isHomeSelected
        searchIcon?.isSelected = isSearchSelected

        // Background resource 0 clears the background. For example, (false, true) removes Home's
        // highlight and shows it on Search.
        homeTab?.setBackgroundResource(if (isHomeSelected) R.drawable.icon_background else 0)
        searchTab?.setBackgroundResource(if (isSearchSelected) R.drawable.icon_background else 0)
    }
}
