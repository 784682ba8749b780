package ralretia.tech.speedtest

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.dorlator.untils.AdDialog
import com.google.android.gms.ads.StandInAds
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil
import stubs.SpeedTestServer
import java.io.File
import java.time.Duration

/**
 * Drives the app as a user would, in Robolectric: starts MainActivity, lets time pass on the main
 * looper while the app's own threads run, and reads where the navigation stands.
 */
object AppDriver {

    /** Lets [ms] of clock time pass on the main looper, in small steps, while other threads work. */
    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        do {
            // Steps of at most 100 ms. The 5 ms real sleep between steps lets other threads post
            // to the looper.
            looper.idleFor(Duration.ofMillis(minOf(left, 100)))
            Thread.sleep(5)
            left -= 100
        } while (left > 0)
        // Runs whatever is due now, including tasks posted during the last sleep. With ms 0 the
        // loop runs once with a zero step.
        looper.idle()
    }

    /** Idles until [done] holds, failing after [timeoutMs] of real time. */
    fun waitUntil(timeoutMs: Long = 20_000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // Measured in real time. Looper time moves 100 ms per round regardless.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle(100)
            Thread.sleep(20)
        }
    }

    /** The outside servers on this machine: the stand-in stubs.SpeedTestServer on port 80. */
    fun startServers() {
        SpeedTestServer.start(80)
        val upload = "http://127.0.0.1/speedtest/upload.php"
        // All three upload URLs point at the local server.
        Constants.urlGet = upload
        Constants.urlGet2 = upload
        Constants.urlGet3 = upload
    }

    /** Starts the app; with [firstOpen] false it is started as after the first open. */
    fun launch(firstOpen: Boolean = false): ActivityController<MainActivity> {
        // Set before the activity is built, so its first screens read this value.
        PrefUtil.setFirstOpen(RuntimeEnvironment.getApplication(), firstOpen)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Starts the app and waits for the home screen. */
    fun launchToHome(): MainActivity {
        val activity = launch().get()
        waitUntil(what = "home") { destination(activity) == "mainFragment" }
        return activity
    }

    fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The id name of the current navigation destination. */
    fun destination(activity: MainActivity): String? =
        navController(activity).currentDestination?.id?.let { activity.resources.getResourceEntryName(it) }

    /** The fragment on screen. */
    fun current(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** A tap for views that act on touch (setPreventDoubleClickScaleView), past its debounce time. */
    fun touch(view: View) {
        // Robolectric's SystemClock follows the main looper, so idling 2 s moves elapsedRealtime
        // past any debounce window up to that length.
        idle(2_000)
        // Both events are at (1, 1), inside the view, so the bounds check passes and the UP runs
        // the action.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        val up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0)
        view.dispatchTouchEvent(down)
        view.dispatchTouchEvent(up)
        idle()
    }

    /** Writes what the activity shows to target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // A width of 0 means the window has never been laid out.
        if (root.width == 0) {
            // not shown yet: lay it out at the screen's size
            val metrics = activity.resources.displayMetrics
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        // maxOf(…, 1) is needed because createBitmap rejects a size of 0.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Puts back what tests change in statics that outlive one test. */
    fun reset() {
        // Each line undoes a static that a test may have set, so the next test starts clean.
        StandInAds.fill = false
        BillingClient.setTestPurchase(null)
        AdDialog.getInstance().hideLoading()
        Constants.PREMIUM = false
        Constants.testing = false
        Constants.IS_ACTIVITY_ACTIVE = false
    }
}
