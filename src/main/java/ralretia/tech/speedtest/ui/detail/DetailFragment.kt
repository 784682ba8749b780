/*
 * Shows one speed test result, either right after a test or opened from history, and routes the
 * user onward from it. A view-model observer fills the host, IP, speed and connection-type views,
 * while `isFromResult` chooses which button set, header and ad slot appear and how leaving works.
 * Leaving, testing again and opening history all go through an interstitial call, and each of its
 * four callbacks checks that this screen is still the current destination before navigating.
 * Comparing runs through a chain of dialogs: a picker for the two results held in
 * `Constants.compare1`/`compare2`, then, depending on premium status and a persisted trial count,
 * an upgrade dialog, an interstitial or a rewarded ad, and last a short loading dialog that
 * navigates to the compare screen, with `onResume` retrying if that navigation was skipped.
 * EventBus messages, registered in `onResume` and unregistered in `onDestroy`, hide or restore the
 * ad slot.
 */
package ralretia.tech.speedtest.ui.detail

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater

import com.dorlator.admob.ads.AdmobInterstitialTest.AdPreLoadCallback
import com.afollestad.materialdialogs.MaterialDialog

import java.text.DecimalFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.AdapterCompare
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DeleteDialogListener
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView
import ralretia.tech.speedtest.util.show
import ralretia.tech.speedtest.util.showDialogDelete

const val TAG = "AppDebug"

/**
 * Also acts as the `AdapterCompare` callback: picks made in the compare dialog's two lists come
 * back through `onItemSelectedCompare`, which writes them into `Constants.compare1` or `compare2`.
 */
class DetailFragment : BaseFragment(R.layout.fragment_detail), AdapterCompare.Interactions {
    /**
     * Latest non-null result delivered by the view model. View-in-chart and delete act on it, and
     * delete does nothing while it is still null.
     */
    var selectedResult: NetSpeed? = null
    var textTr: String = ""
    /**
     * Each rating starts at 1 and is the value its activity row (email, browsing, gaming,
     * streaming, video call) passes to `showDialogRate` when tapped.
     */
    var emailRate = 1
    var browseRate = 1
    var gameRate = 1
    var streamRate = 1
    var videoRate = 1


    /**
     * Set to true whenever the fragment received any arguments. It decides the button set, the ad
     * placement name, the analytics event names and which of the two back behaviours runs.
     */
    private var isFromResult = false

    private lateinit var adapterCompare: AdapterCompare
    lateinit var navController: NavController

    /**
     * True while the pick list under compare slot 1 (or slot 2) is open. These live on the
     * fragment rather than on one dialog, so `setDialogDismiss` must reset them; otherwise the
     * next compare dialog would start with flags that disagree with its collapsed lists.
     */
    private var checkCompare1 = false
    private var checkCompare2 = false

    /**
     * Cancelled at the start of every back press, before either navigation path runs.
     */
    var job: CompletableJob = Job()
    /**
     * Set only by `updateImageType`: "Wifi" for `Constants.WIFI` and "3G" for every other
     * connection type.
     */
    var connectionType: String = "Wifi"
    /**
     * Stays false for the first 1000 ms after `onViewCreated`. The result-screen back flow pops
     * only once this is true.
     */
    var canBack = false
    var mBitmapSharing: Bitmap? = null

    var dialog: MaterialDialog? = null
    var dialogCompare: Dialog? = null
    /**
     * Set when the compare loading dialog's timer fires. It stays true only if navigation was
     * skipped because another destination was current, and then `onResume` performs the navigation
     * and clears it.
     */
    private var _isCompareDataLoaded = false


    @SuppressLint("StringFormatInvalid")
    override fun onFragmentBackPressed() {
        // Runs before both branches, so even a back press that ends without popping (canBack still
        // false) has already cancelled the job.
        job.cancel()
        // From a result screen, leaving waits on the interstitial flow. Every outcome pops once,
        // but only if canBack is already set and this screen is still the current destination,
        // as two outcomes can come for two presses.
        if (isFromResult){
            MainActivity.adTest.showAdIfLoaded(lifecycleActivity,object : AdPreLoadCallback{
                override fun onAdShow() {
                    if (canBack && navController.currentDestination?.id == R.id.detailFragment){
                        findNavController().popBackStack()
                    }
                }

                override fun onAdShowBefore() {
                    if (canBack && navController.currentDestination?.id == R.id.detailFragment){
                        findNavController().popBackStack()
                    }
                }

                override fun onAdLoadFailBefore() {
                    if (canBack && navController.currentDestination?.id == R.id.detailFragment){
                        findNavController().popBackStack()
                    }
                }

                override fun onAdNotLoaded() {
                    if (canBack && navController.currentDestination?.id == R.id.detailFragment){
                        findNavController().popBackStack()
                    }
                }
            })

        }
        else{
            // Pops back to `mainFragment` and keeps it (inclusive is false), so every screen
            // stacked between it and this one is removed in a single step.
            findNavController().popBackStack(R.id.mainFragment, false)
            // `showRate` is only ever raised here, and only when `isShowToday` is false; otherwise
            // it is left as it was.
            if (!Constants.isShowToday){
                Constants.showRate = true
            }
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any arguments mark the screen as opened from a result; the flag's value is not consulted
        arguments?.apply {
            this.getBoolean("FROM_RESULT_SCREEN")
            isFromResult = true
        }

        // The system "move" transition animates shared elements from the previous screen into this
        // one.
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)


    }


    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A no-argument Handler binds to the current thread's looper, which is the main thread
        // here. For the first second, a back press from the result screen still runs the ad flow,
        // but none of its callbacks pop.
        android.os.Handler().postDelayed({
            canBack = true
        }, 1000)

