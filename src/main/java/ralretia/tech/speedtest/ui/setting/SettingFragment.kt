/*
 * Runs the settings screen. Each row's tap logs an analytics event and then does one thing: go
 * back, open the speed-unit picker, send a mailto intent, open the market page, open a browser
 * page or go to the premium destination. The notification switch is kept in step with its on/off
 * label, the stored preference and the running NetworkService. The switch listener and the enable
 * dialog's cancel path share the fromUser flag, so that the dialog's own reset of the switch is
 * ignored for 500 ms. The unit picker and the label read UnitConverter.currentUnit, and setEditor
 * writes a new choice back to the label, the preference and UnitConverter together.
 */
package ralretia.tech.speedtest.ui.setting

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.uannia.dialoglib.MyDialog

import ralretia.tech.speedtest.BuildConfig
import ralretia.tech.speedtest.MainActivity.Companion.logEvent
import ralretia.tech.speedtest.MainActivity.Companion.logEventScreen
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.ui.noti.NetworkService
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView

class SettingFragment : BaseFragment(R.layout.fragment_setting) {
    private lateinit var navController: NavController
    /**
     * While false, the switch listener does nothing: it skips logging, dialogs and preference
     * writes. Only the cancel path of the enable dialog sets it to false.
     */
    var fromUser=true
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        // With the premium flag set, the premium row is hidden, though its click listener below is
        // still attached.
        if (Constants.PREMIUM)
            requireView().findViewById<RelativeLayout>(R.id.layoutPremium).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvCurrentVersion).text = BuildConfig.VERSION_NAME
        requireView().findViewById<ImageView>(R.id.imBack).setPreventDoubleClick(300) {
            onFragmentBackPressed()

        }

        requireView().findViewById<RelativeLayout>(R.id.layoutSpeedUnits).setPreventDoubleClick(300) {
            logEvent("Setting_SpeedUnit_Tap", null)
            setDialogSpeedUnit()

        }
        requireView().findViewById<RelativeLayout>(R.id.layoutFeedback).setPreventDoubleClick(300) {
            logEvent("Setting_Feedback_Tap", null)
            // If the package lookup throws, the version part is empty, so the subject ends in "-
            // ".
            val versionName = try {
                requireContext().packageManager
                    .getPackageInfo(requireContext().packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }

            val title = "Feedback to SpeedTest - $versionName"

            sendEmail(requireContext(), arrayOf("support@app-feedback.example"), title, "")
        }
        requireView().findViewById<RelativeLayout>(R.id.layoutUpdate).setPreventDoubleClick(300) {
            logEvent("Setting_Update_Tap", null)
            MyDialog().openMarket(context, context?.packageName)

        }
        requireView().findViewById<RelativeLayout>(R.id.layoutPolicy).setPreventDoubleClick(300) {
            logEvent("Setting_Policy_Tap", null)
            openBrowser(
                context!!,
                "https://privacy.example/policy"
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.layoutPremium).setPreventDoubleClick(300) {
            // Navigating only while this fragment is still the current destination stops a quick
            // second tap from running the action from the premium screen, where navigate would
            // throw because that action is not found.
            if (navController.currentDestination?.id == R.id.settingFragment) {
                logEvent("IAP_Setting_Tap", null)
                Constants.nameTracking = "IAP_Setting"
                navController.navigate(R.id.action_settingFragment_to_premiumFragment)
            }
        }
        // The switch is set from the stored preference before its listener is attached below, so
        // this initial state does not reach the listener.
        if (PrefUtil.getNotification(activity?.application)){
            requireView().findViewById<SwitchCompat>(R.id.swNoti).isChecked = true
            requireView().findViewById<TextView>(R.id.tvOnOff).text = getString(R.string.on)
        }
        else{
            requireView().findViewById<SwitchCompat>(R.id.swNoti).isChecked = false
            requireView().findViewById<TextView>(R.id.tvOnOff).text = getString(R.string.off)
        }
        // Turning the switch on needs confirmation: the preference and service change only on the
        // dialog's yes button, and cancel flips the switch back. Turning it off takes effect at
        // once, shows an info dialog, saves false and stops the service.
        requireView().findViewById<SwitchCompat>(R.id.swNoti).setOnCheckedChangeListener{buttonView, isChecked ->

           if (isChecked){
               if (fromUser){
                   var bundle = Bundle()
                   bundle.putString("Setting_Noti_Param", isChecked.toString())
                   logEvent("Setting_Noti_Param", bundle)
                   // The first lambda is the cancel action and the second is the confirm action,
                   // following the parameter order of showDialogDiscarded.
                   showDialogDiscarded({
                       // Revert the switch without reacting to the programmatic change
                       fromUser = false
                       // This assignment re-enters the listener in the else branch, and because
                       // fromUser is false there, no info dialog, preference write or service stop
                       // follows.
                       requireView().findViewById<SwitchCompat>(R.id.swNoti).isChecked = false
                       // The no-argument Handler posts to the current thread's looper, so fromUser
                       // comes back after 500 ms, and any user toggle within that window is
                       // ignored.
                       Handler().postDelayed({
                           fromUser=true
                       }, 500)
                   },{

                       PrefUtil.setNotification(activity?.application,true)
                       requireView().findViewById<TextView>(R.id.tvOnOff).text = getString(R.string.on)

                       initNotification()
                   })
               }
           }
           else{
               if (fromUser){
                   var bundle = Bundle()
                   bundle.putString("Setting_Noti_Param", isChecked.toString())
                   logEvent("Setting_Noti_Param", bundle)
                   showDialogInfo(
                       getString(R.string.notice_content),
                       null
                   )
                   // The preference and label are updated right after showDialogInfo is called,
                   // not from a callback of that dialog.
                   PrefUtil.setNotification(activity?.application,false)
                   requireView().findViewById<TextView>(R.id.tvOnOff).text = getString(R.string.off)

                   cancelNotification()
               }
           }
            Canvas().drawRoundRect(20f, 30f, 30f, 30f, 30f, 30f, Paint())

        }

        setText()
        logEvent("Setting_Show", null)
        // Screen logging needs the activity and is skipped when the fragment has none.
        activity?.let {
            logEventScreen("Setting_View", it)
        }

    }

    fun openBrowser(context: Context, url: String) {
        // Any failure to start, such as no app handling the URL, is caught and only printed.
        val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(openUrlIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * setCancelable(false) means back presses and outside taps cannot close this dialog, so one of
     * its two buttons must close it. Each button runs its callback first and then dismisses.
     */
    fun showDialogDiscarded(
        onCancel: () -> Unit,
        onDiscard: () -> Unit

    ) {

        val builderDiscard = AlertDialog.Builder(requireContext())
        val layout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_noti, null)
        val alertDiscard = builderDiscard.setView(layout).setCancelable(false).create()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDiscard.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!alertDiscard.isShowing)
            alertDiscard.show()
        layout.findViewById<TextView>(R.id.tvCancel).setPreventDoubleClickScaleView(300) {
            onCancel.invoke()
            alertDiscard.dismiss()

        }

        layout.findViewById<TextView>(R.id.tvYes).setPreventDoubleClickScaleView(300) {
            onDiscard.invoke()
            alertDiscard.dismiss()

        }
    }

    /**
     * Compares each running service's class name with the given class and returns true on the
     * first match, or false if none match. From Android O onward the list holds only the caller's
     * own services, which still covers NetworkService.
     */
    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
    /**
     * Returns early when NetworkService is already running, which leaves the switch and label
     * untouched. Otherwise it forces the switch and label on, stops any instance, then starts the
     * service. On Android O and later this uses startForegroundService, which obliges the service
     * to promote itself to the foreground soon after starting.
     */
    fun initNotification() {
        if (isMyServiceRunning(NetworkService::class.java)) {
            return
        }
        // When this is reached from the confirm button the switch is already checked, so the
        // assignment does not fire the listener again, because CompoundButton only notifies on a
        // real change.
        requireView().findViewById<SwitchCompat>(R.id.swNoti).isChecked = true
        requireView().findViewById<TextView>(R.id.tvOnOff).text = getString(R.string.on)
     cancelNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           activity?.startForegroundService(Intent(activity, NetworkService::class.java))
        } else {
            activity?.startService(Intent(activity, NetworkService::class.java))
        }
    }
    private fun cancelNotification() {
        activity?.stopService(Intent(activity, NetworkService::class.java))


    }
    /**
     * ACTION_SENDTO with a bare mailto: URI limits the match to email apps, and the addresses,
     * subject and body travel as extras. If no activity resolves, a toast is shown and nothing is
     * started.
     */
    fun sendEmail(context: Context, addresses: Array<String>, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "You need install gmail", Toast.LENGTH_SHORT).show()
        }
    }

    fun setText() {
        // Any value other than "kB/s" or "MB/s", including an unset one, is shown as "Mbps",
        // matching setRadioCheck.
        if (UnitConverter.currentUnit == "kB/s") {
            requireView().findViewById<TextView>(R.id.tvUnit).text = "kB/s"
        } else if (UnitConverter.currentUnit == "MB/s") {
            requireView().findViewById<TextView>(R.id.tvUnit).text = "MB/s"
        } else {
            requireView().findViewById<TextView>(R.id.tvUnit).text = "Mbps"
        }
    }

    /**
     * A new dialog is built on each call. Once the listener is set, picking a different radio
     * saves that unit and dismisses the dialog. Tapping the radio that is already checked fires no
     * change, so the dialog stays open until it is dismissed some other way.
     */
    fun setDialogSpeedUnit() {
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_speed_units, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
            // The radio is checked after show and before the listener is set in
            // setOnChangeListener, so the initial check does not fire a change, log an event or
            // dismiss the dialog.
            setRadioCheck(view)
            logEvent("SDialog_SpeedUnit_Show", null)
        }
        setOnChangeListener(view, dialog)

    }

    private fun setRadioCheck(view: View) {
        if (UnitConverter.currentUnit == "kB/s") {
            view.findViewById<RadioButton>(R.id.rbKbs).isChecked = true
        } else if (UnitConverter.currentUnit == "MB/s") {
            view.findViewById<RadioButton>(R.id.rbMBs).isChecked = true
        } else {
            view.findViewById<RadioButton>(R.id.rbMbps).isChecked = true
        }
    }

    private fun setOnChangeListener(view: View, dialog: Dialog) {
        view.findViewById<RadioGroup>(R.id.rgSpeed).setOnCheckedChangeListener { _, i ->
            when (i) {

                // The logged name is "KB/s", while the saved unit is "kB/s", the value that
                // setText and setRadioCheck compare against.
                R.id.rbKbs -> {
                    var bundle = Bundle()
                    bundle.putString("SpeedUnit_Name", "KB/s")
                    logEvent("SDialog_SpeedUnit_Param", bundle)
                    setEditor("kB/s")
                    dialog.dismiss()
                }
                R.id.rbMBs -> {
                    var bundle = Bundle()
                    bundle.putString("SpeedUnit_Name", "MB/s")
                    logEvent("SDialog_SpeedUnit_Param", bundle)
                    setEditor("MB/s")
                    dialog.dismiss()
                }
                // In this branch the unit is saved before the event is logged, the reverse of the
                // other two. The logged name is "mbps", while the saved value is "Mbps".
                R.id.rbMbps -> {
                    setEditor("Mbps")
                    var bundle = Bundle()
                    bundle.putString("SpeedUnit_Name", "mbps")
                    logEvent("SDialog_SpeedUnit_Param", bundle)
                    dialog.dismiss()
                }

            }


        }
    }

    /**
     * Updates the label, the saved preference and UnitConverter.currentUnit together; nothing
     * changes if the fragment has no activity.
     */
    fun setEditor(unit: String) {
        activity?.let {
            requireView().findViewById<TextView>(R.id.tvUnit).text = unit
            PrefUtil.setDataCurrent(
                it.application,
                unit
            )
            // currentUnit is written last, so a later setText or setRadioCheck shows the new
            // choice. For example, after picking rbMBs the next picker opens with MB/s checked.
            UnitConverter.currentUnit = unit


        }


    }


}
