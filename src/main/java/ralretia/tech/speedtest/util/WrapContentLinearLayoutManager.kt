/*
 * Behaves exactly as a vertical LinearLayoutManager; it overrides nothing.
 */
package ralretia.tech.speedtest.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context)