        navController = findNavController()
        // Premium users never see the pro upgrade icon. Its tap listener is still installed in
        // `initListener`, but on a view that is not shown.
        if (Constants.PREMIUM) {
            requireView().findViewById<ImageView>(R.id.ivProNew)?.show(false)
        }


        // Both branches show the same native ad layout; only the placement name differs
        // ("DetailAfterTest" after a test, "Detail" from history). Premium users get the ad slot
        // hidden in either case.
        if (!isFromResult) {
            if (!Constants.PREMIUM) {
                showAdsAfterTest()
            } else {
                requireView().findViewById<FrameLayout>(R.id.layout_ads)?.show(false)
            }

            MainActivity.logEvent("Testresult2_Show", null)


        } else {
            if (!Constants.PREMIUM) {
                showAdsTestHistoryResult()
            } else {
                requireView().findViewById<FrameLayout>(R.id.layout_ads)?.show(false)
            }
            MainActivity.logEvent("Historyresult2_Show", null)
            MainActivity.logEventScreen("Historyresult2_View", requireActivity())

        }
        MainActivity.logEvent("Accessnet2_Show", null)


        // `glide` comes from BaseFragment and loads the fixed background drawable into the `bg`
        // image.
        glide.load(R.drawable.bg_detail_test).into(requireView().findViewById<ImageView>(R.id.bg))
        initListener()
        showHideButton()
        initScroll()

        subscribeObserver()
        // Fills only the unit labels. The numbers themselves arrive later through the observer set
        // up by `subscribeObserver`.
        setText()
        initMarquee()
        //checktrial
        if (Constants.PREMIUM) {
            val tvTrial = requireView().findViewById<TextView>(R.id.tvTrial)
            tvTrial.visibility = View.GONE
        }

