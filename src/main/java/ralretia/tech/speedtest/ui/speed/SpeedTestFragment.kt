/*
 * Runs the speed-test screen. It shows the idle wave animation and the network info, asks for a
 * speed unit before the first test, and then switches the layout into measuring mode and starts
 * the ping step. Results reach the screen through the shared viewModel's LiveData for ping,
 * download and upload, and observers format them into text views. When a run finishes, testDone
 * copies the values into mNetSpeed, inserts it and navigates to the detail screen. The flags
 * isMeasuring and cancelThread and the global Constants.testing track whether a run is live and
 * decide what the back action does, while an EventBus subscription hides and restores the ad slot.
 */
package ralretia.tech.speedtest.ui.speed

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.fragment_speed_test_2.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.test.GetSpeedTestHostsHandler
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DeleteDialogListener
import ralretia.tech.speedtest.util.InfoDialogListener
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.SessionManager
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.convertDpToPx
import ralretia.tech.speedtest.util.displayToast
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView
import ralretia.tech.speedtest.util.showDialogBack
import ralretia.tech.speedtest.util.showDialogInfo
import ralretia.tech.speedtest.util.showInvisible

/**
 * The layout passed to BaseFragment supplies the synthetic view references (btnTest, waveView,
 * pingView and so on) that the methods below use.
 */
class SpeedTestFragment : BaseFragment(R.layout.fragment_speed_test_2) {

    private lateinit var navController: NavController
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Set true when leaving the screen with no live run, and reset to false by startTest.
     */
    var cancelThread: Boolean = false
    var getSpeedTestHostsHandler: GetSpeedTestHostsHandler? = null

    /**
     * These three results are copied into mNetSpeed by saveResultTestToDb, and in this class they
     * are only read.
     */
    var mPing: Double = 0.0
    var downloadSpeed: Double = 0.0
    var uploadSpeed: Double = 0.0

    /**
     * Cancelled on the back action with no run, before navigating to settings, and in testDone.
     */
    var job: CompletableJob = Job()

    var mNetSpeed: NetSpeed = NetSpeed()
    var mThread: Thread? = null
    var isMeasuring: Boolean = false
    /**
     * Set true when the user confirms leaving a running test, and cleared again by startTest.
     */
    var isCancelMeasuringByBack: Boolean = false
    /**
     * While true, the back action only shows a toast; showAds clears it.
     */
    var isLoadingAds: Boolean = false
    var backDialog: MaterialDialog? = null
    var shouldShowDialog: Boolean = false
    /**
     * Counts non-null network emissions so the success event is logged once per fragment instance;
     * the field is not reset in onViewCreated.
     */
    var count: Int = 0
    /**
     * Holds the radio selection in the unit dialog until setDialogGotit commits it; if the user
     * taps OK without choosing, the current value is kept.
     */
    var speedUnit: String = "Mbps"

