// Stand-in for Firebase Analytics' Kotlin extensions (a Google service that no registry here
// serves): one FirebaseAnalytics for the app, and the builder that fills an event's parameters.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Only String and Double values exist here; the real builder also takes Long and Bundle.
     */
    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
