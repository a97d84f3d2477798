// Stand-in for Firebase Analytics, which no registry here serves: the app only creates the shared
// instance at start, so this records nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor(val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics(context)
    }
}

/** The shared instance [a] and the lock [b] that MainScreen creates it under. */
object AnalyticsKt {
    @JvmField
    var a: FirebaseAnalytics? = null

    @JvmField
    val b = Any()
}
