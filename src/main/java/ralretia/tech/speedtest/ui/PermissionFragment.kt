/*
 * Asks for location permissions on the first-run screen and then moves to the main screen whatever
 * the user decides. The Turn On button requests background, fine and coarse location with request
 * code 164, and onRequestPermissionsResult matches that code before navigating. The No button
 * navigates at once. Opening this screen also clears the first-open flag, and a link opens the
 * privacy policy in a browser.
 */
package ralretia.tech.speedtest.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView

class PermissionFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_permission, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTurnOn)
            .setPreventDoubleClickScaleView(500L) {
                requestPermissions(arrayOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 164)

            }
        // The destination check keeps a second tap from calling an action that only exists while
        // permissionFragment is current, which NavController would reject.
        requireView().findViewById<TextView>(R.id.tvNo).setPreventDoubleClickScaleView(
            500L
        ) {
            if (findNavController().currentDestination!!.id == R.id.permissionFragment) {
                findNavController().navigate(R.id.action_permissionFragment_to_mainFragment)
            }
        }
        // Runs when the view is created, before any choice, so the screen counts as seen even if
        // the user leaves without tapping.
        PrefUtil.setFirstOpen(activity?.application, false)

        view.findViewById<TextView>(R.id.tv5)?.let {
            it.setOnClickListener {
                try {
                    val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://privacy-policy.example/")
                    )
                    startActivity(browserIntent)
                } catch (ex: ActivityNotFoundException) {
                    // Reached when no installed app can open a web link.
                    Toast.makeText(
                        requireContext(), "No application can handle this request."
                                + " Please install a webbrowser",
                        Toast.LENGTH_LONG
                    ).show()
                    ex.printStackTrace()
                }

            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            164 -> {
                // Only the first result, for background location, is checked. Both branches
                // navigate the same way, so a denial still leads to the main screen.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (findNavController().currentDestination!!.id == R.id.permissionFragment) {
                        findNavController().navigate(R.id.action_permissionFragment_to_mainFragment)
                    }

                } else {
                    if (findNavController().currentDestination!!.id == R.id.permissionFragment) {
                        findNavController().navigate(R.id.action_permissionFragment_to_mainFragment)
                    }
                }
            }
        }
    }
}
