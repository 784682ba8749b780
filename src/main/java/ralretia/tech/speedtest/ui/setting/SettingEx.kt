/*
 * Adds an info dialog to SettingFragment: it shows a message with one OK button and tells the
 * listener when it is closed.
 */
package ralretia.tech.speedtest.ui.setting

import android.view.LayoutInflater
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.InfoDialogListener
import ralretia.tech.speedtest.util.setPreventDoubleClick

fun SettingFragment.showDialogInfo(content: String, interaction: InfoDialogListener?) {
    val context = context
    // Without a context nothing is shown and the listener is not called.
    if (context != null) {
        val dialog = MaterialDialog(context).customView(
            R.layout.dialog_delete,
            LayoutInflater.from(context).inflate(R.layout.dialog_info_has_title, null),
            false, true, false, false
        )
        // Outside taps and back are both disabled, so only OK closes the dialog.
        dialog.cancelOnTouchOutside(false)
        dialog.cancelable(false)
        val text = dialog.getCustomView().findViewById<TextView>(R.id.tvContent)
        text.text = (content)
        val btnOk = dialog.getCustomView().findViewById<TextView>(R.id.tvOk)
        btnOk.setPreventDoubleClick(300) {
            // The dialog is dismissed before onDismiss runs, so the listener sees it already
            // closed.
            dialog.dismiss()
            interaction?.onDismiss()
        }
        dialog.show()
    }

}
