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

/** The shared instance and the lock that MainScreen creates it under. */
object AnalyticsKt {
    @JvmField
    var instance: FirebaseAnalytics? = null

    @JvmField
    val lock = Any()
}
