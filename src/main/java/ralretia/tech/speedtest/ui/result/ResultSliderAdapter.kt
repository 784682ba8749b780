/*
 * Supplies the two pages of a ViewPager2 result slider: the result details at position 0 and the
 * chart at position 1. Any other position falls back to the details page, and each call builds a
 * new fragment.
 */
package ralretia.tech.speedtest.ui.result

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ralretia.tech.speedtest.ui.result.chart.ChartFragment
import ralretia.tech.speedtest.ui.result.result_detail.ResultDetailFragment

class ResultSliderAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        val fragment: Fragment
        when (position) {
            0 -> fragment = ResultDetailFragment()
            1 -> {
                fragment = ChartFragment()
            }

            else -> fragment = ResultDetailFragment()
        }
        return fragment
    }
}
