/*
 * Shows an app-open ad each time the process comes to the foreground, and reloads one after it is
 * dismissed. It registers itself for process lifecycle events and for activity callbacks, which
 * keep track of the activity the ad is shown on. Showing is blocked by premium, by an ad already
 * on screen, or by Constants.checkInter. Dismissal sets checkInter to true itself, so the next
 * show waits until something clears that flag. Show and dismiss are announced as string events on
 * the default EventBus.
 */
package ralretia.tech.speedtest.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ralretia.ads.AdsController
import org.greenrobot.eventbus.EventBus

class AppOpenManager(private val application: Application) :
    LifecycleObserver, Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Lives in the companion, so the flag is shared by every instance and readable without
         * one.
         */
        var isShowingAd = false
    }

    init {
        this.application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    private val LOG_TAG = "AppOpenManager"
    private val AD_UNIT_ID = "YOUR_AD_UNIT_ID"

    /**
     * Runs on process-level ON_START. openAds is turned off for 3 s, so several starts within that
     * window try to show at most once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (Constants.openAds) {
            Constants.openAds = false
            Handler().postDelayed(Runnable { Constants.openAds = true }, 3000)
            showAdIfAvailable()

        }
    }

    /**
     * If any condition fails, this loads an ad instead; fetchAd returns early when one is already
     * loaded.
     */
    fun showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable() && !Constants.checkInter && !Constants.PREMIUM) {
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // The shown ad is dropped and a new one is requested, since an app-open ad
                        // is shown only once.
                        appOpenAd = null
                        isShowingAd = false
                        Constants.checkInter = true
                        EventBus.getDefault().post("offOpenApp")
                        Constants.dismissOpenAds = true
                        fetchAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        if (AdsController.instance.debugMode) {
                            Toast.makeText(
                                application.applicationContext,
                                AD_UNIT_ID,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onAdShowedFullScreenContent() {
                        Constants.dismissOpenAds = false
                        EventBus.getDefault().post("showOpenApp")
                        if (AdsController.instance.debugMode) {
                            Toast.makeText(
                                application.applicationContext,
                                AD_UNIT_ID,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        Constants.checkInter = true
                        isShowingAd = true
                    }
                }
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback

            // With no tracked activity, the ad is not shown and stays loaded for the next try.
            if (currentActivity != null) {
                appOpenAd!!.show(currentActivity!!)
            }

        } else {
            fetchAd()
        }
    }

    /**
     * Does nothing if an ad is already loaded or the user is premium. A failed load leaves
     * appOpenAd null, so the next showAdIfAvailable call retries.
     */
    fun fetchAd() {
        if (isAdAvailable() || AdsController.instance.isPremium()) {
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
            }
        }
        val request: AdRequest = getAdRequest()
        if (Constants.PREMIUM) {
            return
        }
        AppOpenAd.load(
            application, AD_UNIT_ID, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )
    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    /**
     * Both started and resumed update the target, so the ad opens over whichever activity most
     * recently came forward.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    /**
     * Any activity being destroyed clears the target and drops the loaded ad, even if it was not
     * the tracked activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
        appOpenAd = null
    }
}
