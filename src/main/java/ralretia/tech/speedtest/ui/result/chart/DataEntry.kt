/*
 * One chart value, with an optional bitmap icon and nullable up flag.
 */
package ralretia.tech.speedtest.ui.result.chart

import android.graphics.Bitmap

data class DataEntry(
    var value: Float,
    var icon: Bitmap? = null,
    var isIconUp: Boolean? = null
)
