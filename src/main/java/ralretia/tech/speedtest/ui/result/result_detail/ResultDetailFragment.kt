/*
 * Lists saved speed-test results and lets the user open one, delete one or pick two to compare. On
 * view creation it asks the view model for all results ordered by date and renders each DataState,
 * putting a blank row in front of the results. Comparing opens a dialog whose two slots are filled
 * from the tapped row and can be changed through two picker lists, with only one list open at a
 * time. Selections and the chosen test are kept in static Constants fields that other screens
 * read. The compare button then goes straight to a short loading dialog, goes through an
 * interstitial, or shows an upgrade dialog, depending on premium status and a stored use counter.
 */
package ralretia.tech.speedtest.ui.result.result_detail

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.AdapterCompare
import ralretia.tech.speedtest.adapters.ResultTestAdapter
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DataState
import ralretia.tech.speedtest.util.DeleteDialogListener
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView
import ralretia.tech.speedtest.util.show
import ralretia.tech.speedtest.util.showDialogDelete

/**
 * This is top-level, so other packages can import it; ConnectionLiveData logs under this tag.
 */
const val TAG = "AppDebug"

class ResultDetailFragment : BaseFragment(R.layout.fragment_result_detail), ResultTestAdapter.Interaction,
    AdapterCompare.Interactions {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. It runs
     * only the 200 ms navigation step in setDialogCompareData, so removeCallbacksAndMessages(null)
     * on close cancels just that step.
     */
    private var handler = Handler()
    private lateinit var resultAdapter: ResultTestAdapter
    private lateinit var navController: NavController

    /**
     * This is kept as a field so both the delayed navigation step and the close button can dismiss
     * the same loading dialog.
     */
    var dialogCompare: Dialog? = null

    /**
     * Set to true when the delayed step runs and back to false just before navigating; only the
     * log line reads it.
     */
    private var _isCompareDataLoaded: Boolean = false
    /**
     * True while picker list 1 (or list 2 for the next field) is open in the compare dialog; the
     * click handlers keep at most one of them true.
     */
    private var checkCompare1 = false
    private var checkCompare2 = false
    /**
     * A new adapter replaces this one each time a picker list opens.
     */
    private lateinit var adapterCompare: AdapterCompare


    interface PreloadAdCallback {
        fun onCanShowAd()
        fun onAdShow()
    }

    /**
     * This pops back to mainFragment and keeps it, rather than going back one step.
     */
    override fun onFragmentBackPressed() {
        findNavController().popBackStack(R.id.mainFragment, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consuming every touch lets this overlay block the screen while it is visible; the
        // watch-ads button shows it for 4 s.
        requireView().findViewById<View>(R.id.viewTouch)?.setOnTouchListener { v, event -> true }

        MainActivity.logEvent("Listresult2_Show", null)
        MainActivity.logEventScreen("Listresult2_View", requireActivity())
        navController = findNavController()
        glide.load(R.drawable.ic_no_result_test).into(requireView().findViewById(R.id.ivEmpty))

        // Any exception while filling the unit label is swallowed, so the list is still set up.
        try {
            val tvUnitInfo: TextView = requireView().findViewById(R.id.tvUnitInfo)
            tvUnitInfo.text = getString(
                R.string.download_upload_ping, UnitConverter.currentUnit, UnitConverter.currentUnit
            )
        } catch (_: Exception) {
        }
        // The adapter must exist before the observer can submit a list into it, so this call comes
        // before subscribeObserver.
        initRecyclerView()
        // ORDER_BY_DATE is passed through as is to the view model's query.
        viewModel.getAllResultTest(Constants.ORDER_BY_DATE)
        subscribeObserver()
    }






    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvResults).apply {
            layoutManager = LinearLayoutManager(context)
            resultAdapter = ResultTestAdapter(this@ResultDetailFragment, viewLifecycleOwner)
            adapter = resultAdapter
        }
    }

    private fun subscribeObserver() {
        // Loading shows the spinner and Success hides it; any other state is ignored and leaves
        // the spinner as it was.
        viewModel.listNetSpeed.observe(viewLifecycleOwner, Observer { dataState ->
            when (dataState) {
                is DataState.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                is DataState.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    val netSpeeds = dataState.data
                    // A null or empty result hides the list and shows the empty image and text
                    // instead.
                    if (!netSpeeds.isNullOrEmpty()) {
                        glide.load(R.drawable.bg_detail_test).into(requireView().findViewById(R.id.bg))
                        // The results are copied before the blank NetSpeed is put at index 0, so
                        // real results start at position 1. The header check in onItemCompare and
                        // the itemCount == 2 check in onItemDelete depend on this offset.
                        val updatedNetSpeed = ArrayList(netSpeeds)
                        updatedNetSpeed.add(0, NetSpeed())
                        resultAdapter.submitList(updatedNetSpeed)
                        showEmpty(false)
                    } else {
                        showEmpty(true)
                    }
                }
                else -> {}
            }
        })
    }

    private fun showEmpty(isShow: Boolean) {
        val ivEmpty: ImageView = requireView().findViewById(R.id.ivEmpty)
        ivEmpty.show(isShow)
        val tvEmpty: TextView = requireView().findViewById(R.id.tvEmpty)
        tvEmpty.show(isShow)

        val rvResults: RecyclerView = requireView().findViewById(R.id.rvResults)
        rvResults.show(!isShow)
        val tvUnitInfo: TextView = requireView().findViewById(R.id.tvUnitInfo)
        tvUnitInfo.show(!isShow)
    }

    override fun onItemSelected(position: Int, item: NetSpeed, list: List<NetSpeed>) {
        // The action is fired only while the current destination is resultTestFragment, so a late
        // second tap after navigation does not try the action from another destination.
        navController.currentDestination?.let { destination ->
            if (destination.id == R.id.resultTestFragment) {
                // These static fields pass the tapped result and its list to the detail screen
                // alongside the view model.
                Constants.position = position
                Constants.netSpeed = item
                Constants.list = list
                viewModel.setSelectedNetSpeed(item)
                val bd = Bundle()
                bd.putBoolean("FROM_RESULT_SCREEN", true)
                navController.navigate(R.id.action_resultTestFragment_to_detailFragment, bd)
            }
        }

    }

    override fun onItemDelete(position: Int, item: NetSpeed) {
        showDialogDelete(object : DeleteDialogListener {
            override fun delete() {
                viewModel.deleteResultTest(item)
                // An itemCount of 2 means the blank header plus the row being deleted. It is
                // checked before deleteItem, so removing the last result switches to the empty
                // view.
                if (resultAdapter.itemCount == 2) showEmpty(true)
                resultAdapter.deleteItem(item)
            }

            override fun cancel() {}
        })
    }

    override fun onItemCompare(position: Int, item: NetSpeed, list: List<NetSpeed>) {
        // The second slot defaults to the first real result, or to the next one when the tapped
        // row is itself the first. For example, with rows [blank, A, B, C], tapping C gives C vs A
        // and tapping A gives A vs B. With only [blank, A], both slots are A.
        if (position == 1) {
            if (list.size>2){
                Constants.compare2 = list[2]
            }else{
                Constants.compare2 = list[1]
            }

        }else{
            Constants.compare2 = list[1]
        }
        Constants.compare1 = item
        // The pickers get the list without the blank header row.
        val newList: ArrayList<NetSpeed> = ArrayList(list)
        newList.removeAt(0)
        setDialog(requireActivity(), newList)
    }

    /**
     * Builds the compare dialog, fills its slot labels once it is shown, and wires the slot,
     * compare and close controls.
     */
    private fun setDialog(context: Context, list: ArrayList<NetSpeed>) {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_compare, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
            //-------------------- set data---------------------
            setTextData(view)
        }

        view.findViewById<ConstraintLayout>(R.id.layoutCompare1).setPreventDoubleClickScaleView(300) {
            layoutCompare1Click(view,list)
        }

        view.findViewById<ConstraintLayout>(R.id.layoutCompare2).setPreventDoubleClickScaleView(300) {
            layoutCompare2Click(view,list)
        }

        view.findViewById<ConstraintLayout>(R.id.btnCompare).setPreventDoubleClickScaleView(300) {
            compareClick(dialog)
        }

        view.findViewById<ImageView>(R.id.ivCloseCompare).setOnClickListener {
            dialog.dismiss()
        }

        // Cancel and dismiss both reset the pickers; if both fire, the second run finds both flags
        // false and does nothing.
        dialog.setOnCancelListener {
            setDialogDismiss(view)
        }

        dialog.setOnDismissListener {
            setDialogDismiss(view)
        }

    }

    /**
     * Toggles picker list 1, closing list 2 first so only one list is open.
     */
    private fun layoutCompare1Click(view: View, list: ArrayList<NetSpeed>) {
        if (!checkCompare1) {
            if (checkCompare2) {
                checkCompare2(view)
            }
            checkCompare1 = true
            checkCompare(
                list,
                view.findViewById<RecyclerView>(R.id.recyclewviewResults1),
                view.findViewById<ConstraintLayout>(R.id.layoutList1),
                true,
                view
            )
        } else {
            checkCompare1(view)

        }
    }

    private fun layoutCompare2Click(view: View, list: ArrayList<NetSpeed>) {
        if (!checkCompare2) {
            if (checkCompare1) {
                checkCompare1(view)

            }
            checkCompare2 = true
            checkCompare(
                list,
                view.findViewById<RecyclerView>(R.id.recyclewviewResults2),
                view.findViewById<ConstraintLayout>(R.id.layoutList2),
                false,
                view
            )
        } else {
            checkCompare2(view)
        }
    }

    /**
     * Premium users go straight to the loading dialog. Others, while COUNT is 0 or 1, raise it by
     * one, store it through PrefUtil and read it back, then see an interstitial. Once COUNT is 2
     * or more, the upgrade dialog appears instead. If lifecycleActivity is null, the counter is
     * not raised but the ad still runs.
     */
    private fun compareClick(dialog: Dialog) {
        if (Constants.PREMIUM) {
            dialog.dismiss()
            setDialogCompareData()
        } else {
            if (Constants.COUNT > 1) {
                dialog.dismiss()
                setDialogUpdateVersion()
            } else {
                lifecycleActivity?.let {
                    PrefUtil.setUpdateVersion(it.application, ++Constants.COUNT)
                    Constants.COUNT = PrefUtil.getUpdateVersion(it.application)
                }
                dialog.dismiss()
                showAdsInterNew()
            }
        }
    }

    private fun setTextData(view: View) {
        // Uses a 12-hour clock with an AM/PM marker in the default locale.
        val sdf = SimpleDateFormat("dd.MM.yy, hh:mma")
        view.findViewById<TextView>(R.id.tvInernetName).text =
            Constants.compare1?.host
        view.findViewById<TextView>(R.id.tvTime).text =
            (sdf.format(Constants.compare1?.date))
        view.findViewById<TextView>(R.id.tvInernetName2).text =
            Constants.compare2?.host
        view.findViewById<TextView>(R.id.tvTime2).text =
            (sdf.format(Constants.compare2?.date))
        // The premium check runs second, so for premium users it hides both the trial text and the
        // pro badge.
        if (Constants.COUNT > 1) {
            view.findViewById<TextView>(R.id.tvTrial).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imPro).visibility = View.VISIBLE
        }
        if (Constants.PREMIUM) {
            view.findViewById<TextView>(R.id.tvTrial).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imPro).visibility = View.GONE
        }
    }

    private fun setDialogDismiss(view: View) {
        if (checkCompare2) {
            checkCompare2(view)
        }
        if (checkCompare1) {
            checkCompare1(view)
        }
    }

    /**
     * Shows a non-cancelable spinner dialog and, after 200 ms, dismisses it and opens the compare
     * screen if this fragment is still the current destination. The close button cancels that
     * pending step.
     */
    private fun setDialogCompareData() {
        navController.currentDestination?.let { destination ->
            if (destination.id == R.id.resultTestFragment) {
                Log.d("AppDebug", "setDialogCompareData: called 1")
                val view: View = LayoutInflater.from(requireContext())
                    .inflate(R.layout.dialog_compare_data, null)
                val builder: AlertDialog.Builder = AlertDialog.Builder(
                    requireContext()
                )
                builder.setView(view)
                dialogCompare = builder.create()
                dialogCompare?.setCancelable(false)
                dialogCompare?.setCanceledOnTouchOutside(false)
                dialogCompare?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                Log.d("AppDebug", "setDialogCompareData: called")
                dialogCompare?.show()
                animRotation(view)
                handler.postDelayed({
                    _isCompareDataLoaded = true
                    Log.d("AppDebug", "setDialogCompareData: changing ${_isCompareDataLoaded}")
                    navController.currentDestination?.let { destination ->
                        if (destination.id == R.id.resultTestFragment) {
                            _isCompareDataLoaded = false
                            dialogCompare?.dismiss()
                            navController.navigate(R.id.action_resultTestFragment_to_compareResultFragment2)
                        }
                    }
                }, 200)

                view.findViewById<ImageView>(R.id.ivClose).setPreventDoubleClick(300) {
                    handler.removeCallbacksAndMessages(null)
                    dialogCompare?.dismiss()
                }
            }
        }

    }

    /**
     * Offers three ways out: close, go to the premium screen, or watch a rewarded ad to compare.
     */
    private fun setDialogUpdateVersion() {
        MainActivity.logEvent("Compare_Dialog_Show", null)
        val view: View = LayoutInflater.from(this.context)
            .inflate(R.layout.dialog_update_version, null)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }

        view.findViewById<ImageView>(R.id.ivCloseUpdate).setPreventDoubleClick(300) {
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.btnUpdateVersion)
            .setPreventDoubleClickScaleView(300) {
                navController.currentDestination?.let { destination ->
                    if (destination.id == R.id.resultTestFragment) {
                        MainActivity.logEvent("Compare_IAP_Tap", null)
                        Constants.nameTracking = "IAP_Compare"
                        navController.navigate(R.id.action_resultTestFragment_to_premiumFragment)
                        dialog.dismiss()
                    }
                }

            }
        // canTouch rejects repeat taps within 2 s. The touch-blocking overlay stays up for 4 s,
        // while the dialog closes and the ad starts after 500 ms.
        view.findViewById<LinearLayout>(R.id.btnWatchads).setOnClickListener {
            if (!canTouch()) return@setOnClickListener
            requireView().findViewById<View>(R.id.viewTouch)?.show(true)
            Handler().postDelayed({
                requireView().findViewById<View>(R.id.viewTouch)?.show(false)
            }, 4000)
            Handler().postDelayed({
                dialog.dismiss()
                showAdsRewarded()
            }, 500)
        }
    }

    /**
     * Holds the elapsedRealtime of the last accepted tap, in milliseconds.
     */
    var mLastClickTime: Long = 0
    /**
     * Accepts a tap only if at least 2000 ms have passed since the last accepted one, and rejected
     * taps do not move that mark. For example, with the last accepted tap at 10000, a tap at 11500
     * returns false and one at 12000 returns true.
     */
    fun canTouch(): Boolean {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return false
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    /**
     * Makes sure one interstitial leads to setDialogCompareData at most once, even if both the
     * close and fail-to-load callbacks fire.
     */
    var shouldCallbackAd = true
    private fun showAdsInterNew() {
        shouldCallbackAd = true
        // While checkInter is true, AppOpenManager.showAdIfAvailable does not show an app-open ad
        // over this flow.
        Constants.checkInter = true
        showAdInter(
            spaceName = "BackCompare",
            timeOut = 8000L,
            loadingText = getString(R.string.loading_ads_2),
            onAdClose = {
                Constants.checkInter = true
                if (shouldCallbackAd) {
                    setDialogCompareData()
                }
                shouldCallbackAd = false
            },
            onAdShow = {

            },
            onAdFailToLoad = {
                if (shouldCallbackAd) {
                    setDialogCompareData()
                }
                shouldCallbackAd = false
            },
            onAdOff = {

            }
        )
    }

    override fun onPause() {
        super.onPause()

    }

    //show ads
    fun showAdsRewarded() {
        Constants.checkInter = true
        showDialogLoading()
        showAdInter(
            spaceName = "Rewared",
            timeOut = 8_000L,
            loadingText = null,
            onAdClose = {
                Log.d("dsk", "showAdsRewared: ")
                hideDialogLoading()
                setDialogCompareData()
            },
            onAdShow = {
                hideDialogLoading()
                setDialogCompareData()
            },
            onAdFailToLoad = {
                Log.d("dsk", "showAdsRewared 222: ")
                hideDialogLoading()
            },
            onAdOff = {
                hideDialogLoading()
            }
        )
    }

    /**
     * Spins imRotate about its own centre, one turn every 2 s at constant speed, until the view or
     * animation is cleared.
     */
    private fun animRotation(view: View) {
        val anim = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.interpolator = LinearInterpolator()
        anim.duration = 2000
        anim.setFillEnabled(true)
        anim.repeatCount = Animation.INFINITE
        anim.fillAfter = true
        view.findViewById<ImageView>(R.id.imRotate).startAnimation(anim)
    }

    /**
     * Opens a picker list over the full result list. check tells the adapter which slot a choice
     * fills (true for slot 1), and the dialog view is passed so onItemSelectedCompare can update
     * its labels.
     */
    private fun checkCompare(
        list: ArrayList<NetSpeed>,
        recyclerView: RecyclerView,
        constraintLayout: ConstraintLayout,
        check: Boolean, view: View
    ) {
        constraintLayout.visibility = View.VISIBLE
        adapterCompare = AdapterCompare(list, this, check, view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapterCompare

    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the dialog layout.
     */
    private fun checkCompare1(view: View) {
        view.findViewById<ConstraintLayout>(R.id.layoutList1).visibility =
            View.INVISIBLE
        checkCompare1 = false
    }

    private fun checkCompare2(view: View) {
        view.findViewById<ConstraintLayout>(R.id.layoutList2).visibility =
            View.INVISIBLE
        checkCompare2 = false
    }

    /**
     * Stores the choice in compare1 or compare2 depending on check, closes that picker and its
     * flag, and rewrites that slot's host and time labels.
     */
    override fun onItemSelectedCompare(position: Int, item: NetSpeed, check: Boolean, view: View) {
        val sdf = SimpleDateFormat("dd.MM.yy, hh:mma")
        if (check) {
            Constants.compare1 = item
            view.findViewById<ConstraintLayout>(R.id.layoutList1).visibility =
                View.INVISIBLE
            checkCompare1 = false
            view.findViewById<TextView>(R.id.tvInernetName).text = item.host
            view.findViewById<TextView>(R.id.tvTime).text = (sdf.format(item.date))
        } else {
            Constants.compare2 = item
            view.findViewById<ConstraintLayout>(R.id.layoutList2).visibility =
                View.INVISIBLE
            checkCompare2 = false
            view.findViewById<TextView>(R.id.tvInernetName2).text = item.host
            view.findViewById<TextView>(R.id.tvTime2).text = (sdf.format(item.date))

        }
    }
}
