/*
 * Shows saved speed-test results as charts, which the user picks by host. On view creation it sets
 * the unit-aware labels, wires the host selector toggle and the scroll-down hint, then subscribes
 * to the shared view model's LiveData. The full result list becomes a distinct list of host names
 * for the selector adapter. Picking a host sets the view model's current host; that observer
 * collapses the selector, loads results for the host and resets the host to null. The chart result
 * list then fills the network info and the charts, which are cleared when the view is torn down.
 */
package ralretia.tech.speedtest.ui.result.chart

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.ChartSelectorAdapter
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DataState
import ralretia.tech.speedtest.util.LockableNestedScrollView
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView
import ralretia.tech.speedtest.util.show

const val TAG = "AppDebug"

/**
 * Implements the adapter's Interaction callback, so host rows in the selector report their clicks
 * back to this fragment.
 */
class ChartFragment : BaseFragment(R.layout.fragment_chart), ChartSelectorAdapter.Interaction {


    /**
     * Pops back to mainFragment and keeps it on the stack, because inclusive is false.
     */
    override fun onFragmentBackPressed() {
        findNavController().popBackStack(R.id.mainFragment,false)
    }

    /**
     * Assigned only when a Success emission has a non-empty list, and initRecyclerView runs right
     * after that assignment.
     */
    lateinit var mAdapter: ChartSelectorAdapter
    /**
     * Holds the last NetSpeed taken from selectedChartNetSpeed before that LiveData is reset to
     * null.
     */
    var netSpeedViewing: NetSpeed? = null

    /**
     * 0 means the host selector is collapsed and 180 means expanded; the arrow's rotation and the
     * list's visibility both follow it.
     */
    var rotationAngle = 0f

    var job: CompletableJob = Job()



    /**
     * The views are wired before subscribing, and initScroll runs last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MainActivity.logEvent("Chart2_Show", null)
        MainActivity.logEventScreen("Chart2_View", requireActivity())
        logScreen("Chart2_View")

        glide.load(R.drawable.ic_no_chart).into(requireView().findViewById<ImageView>(R.id.ivEmpty))
        glide.load(R.drawable.bg_detail_test).into(requireView().findViewById<ImageView>(R.id.bg))

        requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download_chart, UnitConverter.currentUnit)
        requireView().findViewById<TextView>(R.id.tvUpload).text = getString(R.string.upload_chart, UnitConverter.currentUnit)

        initSelectHost()
        subscribeObserver()
        initScroll()
    }



    /**
     * Runs again on every non-empty emission, so each rebuild gets a new LinearLayoutManager and
     * the newest adapter.
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvSelectorNet).apply {
            layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvSelectorNet).context)
            adapter = mAdapter
        }
    }

    private fun subscribeObserver() {
        viewModel.listNetSpeed.observe(viewLifecycleOwner, { dataState ->
            when (dataState) {
                is DataState.Success -> {
                    // This is true only for a non-null, non-empty list, so both null data and an
                    // empty list show the empty state.
                    if (dataState.data?.isNullOrEmpty() == false) {
                        showEmpty(false)
                        // Keeps the first occurrence of each host in order; for hosts A, B, A the
                        // list becomes [A, B].
                        val listNet = arrayListOf<String>()
                        dataState.data?.forEach {
                            if (!listNet.contains(it.host)) {
                                listNet.add(it.host)
                            }
                        }

                        // A new adapter is built for each emission instead of resubmitting to the
                        // old one.
                        mAdapter = ChartSelectorAdapter(this@ChartFragment)
                        mAdapter.submitList(listNet)

                        initRecyclerView()
                    }else{
                        showEmpty(true)
                    }
                }
                else -> {}
            }
        })

        viewModel.listNetSpeedChart.observe(viewLifecycleOwner, { dataState ->
            when (dataState) {
                is DataState.Loading -> {
                    Log.d(TAG, "subscribeObserver: Loading...")
                }

                is DataState.Success -> {
                    dataState.data?.let {
                        updateNetworkInfo(it)
                        updateChart(it)
                    }
                }
                else -> {}
            }
        })

        viewModel.currentHost.observe(viewLifecycleOwner, { host ->
            host?.let {
                requireView().findViewById<TextView>(R.id.tvHost).text = it

                // Forcing 180 first makes the toggle below always land on 0, so the selector
                // closes whatever state it was in.
                rotationAngle = 180F
                toggleSelectorHost()

                CoroutineScope(Dispatchers.Main).launch {
                    viewModel.getResultsByHost(it)
                }

                // Resetting the host to null consumes the event, so a later re-observe does not
                // reload the same host; the null emission is skipped by let.
                viewModel.setCurrentHost(null)
            }
        })

        viewModel.selectedChartNetSpeed.observe(viewLifecycleOwner, { netSpeed ->
            netSpeed?.let {
                netSpeedViewing = it
                // Consumed the same way as currentHost, by clearing it after it is read.
                viewModel.setSelectedChartNetSpeed(null)
            }
        })
    }

    /**
     * Only the first result supplies the network type, name and IPs; an empty list leaves the
     * previous values on screen.
     */
    private fun updateNetworkInfo(listData: List<NetSpeed>) {
        if (listData.isNotEmpty()) {
            val netSpeed = listData[0]
            // Type 2 marks a Wi-Fi result, anything else is shown as mobile
            if (netSpeed.type == Constants.WIFI)
                requireView().findViewById<ImageView>(R.id.ivNetworkType)
                    .setImageResource(R.drawable.ic_wifi)
            else
                requireView().findViewById<ImageView>(R.id.ivNetworkType)
                    .setImageResource(R.drawable.ic_mobile)

            requireView().findViewById<TextView>(R.id.tvNetworkName).text = netSpeed.host
            requireView().findViewById<TextView>(R.id.tvInternalIP).text =
                "${getString(R.string.InternalIP)}:  ${netSpeed.internalIP}"
            requireView().findViewById<TextView>(R.id.tvExternalIP).text =
                "${getString(R.string.ExternalIP)}:  ${netSpeed.externalIP}"
        }
    }

