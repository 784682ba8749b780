/*
 * Bundles one chart series: its points, line color, gradient fill and a Path that starts empty.
 */
package ralretia.tech.speedtest.ui.result.chart

import android.graphics.LinearGradient
import android.graphics.Path

data class LineData(
    val entries: ArrayList<DataEntry>,
    val color: Int,
    val fillColor: LinearGradient,
    val path: Path = Path()
)
