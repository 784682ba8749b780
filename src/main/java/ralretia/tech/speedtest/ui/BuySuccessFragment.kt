/*
 * Shows the fragment_buy_success layout and, on back press, pops the navigation back stack.
 */
package ralretia.tech.speedtest.ui

import androidx.navigation.fragment.findNavController
import ralretia.tech.speedtest.R

class BuySuccessFragment :
    BaseFragment(R.layout.fragment_buy_success){

    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }
}
