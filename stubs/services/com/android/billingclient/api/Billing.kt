// Stand-in for Google Play Billing (a billing service that no registry here serves), with only the
// members the app calls. It lets the app's code run and takes no money: it connects at once,
// answers a SKU query with details for each SKU asked, and answers every billing flow unpaid
// (USER_CANCELED). Only a test's own call to BillingClient.payNextFlow() makes the next flow paid:
// the listener then gets one PURCHASED, unacknowledged purchase of that SKU, and consuming it
// answers OK with its token. Every answer comes on the main thread, as the real library's do.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(stateListener: BillingClientStateListener) {
        // Setup always answers OK here, and disconnection is never signalled, whereas the real
        // client can answer failure codes such as BILLING_UNAVAILABLE.
        mainHandler.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        // Every SKU asked gets details here, holding only its id; the real query returns only
        // products the store knows, with prices.
        val details = params.skus.map { SkuDetails(it) }.toMutableList()
        mainHandler.post { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK, ""), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val paid = nextFlowPaid
        nextFlowPaid = false
        mainHandler.post {
            if (paid) {
                val purchase = Purchase(params.skuDetails.sku, UUID.randomUUID().toString())
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), mutableListOf(purchase))
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null)
            }
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        mainHandler.post { responseListener.onConsumeResponse(BillingResult(BillingResponseCode.OK, ""), params.purchaseToken) }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        /**
         * This does nothing here, whereas the real builder throws on build if pending purchases
         * were not enabled.
         */
        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
    }

    companion object {
        private var nextFlowPaid = false

        fun newBuilder(context: Context) = Builder()

        /** For a test only: the next billing flow is paid. */
        fun payNextFlow() {
            nextFlowPaid = true
        }
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class BillingResult(val responseCode: Int, val debugMessage: String)

class SkuDetails(val sku: String)

class SkuDetailsParams private constructor(val skus: List<String>) {
    class Builder internal constructor() {
        private var skus = listOf<String>()

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        /**
         * The type is ignored here, though the real client queries by it.
         */
        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class Purchase(sku: String, val purchaseToken: String) {
    val purchaseState = PurchaseState.PURCHASED
    val isAcknowledged = false
    val originalJson = "{\"productId\":\"$sku\",\"purchaseToken\":\"$purchaseToken\",\"purchaseState\":0}"
    /**
     * This is a fixed string here, whereas the real signature is one made over originalJson.
     */
    val signature = "unsigned"

    object PurchaseState {
        const val PURCHASED = 1
    }
}
