/*
 * Shows the policy screen, which both the system back press and the back icon leave by popping the
 * navigation back stack.
 */
package ralretia.tech.speedtest.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import ralretia.tech.speedtest.R

private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"

class PolicyFragment : BaseFragment(R.layout.fragment_policy) {
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Routing the icon through onFragmentBackPressed keeps both exits identical.
        requireView().findViewById<ImageView>(R.id.imBack).setOnClickListener {
            onFragmentBackPressed()
        }
    }
}
