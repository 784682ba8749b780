/*
 * Reaches the settings screen through home and the speed test, then checks the speed-unit dialog,
 * the notification switch with its confirm and cancel dialog, and the feedback, update and policy
 * rows. Results are read from views, PrefUtil, started or stopped services and started activities.
 * Preferences outlive a test, so tearDown puts back the unit and the notification setting that
 * every test starts from.
 */
package ralretia.tech.speedtest.ui.setting

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.destination
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.noti.NetworkService
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter

/** The settings screen, reached from the speed test's gear. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppDriver.reset()
        // PrefUtil keeps its preferences object between tests of a run
        UnitConverter.currentUnit = "Mbps"
        // Mbps with notifications on is the state the other tests assume.
        PrefUtil.setDataCurrent(app, "Mbps")
        PrefUtil.setNotification(app, true)
    }

    /**
     * Two hops, each waited for, because settings is reached only from the speed test.
     */
    private fun openSettings(): MainActivity {
        val activity = AppDriver.launchToHome()
        go(activity, R.id.btnSpeedTest, "speedTestFragment")
        go(activity, R.id.ivSetting, "settingFragment")
        return activity
    }

    /** Taps [id] (past its debounce time) and waits until [target] is on screen. */
    private fun go(activity: MainActivity, id: Int, target: String) {
        activity.click(id)
        waitUntil(what = target) { destination(activity) == target }
        AppDriver.idle(500)
    }

    private fun MainActivity.click(id: Int) {
        // The idle afterwards lets anything the click posted run before the caller checks.
        AppDriver.idle(500)
        findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    @Test
    fun theUnitChosenInSettingsShowsOnTheSpeedTestLabelsAndIsKept() {
        val activity = openSettings()
        activity.click(R.id.layoutSpeedUnits)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Mbps is checked because tearDown restored it.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rbMbps).isChecked)
        dialog.findViewById<RadioButton>(R.id.rbKbs).performClick()
        // Choosing a unit closes the dialog at once, with no OK step.
        assertFalse(dialog.isShowing)
        assertEquals("kB/s", activity.findViewById<TextView>(R.id.tvUnit).text.toString())
        // Both the settings label and the saved preference take the new unit.
        assertEquals("kB/s", PrefUtil.dataCurrent(app))

        go(activity, R.id.imBack, "speedTestFragment")
        // Back on the speed test, the download and upload labels show the unit too.
        assertEquals("kB/s", activity.findViewById<TextView>(R.id.tvUnitDownload).text.toString())
        assertEquals("kB/s", activity.findViewById<TextView>(R.id.tvUnitUpload).text.toString())
    }

    @Test
    fun theNotificationSwitchStartsTheServiceWhichPostsItsNotificationAndOffStopsIt() {
        // The switch starts off, so a tap turns it on.
        PrefUtil.setNotification(app, false)
        val activity = openSettings()
        val switch = activity.findViewById<SwitchCompat>(R.id.swNoti)
        assertFalse(switch.isChecked)

        switch.performClick()
        // The switch first asks, and only Yes starts the service.
        AppDriver.touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvYes))
        val started = shadowOf(app).nextStartedService
        assertEquals(NetworkService::class.java.name, started.component?.className)
        assertTrue(PrefUtil.getNotification(app))
        assertEquals(app.getString(R.string.on), activity.findViewById<TextView>(R.id.tvOnOff).text.toString())

        // Built from the very intent that was started, so the service sees the same extras.
        val service = Robolectric.buildService(NetworkService::class.java, started).create().startCommand(0, 1).get()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(164)
        assertEquals(app.getString(R.string.channel_id), posted.channelId)
        // The posted notification is the one passed to startForeground.
        assertEquals(posted, shadowOf(service).lastForegroundNotification)

        while (shadowOf(app).nextStoppedService != null) {} // the stop done before each start
        switch.performClick()
        AppDriver.idle()
        // Turning off stops NetworkService and saves false.
        assertEquals(NetworkService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertFalse(PrefUtil.getNotification(app))
        assertEquals(app.getString(R.string.off), activity.findViewById<TextView>(R.id.tvOnOff).text.toString())
    }

    @Test
    fun cancellingTheNotificationQuestionPutsTheSwitchBackAndStartsNothing() {
        PrefUtil.setNotification(app, false)
        val activity = openSettings()
        val switch = activity.findViewById<SwitchCompat>(R.id.swNoti)
        switch.performClick()
        AppDriver.touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvCancel))
        // Gives the dialog's dismissal and the switch reset time to run.
        AppDriver.idle(600)
        assertFalse(switch.isChecked)
        // Nothing was started, and the setting stays off.
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(PrefUtil.getNotification(app))
    }

    @Test
    fun feedbackUpdateAndPolicyOpenMailStoreAndBrowser() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // else home asks for it
        val activity = openSettings()
        activity.click(R.id.layoutFeedback) // no mail app: a hint, nothing started
        assertNull(shadowOf(activity).nextStartedActivity)
        // The hint is a toast with this fixed text.
        assertEquals("You need install gmail", ShadowToast.getTextOfLatestToast())

        val mail = ComponentName("mail.app", "mail.app.Compose")
        // An activity filtered for SENDTO with the mailto scheme lets the mail intent resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
        activity.click(R.id.layoutFeedback)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        // Exactly one recipient address.
        assertNotNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL)?.single())
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Feedback"))

        activity.click(R.id.layoutUpdate)
        // The update row opens the store page for this package.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        activity.click(R.id.layoutPolicy)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The policy row opens a web page over https.
        assertTrue(browser.dataString!!.startsWith("https://"))
    }
}
