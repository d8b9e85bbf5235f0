// Stand-in for Firebase Analytics (a Google service that no registry here serves). It sends
// nothing: while collection is enabled it keeps each logged event, name and parameters, in
// `events`, where the app's own code paths can be observed.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {
    val events = mutableListOf<Pair<String, Bundle>>()
    /**
     * Collection starts off here, whereas real Analytics collects by default until disabled.
     */
    private var collectionEnabled = false

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events.add(name to (params ?: Bundle()))
    }

    object Param {
        const val CURRENCY = "currency"
        const val PRICE = "price"
        const val VALUE = "value"
    }

    object Event {
        const val PURCHASE = "purchase"
        const val SIGN_UP = "sign_up"
    }
}
