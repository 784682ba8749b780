/*
 * Builds each slide's page as a fit-centred ImageView added straight to the pager, and removes it
 * again when the pager drops that page.
 */
package ralretia.tech.speedtest.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import ralretia.tech.speedtest.models.Slide

/**
 * Pages of the premium screens' slider: one image per slide.
 */
class SliderPagerAdapter(private val context: Context, private val list: List<Slide>) : PagerAdapter() {

    override fun getCount(): Int = list.size

    /**
     * The page key is the ImageView itself, as returned by instantiateItem, so a view matches only
     * its own page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageResource(list[position].image)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