    override fun onFragmentBackPressed() {
        if (isLoadingAds) {
            displayToast(getString(R.string.please_wait_a_moment))
        } else {
            // While a measurement runs, leaving needs confirmation; otherwise the screen cancels
            // its work and pops straight away.
            when {
                isMeasuring -> {
                    backDialog = showDialogBack(object : DeleteDialogListener {
                        override fun delete() {
                            // Confirming only resets the flags and restores the idle layout; the
                            // back stack is not popped, so the user stays on this screen.
                            isCancelMeasuringByBack = true
                            isMeasuring = false
                            Constants.testing = false
                            showHideUITesting(false)
                        }

                        override fun cancel() = Unit
                    })
                    backDialog?.show()
                }
                else -> {
                    // The global testing flag is cleared before popping so other screens do not
                    // see a test as still in progress.
                    cancelThread = true
                    job.cancel()
                    Constants.testing = false
                    findNavController().popBackStack()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Dialogs are dismissed here so they do not outlive the paused fragment's window.
        backDialog?.dismiss()
        hideDialogLoading()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // The fragment instance survives on the back stack while its view is rebuilt, for example
         // on return from settings, so the flag is reset here.
         isMeasuring = false
         Log.d("AppDebug", "onViewCreated: $cancelThread")
        MainActivity.logEvent("Speedtest2_Show", null)
        // A fresh NetSpeed keeps the host, IPs and results of an earlier run out of the next
        // record.
        mNetSpeed = NetSpeed()
        navController = findNavController()
        initThread()
        initWaveView()
        initTips()
        Hawk.init(lifecycleActivity).build()
        // In Hawk, "SpeedTest" true means the unit has not been chosen yet; it is written only
        // when missing, so a stored false survives restarts.
        if (!Hawk.contains("SpeedTest")) Hawk.put("SpeedTest", true)
        btnTest.setPreventDoubleClick(300) {
            MainActivity.logEvent("Speedtest2_Testbtn_Clicked", null)
            try {
                // The first tap clears the flag and opens the unit dialog chain, which calls
                // startTest from its last button. Later taps label with the current unit and start
                // at once: "MB/s" shows "MB/s", and any unit other than kB/s or MB/s shows "Mbps".
                if (Hawk.get("SpeedTest")) {
                    Hawk.put("SpeedTest", false)
                    setDialogChangeSpeed()
                } else {
                    when (UnitConverter.currentUnit) {
                        "kB/s" -> setText("kB/s")
                        "MB/s" -> setText("MB/s")
                        else -> setText("Mbps")
                    }
                    startTest()
                }
            } catch (e: Exception) {}
        }
        im_back.setPreventDoubleClick(300) {
            MainActivity.logEvent("Speedtest2_Backbtn_Clicked", null)
            onFragmentBackPressed()
        }
        ivSetting.setPreventDoubleClick(300) {
            MainActivity.logEvent("Speedtest2_Setting_Clicked", null)
            val currentDest = navController.currentDestination
            // Navigating with this action from another destination throws
            // IllegalArgumentException, so quick repeated taps are guarded by checking the current
            // destination.
            if (currentDest != null && currentDest.id == R.id.speedTestFragment) {
                job.cancel()
                navController.navigate(R.id.action_speedTestFragment_to_settingFragment)
            }
        }
        subscribeObserver()
        tvUnitDownload.text = UnitConverter.currentUnit
        tvUnitUpload.text = UnitConverter.currentUnit

        // Premium users get no ad slot, and updateUINoAds re-anchors the layout into the freed
        // space.
        if (!Constants.PREMIUM) showAdsTest()
        else updateUINoAds()
        initScroll()
    }

    private fun initScroll() {
        // A 2000 ms debounce; the view scrolls by maxScrollAmount over 1000 ms, then the arrow
        // fades out.
        ivScrollDown.setPreventDoubleClickScaleView(2000) {
            MainActivity.logEvent("Speedtest2_Rolldown_Clicked", null)
            scrollView.smoothScrollTo(0, scrollView.maxScrollAmount, 1000)
            ivScrollDown.animate().alpha(0f)
        }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        })
    }

    private fun showAdsTest() {
        val viewAddTabLayoutAds = LayoutInflater.from(context).inflate(
            R.layout.admod_native_small, null
        )
        showAdsNative("SpeedTest", layout_ad, viewAddTabLayoutAds)
    }

    private fun setText(unit: String) {
        tvUnitDownload.text = unit
        tvUnitUpload.text = unit
    }

    private fun setDialogChangeSpeed() {
        MainActivity.logEvent("TDialog_SpeedUnit_Show", null)
        // Flow: the radio listener stores the choice, and OK dismisses the dialog, commits it
        // through setDialogGotit and logs it. For example, "kB/s" falls through to the else branch
        // and logs "kbBs".
        val builder = AlertDialog.Builder(context)
        val dialogView: View = LayoutInflater.from(context).inflate(
            R.layout.dialog_choose_your_speed,
            null
        )
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        // A transparent window background lets the inflated layout's own shape show.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(0))
        if (alertDialog.isShowing.not()) {
            alertDialog.show()
        }
        setOnChangeListener(dialogView, alertDialog)
        dialogView.findViewById<Button>(R.id.btnOk).setOnClickListener {
            alertDialog.dismiss()
            setDialogGotit()
            when (speedUnit) {
                "Mbps" -> MainActivity.logEvent(
                    "TDialog_SpeedUnit_Param",
                    bundleOf("SpeedUnit_Name" to "Mbps")
                )
                "MB/s" -> MainActivity.logEvent(
                    "TDialog_SpeedUnit_Param",
                    bundleOf("SpeedUnit_Name" to "MBs")
                )
                else -> MainActivity.logEvent(
                    "TDialog_SpeedUnit_Param",
                    bundleOf("SpeedUnit_Name" to "kbBs")
                )
            }
        }
    }

    private fun setOnChangeListener(dialogView: View, alertDialog: Dialog) {
        val rgChoose = dialogView.findViewById<RadioGroup>(R.id.rgSpeed)
        // Only these three ids change speedUnit; any other checked id leaves it as it was.
        rgChoose.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbKbs -> {
                    speedUnit = "kB/s"
                }
                R.id.rbMBs -> {
                    speedUnit = "MB/s"
                }
                R.id.rbMbps -> {
                    speedUnit = "Mbps"
                }
            }
        }
    }

    /**
     * Commits the unit in three places: the labels, UnitConverter.currentUnit (read by the
     * download and upload observers) and preferences. It then shows the got-it dialog, whose
     * button starts the test.
     */
    private fun setDialogGotit() {
        tvUnitDownload.text = speedUnit
        tvUnitUpload.text = speedUnit
        UnitConverter.currentUnit = speedUnit
        PrefUtil.setDataCurrent(lifecycleActivity?.application, speedUnit)
        val builder = AlertDialog.Builder(context)
        val dialogView: View = LayoutInflater.from(context).inflate(
            R.layout.layout_i_got_it,
            null
        )
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(0))
        if (alertDialog.isShowing.not()) {
            alertDialog.show()
        }
        val btnOk = dialogView.findViewById<Button>(R.id.btnOk)
        btnOk.setPreventDoubleClickScaleView(300) {
            alertDialog.dismiss()
            startTest()
        }
    }

    private fun updateUINoAds() {
        // Re-anchors the layout once the ad is gone: networkInfo goes to the parent bottom, the
        // speed, measure and button containers are centred vertically in the parent, and the tip
        // sits 12 dp above networkInfo.
        if (isSafe()) {
            layout_ad?.visibility = View.GONE
            val set = ConstraintSet()
            set.clone(layoutToClone)
            set.clear(R.id.networkInfo, ConstraintSet.TOP)
            set.connect(R.id.networkInfo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )

            set.clear(R.id.layout_speed_test, ConstraintSet.TOP)
            set.connect(R.id.layout_speed_test, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP )

            set.clear(R.id.layout_measure, ConstraintSet.TOP)
            set.connect(R.id.layout_measure, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP )
            set.connect(R.id.layout_measure, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )

            set.clear(R.id.btnTestContainer, ConstraintSet.TOP)
            set.clear(R.id.btnTestContainer, ConstraintSet.BOTTOM)
            set.connect(R.id.btnTestContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP )
            set.connect(R.id.btnTestContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )

            set.clear(R.id.tvTip, ConstraintSet.TOP)
            set.connect(R.id.tvTip, ConstraintSet.BOTTOM, R.id.networkInfo, ConstraintSet.TOP, convertDpToPx(12) )
            set.applyTo(layoutToClone)
        }
    }

    private fun startTest() {
        MainActivity.logEventScreen("Speedtest2_View", requireActivity())
        logScreen("Speedtest2_View")
        // Without a connection, an info dialog is shown instead, and its dismissal calls
        // onFragmentBackPressed. Since isMeasuring is still false at that point, this pops the
        // screen.
        if (SessionManager.isConnectedToTheInternet(lifecycleActivity)) {
            Constants.checkInter = true
            Constants.testing = true
            startTime = System.currentTimeMillis()
            endTime = 0L
            // The values are zeroed so every observer shows "0" until new readings arrive.
            viewModel.setDownload(0.0)
            viewModel.setUpload(0.0)
            viewModel.setPing(0.0)

            // The flags are set before the UI switch and before initThread and startPing, so a
            // back press during the run takes the confirm-dialog branch.
            isMeasuring = true
            isCancelMeasuringByBack = false
            cancelThread = false
            showHideUITesting(true)
            initThread()
            // The handler is dropped here, and onResume creates and starts a new one.
            getSpeedTestHostsHandler = null
            startPing()
        }
        else showDialogInfo(
            getString(R.string.please_connect_to_the_internet_to_use_nthis_feature),
            object : InfoDialogListener {
                override fun onDismiss() {
                    onFragmentBackPressed()
                }
            })
    }

    /**
     * Ends the wait for ads by completing the test, then clears isLoadingAds so back presses work
     * again.
     */
    fun showAds() {
        backDialog?.dismiss()
        Constants.checkInter = true
        testDone()
        isLoadingAds = false
    }

    fun testDone() {
        backDialog?.dismiss()
        // Order: cancel the job, drop the thread reference, stop the ping animation, persist the
        // result and hand it to the viewModel for the detail screen, then navigate only if this
        // screen is still the current destination.
        if (isSafe()) {
            job.cancel()
            mThread = null

            pingView?.cancelAnim()
            saveResultTestToDb()
            viewModel.setSelectedNetSpeed(mNetSpeed)
            val extras = FragmentNavigatorExtras(
                layoutTransPing to "transPing",
                layoutTransDownload to "transDownload",
                layoutTransUpload to "transUpload",
                networkInfo to "layoutNetworkInfo"
            )
            Constants.testing = false
            if (navController.currentDestination?.id == R.id.speedTestFragment) {
                navController.navigate(R.id.action_speedTestFragment_to_detailFragment)
            }
        }
    }

    private fun saveResultTestToDb() {
        // The this@SpeedTestFragment labels are needed because NetSpeed has properties with the
        // same names, which would otherwise resolve to the receiver inside apply.
        mNetSpeed.apply {
            ping = mPing.toFloat()
            downloadSpeed = this@SpeedTestFragment.downloadSpeed.toFloat()
            uploadSpeed = this@SpeedTestFragment.uploadSpeed.toFloat()
        }
        Log.d("AppDebug", "saveResultTestToDb: $mNetSpeed")
        viewModel.insertResultTest(mNetSpeed)
    }

    private fun showHideUITesting(isShow: Boolean) {
        // With isShow true, the measuring views appear and the test button and settings are
        // hidden; pingView fades in over 2 s, or snaps to transparent when isShow is false. The
        // wave is stopped in both cases.
        waveView?.stop()
        layout_speed_test?.showInvisible(isShow)
        imBackground?.showInvisible(isShow)
        layout_measure?.showInvisible(isShow)
        btnTestContainer?.showInvisible(!isShow)
        ivSetting?.showInvisible(!isShow)
        pingView?.apply {
            if (isShow) animate().alpha(1f).setDuration(2000).setListener(null)
            else alpha = 0f
        }
    }

    private fun initWaveView() {
        // The wave animates from view creation until showHideUITesting stops it.
        with(waveView) {
            duration = 5000
            style = Paint.Style.FILL
            color = ContextCompat.getColor(this.context, R.color.colorBlue)
            interpolator = LinearOutSlowInInterpolator()
            start()
        }
    }

    private fun subscribeObserver() {
        viewModel.currentNetwork.observe(viewLifecycleOwner, {
            // A non-null network fills the host, IP and type fields of mNetSpeed; a missing
            // external IP is stored as "n/a".
            it?.apply {
                count++
                if (count == 1)
                    MainActivity.logEvent("Speedtest2_IPInfor_Param", bundleOf("IpInfor_Check" to "Sucess"))
                mNetSpeed.host = this.host
                mNetSpeed.internalIP = this.ip
                mNetSpeed.type = this.type
                mNetSpeed.externalIP = this.externalIp ?: "n/a"
                tvNetworkName.text = this.host
                tvInternalIP.text =
                    getString(R.string.InternalIP) + ":  " + this.ip
                tvExternalIP.text =
                    getString(R.string.ExternalIP) + ":  " + this.externalIp
                if (this.type == Constants.WIFI) ivNetworkType.setImageResource(R.drawable.ic_wifi)
                else ivNetworkType.setImageResource(R.drawable.ic_mobile)
            }
            if (it == null) MainActivity.logEvent("Speedtest2_IPInfor_Param", bundleOf("IpInfor_Check" to "Fail"))
        })
        // One-shot trigger: resetting it to false after starting keeps a rebuilt view from
        // starting a second run when it observes again.
        viewModel.startTestImmediately.observe(viewLifecycleOwner, {
            if (it == true) {
                startTest()
                viewModel.setStartTestImmediately(false)
            }
        })
        // Download and upload are converted to the current unit and shown with two decimals: a
        // converted 12.3456 shows "12.35", and exactly 0.0 shows "0". String.format uses the
        // default locale, so some locales show a decimal comma.
        viewModel.download.observe(viewLifecycleOwner, {
            if (it == 0.0) tv_speed_download.text = "0"
            else tv_speed_download?.text =
                String.format("%.2f", UnitConverter.convertUnit(it!!))
        })

        // Ping is shown as received, without unit conversion.
        viewModel.ping.observe(viewLifecycleOwner, { it1 ->
            if (it1 == 0.0) tv_speed_ping.text = "0"
            else tv_speed_ping?.text =
                String.format("%.2f", it1)
        })
        viewModel.upload.observe(viewLifecycleOwner, {
            if (it == 0.0) tv_speed_upload.text = "0"
            else tv_speed_upload?.text =
                String.format("%.2f", UnitConverter.convertUnit(it!!))
        })

    }

    /**
     * EventBus delivers every posted String here; strings other than the two checked are ignored.
     */
    @Subscribe
    fun onMessageEvent(event: String) {
        if (event == "showOpenApp") {
            try {
                layout_ad?.isInvisible = true
            } catch (e: Exception) {
            }
        }
        if (event == "offOpenApp") {
            // The ad slot is restored 1200 ms later on the main looper; the safe call skips it if
            // the view is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    layout_ad?.isVisible = true
                } catch (e: Exception) {
                }
            }, 1200)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The global flag is cleared so no test counts as running once this fragment is destroyed.
        Constants.testing = false
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        try {
            // EventBus throws if the same subscriber registers twice, which repeated resumes would
            // cause, so the exception is caught.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
        // A new handler is created and started on every resume.
        getSpeedTestHostsHandler = GetSpeedTestHostsHandler()
        getSpeedTestHostsHandler!!.start()
    }
}
