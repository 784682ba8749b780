/*
 * Wraps the Play Billing client in a process-wide singleton that lists in-app products, reads
 * owned purchases, launches purchase flows, consumes purchases and acknowledges new ones,
 * reporting results to three optional listeners. Callers get the instance from getInstance, call
 * init with a Context, and chain the listener, query, error and debug setters; until init runs,
 * every client call is skipped by the null-safe calls. The two query methods store their work in
 * the shared runnable field and then call startServiceConnection. That method runs the work at
 * once if the client is ready, or connects and runs it from the setup callback on an OK response.
 * Because only the last stored runnable runs, a second query issued before setup finishes replaces
 * the first. closeConnection ends the client and drops the singleton, so the next getInstance
 * returns a fresh instance that needs init again.
 */
package com.garvono.dev

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

private const val TAG = "BillingIapService1"

class BillingIapService private constructor() : PurchasesUpdatedListener {

    private var mListener: IapListener? = null
    private var mQueryListener: IapQueryListener? = null
    private var mErrorListener: IapErrorListener? = null


    private var mIsServiceConnected: Boolean = false
    private var mIsDebuggable: Boolean = true

    private var billingClient: BillingClient? = null
    /**
     * Holds the pending query. It is overwritten by each query method and never cleared, so a
     * later successful setup runs the last query again.
     */
    private var runnable: Runnable? = null

    fun init(context: Context): BillingIapService {
        // Passing this as the listener routes every purchase result, including those from
        // purchaseItem, into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
        return this
    }

    fun debug(mIsDebuggable : Boolean): BillingIapService {
        this.mIsDebuggable = mIsDebuggable
        return this
    }

    fun isDebuggable(): Boolean {
        return mIsDebuggable
    }

    private fun startIapConnection() {
        billingClient?.startConnection(object : BillingClientStateListener{
            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
                // A disconnect is reported as -1 to the error listener, and the stored runnable is
                // left for the next successful connection.
                if(mErrorListener != null)
                    mErrorListener?.onErrorCode(-1)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponse = billingResult.responseCode
                // Only an OK setup runs the pending runnable; any other code goes to the error
                // listener and the work waits.
                if (billingResponse == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    if(runnable != null)
                        runnable?.run()
                } else if( mErrorListener != null)
                    mErrorListener?.onErrorCode(billingResponse)
            }
        })
    }

    private fun startServiceConnection() {
        // When the client is already ready, the runnable runs on the caller's thread before this
        // method returns.
        if(isReady()) {
            runnable?.run()
        } else {
            startIapConnection()
        }
    }

    fun queryOldPurchaseHistory() {
        runnable = Runnable {
            // queryPurchases answers synchronously with the in-app purchases the client has on
            // record, so no callback is involved.
            val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
            if(purchasesResult != null) {
                // ITEM_ALREADY_OWNED counts as success too; the list handed to the listener may
                // still be null.
                if (purchasesResult.responseCode == BillingClient.BillingResponseCode.OK || purchasesResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    if(mQueryListener != null) {
                        mQueryListener?.onQueryOldPurchase(purchasesResult.purchasesList)
                    }

                    // In debug mode the purchases are only walked through, nothing is done with them
                    if(mIsDebuggable) {
                        for(purchase in purchasesResult.purchasesList!!) {
                        }
                    }
                } else if(mQueryListener != null) {
                    mQueryListener?.onQueryOldPurchase(null)
                }
            } else if(mQueryListener != null) {
                mQueryListener?.onQueryOldPurchase(null)
            }
        }
        startServiceConnection()
    }

    fun getListItemsOnStore(skuItems: ArrayList<String>?) {
        // A null list returns before the runnable is replaced, so any pending query stays in
        // place.
        skuItems?: return
        runnable = Runnable {
            val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
            // Only in-app products are asked for, so subscription ids in skuItems return no
            // details.
            skuDetailsParamsBuilder.setSkusList(skuItems).setType(BillingClient.SkuType.INAPP)
            billingClient?.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        if(mListener != null) {
                            // The listener is called on failure as well, with the Play response
                            // code and a list that may be null.
                            mListener?.onListItemOnGooglePlay(billingResult.responseCode, skuDetailsList)
                        }
                        if(mIsDebuggable && skuDetailsList != null) {
                            for(skuDetails in skuDetailsList) {
                                skuDetails.sku
                                skuDetails.price
                            }
                        }
                    }
                })
        }
        startServiceConnection()
    }

    fun isReady(): Boolean{
        if(billingClient != null) {
            // Returns false when init has not built a client yet.
            return billingClient?.isReady ?: throw NullPointerException()
        }
        return false
    }

    fun closeConnection() {
        if(billingClient != null) {
            billingClient?.endConnection()
        }
        // Clears the companion reference, so this object is no longer handed out by getInstance.
        destroy()
    }

    /**
     * Bypasses startServiceConnection and the runnable, so the client must already be connected;
     * the result goes only to the given listener.
     */
    fun consumeItem(purchaseToken: String, listener: ConsumeResponseListener) {
        val consumeParams =
        ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        billingClient?.consumeAsync(consumeParams, listener)
    }

    fun purchaseItem(activity: AppCompatActivity, skuDetails: SkuDetails?) {
        // A null skuDetails returns without launching; a launched flow reports its outcome later
        // through onPurchasesUpdated.
        skuDetails ?: return
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient?.launchBillingFlow(activity, billingFlowParams)
    }

    override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
    ) {
        // Every purchase in a non-null list is acknowledged whatever the update's response code; a
        // null list does nothing.
        purchases?.forEach { purchase ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
                    if(mListener != null && billingResult != null)
                        // This fires once per acknowledged purchase, each time with the whole
                        // list: an update with two purchases calls onPurchaseDone twice with the
                        // same two-item list.
                        mListener?.onPurchaseDone(billingResult.responseCode, purchases)
                }
            })
        }
    }

    /**
     * Each setter replaces the previous listener and returns this so calls can be chained after
     * getInstance.
     */
    fun listener(iapListener: IapListener): BillingIapService {
        this.mListener = iapListener
        return this
    }

    fun query(queryListener: IapQueryListener): BillingIapService {
        this.mQueryListener = queryListener
        return this
    }

    fun error(errorListener: IapErrorListener): BillingIapService {
        this.mErrorListener = errorListener
        return this
    }


    companion object {

        /**
         * Null until the first getInstance and again after destroy.
         */
        private var billingIapService: BillingIapService? = null

        @JvmStatic
        fun getInstance(): BillingIapService {
            if(billingIapService == null)
                billingIapService = BillingIapService()
            return billingIapService as BillingIapService
        }

        @JvmStatic
        fun destroy() {
            billingIapService = null
        }
    }

    /**
     * Receives -1 on disconnect or the Play response code of a failed setup.
     */
    interface IapErrorListener {
        fun onErrorCode(error: Int)
    }

    /**
     * Receives null when the query fails or no client has been built.
     */
    interface IapQueryListener {
        fun onQueryOldPurchase(purchases: List<Purchase>?)
    }

    /**
     * Response codes are the Play Billing BillingResponseCode values passed through unchanged.
     */
    interface IapListener {
        fun onListItemOnGooglePlay(responseCode: Int, skuDetailsList: List<SkuDetails>?)
        fun onPurchaseDone(responseCode: Int, purchases: List<Purchase>?)
    }
}