    /**
     * The empty-state image and text are the inverse of layoutData, so only one of them is
     * visible.
     */
    private fun showEmpty(show: Boolean) {
        requireView().findViewById<ImageView>(R.id.ivEmpty).show(show)
        requireView().findViewById<TextView>(R.id.tvEmpty).show(show)
        requireView().findViewById<ConstraintLayout>(R.id.layoutData).show(!show)
    }

    private fun initSelectHost() {
        requireView().findViewById<LinearLayout>(R.id.layoutSelectNet).setPreventDoubleClick(500) {
            MainActivity.logEvent("Chart2_Selecthost_Clicked", null)
            toggleSelectorHost()
        }
    }

    private fun toggleSelectorHost() {
        // Flips between the two states, for example 0 becomes 180 and the selector opens.
        rotationAngle = if (rotationAngle == 0F) 180F else 0F

        requireView().findViewById<ImageView>(R.id.arrow)
            .animate()
            .rotation(rotationAngle)
            .setDuration(300)
            .start()

        if (rotationAngle == 180F)
            requireView().findViewById<RecyclerView>(R.id.rvSelectorNet).show(true)
        else
            requireView().findViewById<RecyclerView>(R.id.rvSelectorNet).show(false)
    }

    /**
     * Only forwards the host; the currentHost observer does the collapse and the loading.
     */
    override fun onItemSelected(position: Int, item: String) {
        viewModel.setCurrentHost(item)
    }

    override fun onPause() {
        super.onPause()

        // Same forced collapse as a host pick, so the selector is closed when the fragment is
        // paused.
        rotationAngle = 180F
        toggleSelectorHost()
    }

    override fun onDestroyView() {
        // The charts are cleared while the view still exists; by onDestroy it is gone.
        view?.findViewById<ChartView>(R.id.chartDownloadUpload)?.clearChart()
        view?.findViewById<ChartView>(R.id.chartPing)?.clearChart()
        super.onDestroyView()
    }

    /**
     * The view model's chart data is dropped only when the fragment itself is destroyed, not when
     * only its view goes away.
     */
    override fun onDestroy() {
        super.onDestroy()

        viewModel.clearChartData()
    }

    private fun initScroll() {
        requireView().findViewById<ImageView>(R.id.ivScrollDown)
            .setPreventDoubleClickScaleView(1000 * 2) {
                MainActivity.logEvent("Chart2_Rolldown_Clicked", null)

                // Targets the content child's full height over 1000 ms, and then fades the hint
                // out.
                requireView().findViewById<LockableNestedScrollView>(R.id.nestedScroll).smoothScrollTo(
                    0,
                    requireView().findViewById<LockableNestedScrollView>(R.id.nestedScroll).getChildAt(0).height,
                    1000
                )
                requireView().findViewById<ImageView>(R.id.ivScrollDown).animate()
                    .alpha(0f)
            }

        requireView().findViewById<LockableNestedScrollView>(R.id.nestedScroll)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                if (!requireView().findViewById<LockableNestedScrollView>(R.id.nestedScroll).canScrollVertically(
                        1
                    )
                ) {
                    // canScrollVertically(1) is false at the bottom, so the hint fades there and
                    // returns elsewhere. The alpha checks keep each scroll event from restarting a
                    // fade that is already done.
                    if (requireView().findViewById<ImageView>(R.id.ivScrollDown).alpha != 0F)
                        requireView().findViewById<ImageView>(R.id.ivScrollDown).animate()
                            .alpha(0f)
                } else {
                    if (requireView().findViewById<ImageView>(R.id.ivScrollDown).alpha != 1F)
                        requireView().findViewById<ImageView>(R.id.ivScrollDown).animate()
                            .alpha(1f)
                }
            })

        requireView().findViewById<LockableNestedScrollView>(R.id.nestedScroll).viewTreeObserver.addOnGlobalLayoutListener(
            ViewTreeObserver.OnGlobalLayoutListener {
                // Uses view? rather than requireView, so a layout pass with no view does nothing
                // instead of throwing. The hint appears once the content is taller than the
                // viewport.
                if (view?.findViewById<LockableNestedScrollView>(R.id.nestedScroll)?.canScrollVertically(
                        1
                    ) == true
                ) {
                    view?.findViewById<ImageView>(R.id.ivScrollDown)?.animate()?.alpha(1f)
                }
            })
    }

}
