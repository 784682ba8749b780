/*
 * Shows saved speed test results in two tabs, a list and a chart, inside a ViewPager2 whose
 * swiping is turned off so only the tab strip or code changes pages. onViewCreated wires the back
 * and sort buttons, the ad slot and the tabs, then watches the view model's viewingChart flag to
 * jump to the chart page. The sort menu asks the view model to reload results by type or by date.
 * String events from EventBus, registered in onResume and unregistered in onDestroy, hide and
 * restore the ad slot.
 */
package ralretia.tech.speedtest.ui.result

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.show

/**
 * Top-level constant, so it is visible across the whole package, not only inside this fragment.
 */
const val TAG = "AppDebug"

class ResultTestFragment : BaseFragment(R.layout.fragment_result_test){
    var count = 0
    /**
     * Counts selections of the results page; the page change callback logs only from the second
     * one on, so at countX 1 nothing is logged and at 2 the tap is logged.
     */
    var countX = 0
    var textTr = ""
    override fun onFragmentBackPressed() {
        // Pops back to mainFragment without removing it (inclusive is false), dropping every
        // destination above it.
        findNavController().popBackStack(R.id.mainFragment, false)
    }
    override fun onResume() {
        super.onResume()
        // registering again on a later resume throws; ignore it
        try {
            EventBus.getDefault().register(this)
        } catch (ex: java.lang.Exception) {
        }

        count++
    }

    @Subscribe
    fun onMessageEvent(event: String) {
        // Hides the ad slot with INVISIBLE, so the layout keeps its space; requireView throws once
        // the view is gone, and the catch absorbs that.
        if (event == "showOpenApp") {
            try {
                val adsContainer = requireView().findViewById<FrameLayout>(R.id.layout_ad)
                adsContainer?.visibility = View.INVISIBLE
            } catch (ex: Exception) {
            }

        }

        if (event == "offOpenApp") {
            // Restores the ad slot 1200 ms later on the main thread; the view is looked up only
            // when the delay ends, so a view destroyed in between ends in the caught exception.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    val adsContainer = requireView().findViewById<FrameLayout>(R.id.layout_ad)
                    adsContainer?.visibility = View.VISIBLE
                } catch (ex: Exception) {
                }
            }, 1200)
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onResume; because this runs only in onDestroy, events still
        // arrive while the fragment is paused or its view is gone, which is why both handlers
        // catch exceptions.
        EventBus.getDefault().unregister(this)
    }
    private var menu: PowerMenu? = null
    lateinit var navController: NavController
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        // Premium users get the ad slot hidden outright; others get a native ad loaded into it.
        if (!Constants.PREMIUM) {
            showAd()
        } else {
            requireView().findViewById<FrameLayout>(R.id.layout_ad)?.show(false)
        }
        logScreen("Testresult2_View")
        val ivBack = requireView().findViewById<ImageView>(R.id.ivBack)
        ivBack.setPreventDoubleClick(300) {
            MainActivity.logEvent("Listresult2_Backbtn_Clicked", null)
            MainActivity.logEvent("Chart2_Backbtn_Clicked", null)
            onFragmentBackPressed()
        }
        val ivSort = requireView().findViewById<ImageView>(R.id.ivSort)
        ivSort.setPreventDoubleClick(300) {
            showMenu()
        }
        initTabsWithViewPager(view)


        // Observed with the view lifecycle so the observer goes away with the view. When the flag
        // turns true the page switch runs 20 ms later and the flag is set back to false, so the
        // jump to the chart happens once and is not repeated when a recreated view observes the
        // same LiveData again.
        viewModel.viewingChart.observe(this.viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b == true) {
                    Handler().postDelayed(Runnable {
                        val viewpager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                        viewpager.setCurrentItem(1)
                        viewModel.setViewingChart(false)
                    }, 20)
                }
            }
        })
    }


    private fun showMenu() {
        // A fresh PowerMenu is built on every tap and stored in menu so the click listener can
        // dismiss it; setLifecycleOwner ties it to the view's lifecycle.
        context?.let {
            menu = PowerMenu.Builder(it)
                .addItemList(getListMenu())
                .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
                .setMenuRadius(6f)
                .setMenuShadow(14f)
                .setTextSize(15)
                .setTextGravity(Gravity.CENTER)
                .setTextColor(ContextCompat.getColor(it, R.color.white))
                .setTextTypeface(Typeface.create("exo", Typeface.NORMAL))
                .setMenuColor(Color.BLACK)
                .setSelectedEffect(true)
                .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                    override fun onItemClick(position: Int, item: PowerMenuItem?) {
                        // Positions follow the order of getListMenu: 0 is type and 1 is date, so
                        // reordering that list changes which sort each row triggers.
                        when (position) {
                            0 -> {
                                MainActivity.logEvent("Listresult2_Type_Clicked", null)
                                viewModel.getAllResultTest(Constants.ORDER_BY_TYPE)
                                menu?.dismiss()
                            }
                            1 -> {
                                MainActivity.logEvent("Listresult2_Date_Clicked", null)
                                viewModel.getAllResultTest(Constants.ORDER_BY_DATE)
                                menu?.dismiss()
                            }
                        }
                    }
                })
                .setLifecycleOwner(viewLifecycleOwner)
                .setShowBackground(false)
                .setCircularEffect(CircularEffect.BODY)
                .build()
            menu!!.showAsAnchorRightTop(requireView().findViewById<ImageView>(R.id.ivSort))

        }
    }

    private fun getListMenu(): ArrayList<PowerMenuItem> {
        val listMenu = arrayListOf<PowerMenuItem>()
        listMenu.add(PowerMenuItem(getString(R.string.type)))
        listMenu.add(PowerMenuItem(getString(R.string.date)))
        return listMenu
    }

    private fun initTabsWithViewPager(view: View) {
        val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        val viewpager = view.findViewById<ViewPager2>(com.gomin.speedtest.network.speedcheck.internet.R.id.viewPager)
        viewpager.adapter = ResultSliderAdapter(this)
        viewpager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // With user input disabled, pages change only through tab taps or setCurrentItem calls
        // such as the one in the viewingChart observer.
        viewpager.isUserInputEnabled = false

        // Tab titles follow the adapter's positions: 0 is the results list and 1 is the chart.
        TabLayoutMediator(tabLayout, viewpager) { tab, position ->

            when (position) {
                0 -> {
                    tab.text = getString(R.string.results)
                }
                1 -> {
                    tab.text = getString(R.string.chart)
                }
            }
        }.attach()

        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The sort icon is shown on the results page and made INVISIBLE, keeping its
                // space, on the chart page.
                when (position) {
                    0 -> {
                        countX += 1
                        if (countX > 1) MainActivity.logEvent("Chart2_Results_Tap", null)
                        val ivSort = requireView().findViewById<ImageView>(R.id.ivSort)
                        ivSort.visibility = View.VISIBLE
                    }
                    1 -> {
                        MainActivity.logEvent("Listresult2_Chart_Tap", null)
                        val ivSort = requireView().findViewById<ImageView>(R.id.ivSort)
                        ivSort.visibility = View.INVISIBLE
                    }
                }
            }
        })


    }

    private fun showAd() {
        // Inflated with no parent; showAdsNative receives both the slot and this layout, tagged
        // with the screen name "Results".
        val adView = LayoutInflater.from(context).inflate(R.layout.admod_native_small, null)
        // SHOW ADS MOBI
        val layout_ad = requireView().findViewById<FrameLayout>(R.id.layout_ad)
        showAdsNative("Results", layout_ad, adView)

    }
}