        // INVISIBLE rather than GONE keeps the slot's space, so the layout does not shift. The
        // "offOpenApp" event in `onMessageEvent` makes it visible again.
        if (Constants.isShowOpenAds) {
            requireView().findViewById<FrameLayout>(R.id.layout_ads)?.visibility = View.INVISIBLE
        }

    }

    private fun initMarquee() {
        // A TextView's marquee only scrolls while the view is selected, so this starts the
        // scrolling trial text.
        requireView().findViewById<TextView>(R.id.tvTrial).isSelected = true
    }

    private fun initScroll() {
        requireView().findViewById<ImageView>(R.id.ivScrollDown).apply {
           // The 2000 ms double-click guard is longer than the 1000 ms scroll animation, so a
           // second tap cannot start a new scroll while the first is still running.
           setPreventDoubleClickScaleView(2000L) {
                // Smooth-scrolls to y = `maxScrollAmount` over 1000 ms and starts fading the arrow
                // out straight away, without waiting for the scroll to end.
                requireView().findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, requireView().findViewById<NestedScrollView>(R.id.scrollView).maxScrollAmount, 1000)
                requireView().findViewById<ImageView>(R.id.ivScrollDown).animate().alpha(0f)
                if (!isFromResult) {
                    MainActivity.logEvent("Testresult2_Rolldown_Clicked", null)

                }

            }
        }
        // `canScrollVertically(1)` is false once the content is at its bottom edge. The arrow then
        // fades out, and it fades back in as soon as the user scrolls up again.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->


            if (!requireView().findViewById<NestedScrollView>(R.id.scrollView).canScrollVertically(1)) {
                // The alpha checks stop a new fade from being started on every scroll event once
                // the arrow already has its target alpha.
                if (requireView().findViewById<ImageView>(R.id.ivScrollDown).alpha != 0f) {
                    requireView().findViewById<ImageView>(R.id.ivScrollDown).animate().alpha(0f)
                }
            } else {
                if (requireView().findViewById<ImageView>(R.id.ivScrollDown).alpha != 1f) {
                    requireView().findViewById<ImageView>(R.id.ivScrollDown).animate().alpha(1f)
                }
            }
        })
        // Add a GlobalLayoutListener to check if the NestedScrollView can scroll vertically
        requireView().findViewById<NestedScrollView>(R.id.scrollView).viewTreeObserver.addOnGlobalLayoutListener {
            // This reads the view through nullable calls, so a layout pass that arrives when the
            // fragment has no view does nothing, instead of throwing as `requireView` would.
            if (view?.findViewById<NestedScrollView>(R.id.scrollView)?.canScrollVertically(1) == true) {
                view?.findViewById<ImageView>(R.id.ivScrollDown)?.animate()?.alpha(1f)
            }
        }
    }

    private fun showAdsTestHistoryResult() {
        // Inflated with no parent; `showAdsNative` receives both the ad view and the `layout_ads`
        // container it belongs in.
        val adView = LayoutInflater.from(context).inflate(
            R.layout.admod_native_small, null
        )
        val containerShimmerLayout = requireView().findViewById<ViewGroup>(R.id.layout_ads)
        showAdsNative("Detail", containerShimmerLayout, adView)
    }

    private fun showAdsAfterTest() {
        val adView = LayoutInflater.from(context).inflate(
            R.layout.admod_native_small, null
        )
        val containerShimmerLayout = requireView().findViewById<ViewGroup>(R.id.layout_ads)
        showAdsNative("DetailAfterTest", containerShimmerLayout, adView)
    }


    /**
     * The label follows `UnitConverter.currentUnit`. Anything other than "kB/s" or "MB/s",
     * including an unset unit, shows "Mbps". Both the download and upload unit labels get the same
     * text.
     */
    private fun setText() {
        when (UnitConverter.currentUnit) {
            "kB/s" -> {
                requireView().findViewById<TextView>(R.id.tvDownloadUnit).text = "kB/s"
                requireView().findViewById<TextView>(R.id.tvUploadSpeed).text = "kB/s"
            }

            "MB/s" -> {
                requireView().findViewById<TextView>(R.id.tvDownloadUnit).text = "MB/s"
                requireView().findViewById<TextView>(R.id.tvUploadSpeed).text = "MB/s"
            }

            else -> {
                requireView().findViewById<TextView>(R.id.tvDownloadUnit).text = "Mbps"
                requireView().findViewById<TextView>(R.id.tvUploadSpeed).text = "Mbps"
            }
        }
    }

    private fun initListener() {

        requireView().findViewById<ImageView>(R.id.ivClose).apply {
           // Logs a cancel event whose name depends on the entry path, then leaves exactly as the
           // system back button would.
           setPreventDoubleClick(300){
                if (!isFromResult) {
                    MainActivity.logEvent("Testresult2_Cancel_clicked", null)
                } else MainActivity.logEvent("Historyresult2_Cancel_Clicked", null)
                onFragmentBackPressed()

            }
        }

        requireView().findViewById<LinearLayout>(R.id.llEmail).apply {
            // Each activity row has a 1000 ms double-click guard and opens the rating dialog with
            // its own current rating and category constant.
            setPreventDoubleClick(1000){
                showDialogRate(emailRate, Constants.EMAIL)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llBrowsing).apply {
            setPreventDoubleClick(1000){
                showDialogRate(browseRate, Constants.BROWSE)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llGaming).apply {
            setPreventDoubleClick(1000){
                showDialogRate(gameRate, Constants.GAMING)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llStreaming).apply {
            setPreventDoubleClick(1000){
                showDialogRate(streamRate, Constants.STREAMING)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llVideoCall).apply {
            setPreventDoubleClick(1000){
                showDialogRate(videoRate, Constants.VIDEO_CALL)
            }
        }


        requireView().findViewById<TextView>(R.id.tvTestAgain).apply {
            setPreventDoubleClick(500){
                MainActivity.logEvent("Testresult2_Testagainbtn_Clicked", null)
                // Each of the four ad outcomes restarts the test only if this screen is still
                // current. This guards against navigating twice, or navigating from a screen the
                // user has already left.
                MainActivity.adTest.showAdIfLoaded(lifecycleActivity,object : AdPreLoadCallback{
                    override fun onAdShow() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            // The view-model flag is set before popping, so it is already in place
                            // when the previous destination becomes active again.
                            viewModel.setStartTestImmediately(true)
                            navController.popBackStack()
                        }
                    }

                    override fun onAdShowBefore() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            viewModel.setStartTestImmediately(true)
                            navController.popBackStack()
                        }
                    }

                    override fun onAdLoadFailBefore() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            viewModel.setStartTestImmediately(true)
                            navController.popBackStack()
                        }
                    }

                    override fun onAdNotLoaded() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            viewModel.setStartTestImmediately(true)
                            navController.popBackStack()
                        }
                    }
                })

            }
        }

        requireView().findViewById<TextView>(R.id.tvHistory).apply {
            setPreventDoubleClick(500){
                MainActivity.logEvent("Testresult2_Historyresult_Clicked", null)
                // Every ad outcome leads to the history list, under the same current-destination
                // check used by test-again.
                MainActivity.adTest.showAdIfLoaded(lifecycleActivity,object : AdPreLoadCallback{
                    override fun onAdShow() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            navController.navigate(R.id.action_detailFragment_to_resultTestFragment)
                        }
                    }

                    override fun onAdShowBefore() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            navController.navigate(R.id.action_detailFragment_to_resultTestFragment)
                        }
                    }

                    override fun onAdLoadFailBefore() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            navController.navigate(R.id.action_detailFragment_to_resultTestFragment)
                        }
                    }

                    override fun onAdNotLoaded() {
                        val currentDestination = this@DetailFragment.navController.currentDestination
                        if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                            navController.navigate(R.id.action_detailFragment_to_resultTestFragment)
                        }
                    }
                })

            }
        }
        //clickcompare
        requireView().findViewById<ConstraintLayout>(R.id.btnCompare).apply {
            setPreventDoubleClick(500){
                // Slot 1 always gets the current result (`Constants.netSpeed`). Slot 2 defaults to
                // `list[1]`, except that when `Constants.position` is 1 it takes `list[2]` if the
                // list has more than two entries. Example: with four results and position 1, slot
                // 2 starts on the third.
                if (Constants.position == 1) {
                    Constants.compare2 = if (Constants.list.size > 2) Constants.list[2] else Constants.list[1]
                } else {
                    Constants.compare2 = Constants.list[1]
                }
                Constants.compare1 = Constants.netSpeed
                // The first entry is removed from a copy, so the picker lists every stored result
                // except index 0 while `Constants.list` itself stays whole.
                val newList = ArrayList(Constants.list)
                newList.removeAt(0)
                setDialog(requireActivity(), newList)

            }
        }

        requireView().findViewById<TextView>(R.id.tvViewInChart).apply {
            setPreventDoubleClick(500){
                MainActivity.logEvent("Historyresult2_Viewchart_Clicked",null)
                // The chart host, selected result and viewing flag are all stored before leaving,
                // so the destination can read them. The back press then goes through the
                // result-screen ad flow, because this button sits in the history button set.
                viewModel.setCurrentHost(selectedResult?.host)
                viewModel.setSelectedChartNetSpeed(selectedResult)
                viewModel.setViewingChart(true)
                onFragmentBackPressed()

            }
        }

        requireView().findViewById<TextView>(R.id.tvShare).apply {
            setPreventDoubleClick(500){
                MainActivity.logEvent("Historyresult2_Share_Clicked",null)
                share()

            }
        }
        //clickDelete
        requireView().findViewById<TextView>(R.id.tvDelete).apply {
            setPreventDoubleClick(500){
                MainActivity.logEvent("Historyresult2_Delete_Clicked", null)

                // Deleting only happens on the dialog's confirm callback. Cancelling merely logs
                // an event.
                showDialogDelete(object : DeleteDialogListener {
                    override fun delete() {

                        MainActivity.logEvent("Historyresult2_Dialogdelete_Yes_Clicked", null)
                        // With no result received yet, the confirm callback neither deletes nor
                        // leaves the screen.
                        selectedResult?.let {
                            viewModel.deleteResultTest(it)
                            onFragmentBackPressed()
                        }
                    }

                    override fun cancel() {

                        MainActivity.logEvent("Historyresult2_Dialogdelete_No_Clicked", null)
                    }

                })

            }
        }

        requireView().findViewById<ImageView>(R.id.ivProNew).apply {
           // Records "IAP_TestResult" as the tracking name right after navigating to the premium
           // screen, and only when this screen is current.
           setPreventDoubleClickScaleView(300) {
                val currentDestination = this@DetailFragment.navController.currentDestination
                if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                    MainActivity.logEvent("Testresult2_IAP_Tap", null)
                    navController.navigate(R.id.action_detailFragment_to_premiumFragment)
                    Constants.nameTracking = "IAP_TestResult"
                }
            }
        }
    }

    private fun animRotation(view: View) {
        // One full turn about the view's centre every 2000 ms, at constant speed and repeating
        // forever. `fillAfter` keeps the last transform applied if the animation stops.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 2000
            isFillEnabled = true
            repeatCount = Animation.INFINITE
            fillAfter = true
        }
        view.findViewById<ImageView>(R.id.imRotate).startAnimation(rotateAnimation)
    }

    private fun setDialog(context: Context, list: ArrayList<NetSpeed>) {
        // Builds the picker for the two compared results. The dialog root `view` is what each
        // sub-step and the adapter write into.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_compare, null)

        // Create and set up the AlertDialog
        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setView(view)
        }

        val dialog = alertDialogBuilder.create().apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Show the dialog if it's not already displayed
        if (!dialog.isShowing) {
            dialog.show()
            setTextData(view)
        }

        // Set click listeners
        view.findViewById<ConstraintLayout>(R.id.layoutCompare1).apply {
           // Tapping a slot toggles its pick list. Opening one slot first closes the other, so at
           // most one list is visible at a time.
           setPreventDoubleClickScaleView(300) {
                layoutCompare1Click(view, list)
            }

        }
        view.findViewById<ConstraintLayout>(R.id.layoutCompare2).apply {
           setPreventDoubleClickScaleView(300) {
                layoutCompare2Click(view, list)
            }

        }
        view.findViewById<ConstraintLayout>(R.id.btnCompare).apply {
           setPreventDoubleClickScaleView(300) {
                clickCompare(dialog)

            }
        }


        // Dismissing here also triggers the dismiss listener below, which collapses any open list.
        view.findViewById<ImageView>(R.id.ivCloseCompare).setOnClickListener {
            dialog.dismiss()
        }

        // Back or outside-tap cancels, and cancel also dismisses, so `setDialogDismiss` can run
        // twice. The second run finds both flags already false and does nothing.
        dialog.setOnCancelListener {
            setDialogDismiss(view)
        }

// Set DismissListener
        dialog.setOnDismissListener {
            setDialogDismiss(view)
        }
    }

    private fun layoutCompare2Click(view: View, list: ArrayList<NetSpeed>) {
        // Opening list 2 closes list 1 first, then marks 2 as open and fills it through
        // `checkCompare` with check = false. Tapping while it is open just collapses it.
        if (!checkCompare2) {
            if (checkCompare1) {
                checkCompare1(view)
            }
            checkCompare2 = true
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclewviewResults2)
            val layout = view.findViewById<ConstraintLayout>(R.id.layoutList2)
            checkCompare(list, recyclerView, layout, false, view)
        } else {
            checkCompare2(view)
        }
    }

    private fun layoutCompare1Click(view: View, list: ArrayList<NetSpeed>) {
        // Same toggle as `layoutCompare2Click`, but for slot 1: check = true, so picks from this
        // list land in `Constants.compare1`.
        if (!checkCompare1) {
            if (checkCompare2) {
                checkCompare2(view)
            }
            checkCompare1 = true
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclewviewResults1)
            val layout = view.findViewById<ConstraintLayout>(R.id.layoutList1)
            checkCompare(list, recyclerView, layout, true, view)
        } else {
            checkCompare1(view)
        }
    }

    /**
     * Premium users go straight to the loading dialog. Others get a free compare through an
     * interstitial while COUNT ≤ 1, and the upgrade dialog after that. Starting from COUNT 0, if
     * nothing else changes it, the first free compare raises it to 1 and the second to 2; from the
     * third tap on, COUNT > 1 and the upgrade dialog appears.
     */
    private fun clickCompare(dialog: Dialog) {
        MainActivity.logEvent("Historyresult2_Compare_Tap", null)

        if (Constants.PREMIUM) {
            dialog.dismiss()
            setDialogCompareData()
        } else if (Constants.COUNT > 1) {
            dialog.dismiss()
            setDialogUpdateVersion()
        } else {
            lifecycleActivity?.apply {
                // The increment is written through `PrefUtil` and read straight back, so
                // `Constants.COUNT` always holds the stored value. Without an activity, nothing is
                // counted, but the ad still runs.
                Constants.COUNT++
                PrefUtil.setUpdateVersion(this.application, Constants.COUNT)
                Constants.COUNT = PrefUtil.getUpdateVersion(this.application)
            }

            dialog.dismiss()
            showAdsInterNew()
        }

    }

    private fun setTextData(view: View) {


        // Two-digit day, month and year, then the time on a 12-hour clock with an AM/PM marker, in
        // the device's default locale.
        val dateFormat = SimpleDateFormat("dd.MM.yy, hh:mma")

        val netSpeed1 = Constants.compare1

        view.findViewById<TextView>(R.id.tvInernetName).text = netSpeed1?.host
        view.findViewById<TextView>(R.id.tvTime).text = dateFormat.format(netSpeed1?.date)


        val netSpeed2 = Constants.compare2

        view.findViewById<TextView>(R.id.tvInernetName2).text = netSpeed2?.host
        view.findViewById<TextView>(R.id.tvTime2).text = dateFormat.format(netSpeed2?.date)
        //checktrial
        if (Constants.COUNT > 1) {
            view.findViewById<TextView>(R.id.tvTrial).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imPro).visibility = View.VISIBLE
        }

        if (Constants.PREMIUM) {
            view.findViewById<TextView>(R.id.tvTrial).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imPro).visibility = View.GONE

        }
    }
    /**
     * Collapses whichever pick list is open and clears its flag, so the next compare dialog starts
     * with both lists closed.
     */
    private fun setDialogDismiss(view: View) {
        if (checkCompare2) {
            checkCompare2(view)
        }
        if (checkCompare1) {
            checkCompare1(view)
        }
    }

    /**
     * Shown once free compares run out. It offers closing, going to the premium screen, or
     * watching a rewarded ad to compare once.
     */
    private fun setDialogUpdateVersion() {
        MainActivity.logEvent("Compare_Dialog_Show", null)


        val view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null)

        // Create and set up the AlertDialog
        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setView(view)
        }

        val dialog = alertDialogBuilder.create().apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Show the dialog if it's not already displayed
        if (!dialog.isShowing) {
            dialog.show()
        }

        view.findViewById<ImageView>(R.id.ivCloseUpdate).apply {
            setPreventDoubleClick(300){
                dialog.dismiss()

            }
        }


        view.findViewById<LinearLayout>(R.id.btnUpdateVersion).apply {
            setPreventDoubleClickScaleView(300){
                // Navigation and tracking only happen while this screen is current. If it is not,
                // the tap leaves the dialog open.
                val currentDestination = this@DetailFragment.navController.currentDestination
                if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                    MainActivity.logEvent("Compare_IAP_Tap", null)

                    Constants.nameTracking = "IAP_Compare"
                    this@DetailFragment.navController.navigate(R.id.action_detailFragment_to_premiumFragment)
                    dialog.dismiss()
                }
            }

        }

        view.findViewById<LinearLayout>(R.id.btnWatchads).apply {
            setPreventDoubleClickScaleView(300){
                // The dialog is closed before the rewarded flow starts, so only the loading dialog
                // shows while the ad loads.
                dialog.dismiss()
                showAdsRewarded()
            }
        }

    }

    /**
     * Lets only the first of the two interstitial callbacks that open the compare dialog actually
     * open it, once per `showAdsInterNew` call.
     */
    var shouldCallbackAd = true

    private fun showAdsInterNew() {
        // Reset at the start of each call, so every new free compare can open the dialog once
        // again.
        shouldCallbackAd = true
        Constants.checkInter = true
        showAdInter(
            "BackCompare",
            8000,
            getString(R.string.loading_ads_2),
            {
                Constants.checkInter = true
                if (shouldCallbackAd) {
                    setDialogCompareData()
                }
                shouldCallbackAd = false
            }, {}, {
                if (shouldCallbackAd) {
                    setDialogCompareData()
                }
                shouldCallbackAd = false
            }, {

            }
        )
    }

    /**
     * Closes the loading dialog opened in `showAdsRewarded` whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        hideDialogLoading()
    }

    /**
     * The first callback opens the compare loading dialog, and the third only hides the loading
     * dialog. This path never touches COUNT, so a rewarded compare does not use up a free one.
     */
    private fun showAdsRewarded() {

        Constants.checkInter = true

        showDialogLoading()

        showAdInter(
            "Rewared",
            8000,
            getString(R.string.loading_ads_2),
            {
                setDialogCompareData()


            }, { }, {
                hideDialogLoading()
            }, {
            }
        )
    }


    /**
     * Only the two event strings below have any effect; every other string posted on the bus is
     * ignored.
     */
    @Subscribe
    fun onMessageEvent(event: String) {
        if (event == "showOpenApp") {
            try {
                // `requireView` throws once the view is gone, and the empty catch turns that case
                // into a no-op.
                requireView().findViewById<FrameLayout>(R.id.layout_ads)?.visibility =
                    View.INVISIBLE
            } catch (e: Exception) {
            }

        }
        if (event == "offOpenApp") {
            // Waits 1200 ms before restoring the ad slot. The catch covers a view destroyed during
            // the wait.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    requireView().findViewById<FrameLayout>(R.id.layout_ads)?.visibility =
                        View.VISIBLE
                } catch (e: Exception) {
                }
            }, 1200)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in `onResume` but removal only here, so the fragment keeps
        // receiving events while paused and stopped.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        try {
            // EventBus throws if the same subscriber registers twice. That happens on every resume
            // after the first, and the catch absorbs it.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {

        }

        super.onResume()

        Log.e("AppDebug", "onResume: ${_isCompareDataLoaded}", )

        // Finishes a compare navigation the timer in `setDialogCompareData` had to skip. The flag
        // is cleared first, so the retry happens once.
        if (_isCompareDataLoaded) {
            _isCompareDataLoaded = false
            val currentDestination = this.navController.currentDestination
            if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                dialogCompare?.dismiss()
                navController.navigate(R.id.action_detailFragment_to_compareResultFragment)
            }

        }
    }

    /**
     * Created with the fragment on the main thread. Only the compare loading flow posts to it, so
     * clearing all of its callbacks affects nothing else.
     */
    private var handler = android.os.Handler()
    private fun setDialogCompareData() {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_compare_data, null)

        // Create and set up the AlertDialog
        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setView(view)
        }

        // Kept in a field so that `onResume` can dismiss it when it performs the deferred
        // navigation.
        dialogCompare = alertDialogBuilder.create().apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialogCompare?.apply {
            // The dialog cannot be cancelled by back or an outside tap, so it ends only through
            // its close button or the timed navigation.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        dialogCompare?.show()
        animRotation(view)
        // After 200 ms the flag is raised first and then cleared only if navigation happens now.
        // If another destination is current, the flag stays set for `onResume`.
        handler.postDelayed({
            Log.d("AppDebug", "setDialogCompareData: called")
            _isCompareDataLoaded = true

            val currentDestination = this.navController.currentDestination
            if (currentDestination != null && currentDestination.id == R.id.detailFragment) {
                Log.d("AppDebug", "setDialogCompareData: changing")
                _isCompareDataLoaded = false

                dialogCompare?.dismiss()
                navController.navigate(R.id.action_detailFragment_to_compareResultFragment)
            }

        },200)
        view.findViewById<ImageView>(R.id.ivClose).apply {
            setPreventDoubleClick(300){
                // Removing the pending callback before dismissing stops the timed navigation from
                // running after the user has closed the dialog.
                handler.removeCallbacksAndMessages(null)
                dialogCompare?.dismiss()
            }
        }
    }

    /**
     * `check` tells the two lists apart: true writes slot 1, false writes slot 2. The pick also
     * closes that list, clears its flag and updates the slot's host and time labels in the dialog
     * `view`.
     */
    override fun onItemSelectedCompare(
        position: Int, item: NetSpeed, check: Boolean,
        view: View
    ) {
        // The same format as `setTextData`, so a new pick reads the same way as the initial
        // values.
        @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("dd.MM.yy, hh:mma")
        if (check) {
            Constants.compare1 = item
            view.findViewById<ConstraintLayout>(R.id.layoutList1).visibility = View.INVISIBLE
            checkCompare1 = false
            view.findViewById<TextView>(R.id.tvInernetName).text = item.host
            view.findViewById<TextView>(R.id.tvTime).text = dateFormat.format(item.date)
        } else {
            Constants.compare2 = item
            view.findViewById<ConstraintLayout>(R.id.layoutList2).visibility = View.INVISIBLE
            checkCompare2 = false
            view.findViewById<TextView>(R.id.tvInernetName2).text = item.host
            view.findViewById<TextView>(R.id.tvTime2).text = dateFormat.format(item.date)
        }
    }

    /**
     * Shows the list container and gives it a new adapter on every open, so the list always
     * reflects `list` as passed. The `check` and `view` values go into the adapter, which routes
     * them back through `onItemSelectedCompare`.
     */
    private fun checkCompare(
        list: ArrayList<NetSpeed>, recyclerView: RecyclerView,
        constraintLayout: ConstraintLayout, check: Boolean, view: View
    ) {
        constraintLayout.visibility = View.VISIBLE
        adapterCompare = AdapterCompare(list, this, check, view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapterCompare
    }

    private fun checkCompare1(view: View) {
        // Only hides the list and clears the flag; the slot keeps whatever result it last held.
        view.findViewById<ConstraintLayout>(R.id.layoutList1).visibility = View.INVISIBLE
        checkCompare1 = false
    }

    private fun checkCompare2(view: View) {
        view.findViewById<ConstraintLayout>(R.id.layoutList2).visibility = View.INVISIBLE
        checkCompare2 = false
    }


    /**
     * Three speed text views are always hidden. The two button containers, the header and the
     * bottom network bar switch on `isFromResult`, so exactly one of each pair is visible. History
     * results also get a different background on the speed panel.
     */
    private fun showHideButton() {
        requireView().findViewById<TextView>(R.id.tvDelayInTransfer).show(false)
        requireView().findViewById<TextView>(R.id.tvSpeedDownload).show(false)
        requireView().findViewById<TextView>(R.id.tvSpeedUpload).show(false)
        requireView().findViewById<LinearLayout>(R.id.llBtnContainerAfterTest)
            .show(!isFromResult)
        requireView().findViewById<LinearLayout>(R.id.llBtnContainerResult).show(isFromResult)
        requireView().findViewById<FrameLayout>(R.id.network_header).show(isFromResult)
        requireView().findViewById<RelativeLayout>(R.id.network_bottom).show(!isFromResult)
        if (isFromResult) requireView().findViewById<LinearLayout>(R.id.layout_speed_test)
            .setBackgroundResource(R.drawable.bg_control_main)

    }

    private fun updateUI(item: NetSpeed) {
        // The main screen shows the time before the date with a four-digit year, unlike the
        // compare dialog's format.
        val dateFormat = SimpleDateFormat("hh:mma, dd/MM/yyyy")
        requireView().findViewById<TextView>(R.id.tvTime).text = dateFormat.format(item.date)


        // Fills host and IPs, speeds, the connection icon and then the rating, all from the same
        // `item`.
        updateHost(item)
        updateNetworkSpeed(item)
        updateImageType(item)
        updateRating(item)
    }

    private fun updateImageType(item: NetSpeed) {
        // Only an exact match with `Constants.WIFI` counts as Wi-Fi; every other type value gets
        // the mobile icon. The header and bottom icons are always set together.
        if (item.type == Constants.WIFI) {
            connectionType = "Wifi"
            requireView().findViewById<ImageView>(R.id.ivNetworkType)
                .setImageResource(R.drawable.ic_wifi)
            requireView().findViewById<ImageView>(R.id.ivNetworkTypeBottom)
                .setImageResource(R.drawable.ic_wifi)
        } else {
            connectionType = "3G"
            requireView().findViewById<ImageView>(R.id.ivNetworkType)
                .setImageResource(R.drawable.ic_mobile)
            requireView().findViewById<ImageView>(R.id.ivNetworkTypeBottom)
                .setImageResource(R.drawable.ic_mobile)
        }
    }

    private fun updateNetworkSpeed(item: NetSpeed) {
        // At most two decimals and no trailing zeros: 12.5 shows as "12.5", 40.0 as "40", and
        // 3.14159 as "3.14". Ping is shown as is, while download and upload pass through
        // `UnitConverter.convertUnitF` first.
        val decimalFormat = DecimalFormat("#.##")
        requireView().findViewById<TextView>(R.id.tv_speed_ping).text = decimalFormat
            .format(item.ping)
        requireView().findViewById<TextView>(R.id.tv_speed_download)
            .text = decimalFormat.format(
            UnitConverter.convertUnitF(item.downloadSpeed)
        )
        requireView().findViewById<TextView>(R.id.tv_speed_upload)
            .text = decimalFormat.format(
            UnitConverter.convertUnitF(item.uploadSpeed)
        )

    }

    /**
     * The header and bottom bars each get the same host and IP texts, so whichever one
     * `showHideButton` reveals shows the full details.
     */
    private fun updateHost(item: NetSpeed) {
        requireView().findViewById<TextView>(R.id.tvNetworkName).text = item.host
        requireView().findViewById<TextView>(R.id.tvNetworkNameBottom).text = item.host
        requireView().findViewById<TextView>(R.id.tvInternalIP).apply {
            // Label and value are joined with a colon and two spaces. A null IP appears as the
            // text "null".
            text = getString(R.string.InternalIP) + ":  " + item.internalIP
        }

        requireView().findViewById<TextView>(R.id.tvExternalIP).apply {
            text = getString(R.string.ExternalIP) + ":  " + item.externalIP
        }
        requireView().findViewById<TextView>(R.id.tvInternalIPBottom).apply {
            text = getString(R.string.InternalIP) + ":  " + item.internalIP
        }

        requireView().findViewById<TextView>(R.id.tvExternalIPBottom).apply {
            text = getString(R.string.ExternalIP) + ":  " + item.externalIP
        }

    }



    private fun subscribeObserver() {
        // Bound to `viewLifecycleOwner`, so updates stop when the view is destroyed. Null values
        // are skipped, which leaves the previous result and its views in place.
        viewModel.selectedNetSpeed.observe(
            viewLifecycleOwner,
            Observer<NetSpeed?> { result ->
                result?.let {
                    selectedResult = it
                    updateUI(it)
                }
            })

    }

}
