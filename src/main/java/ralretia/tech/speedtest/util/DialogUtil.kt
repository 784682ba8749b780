/*
 * Fragment extensions that build MaterialDialog instances around custom layouts for confirm
 * prompts and one-button info prompts. Each one first needs a non-null context and does nothing,
 * or returns null, when the fragment has none. Each button is wired through setPreventDoubleClick
 * and then notifies the listener it was given. Confirm buttons call delete or cancel before they
 * dismiss, while info buttons dismiss first and then call onDismiss. Only showDialogBack leaves
 * showing to the caller by returning the dialog.
 */
package ralretia.tech.speedtest.util

import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import ralretia.tech.speedtest.R

fun Fragment.showDialogDelete(interaction: DeleteDialogListener) {
    context?.let { context ->
        val materialDialog = MaterialDialog(context).customView(R.layout.dialog_delete,
            LayoutInflater.from(context).inflate(R.layout.dialog_delete, null),
            false,
            dialogWrapContent = true,
            noVerticalPadding = false,
            horizontalPadding = false)
        // Outside taps are ignored, but the dialog stays cancelable, so back can close it without
        // calling either listener method.
        materialDialog.cancelOnTouchOutside(false)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvCancel).setPreventDoubleClick(300L) {
            interaction.cancel()
            materialDialog.dismiss()
        }
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvDelete).setPreventDoubleClick(500L) {
            interaction.delete()
            materialDialog.dismiss()
        }
        materialDialog.show()
    }
}
/**
 * Reuses the delete layout as a cancel confirmation: tvDelete becomes the "cancel" button wired to
 * delete(), and tvCancel the "no" button wired to cancel(). The caller must show the returned
 * dialog.
 */
fun Fragment.showDialogBack(interaction: DeleteDialogListener):MaterialDialog? {
    context?.let { context ->
        val materialDialog = MaterialDialog(context).customView(R.layout.dialog_delete,
            LayoutInflater.from(context).inflate(R.layout.dialog_delete, null),
            false,
            dialogWrapContent = true,
            noVerticalPadding = false,
            horizontalPadding = false)
        materialDialog.cancelOnTouchOutside(false)
        // Unlike showDialogDelete, back cannot close this dialog, so only the two buttons dismiss
        // it.
        materialDialog.cancelable(false)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvDelete).text = getString(R.string.cancel)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvCancel).text = getString(R.string.no)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvContentGood).text = getString(R.string.are_you_sure_cancel)
        // The body text is set and then hidden, so only the title shows the question.
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvContentGood).visibility = View.GONE
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.are_you_sure_cancel)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvCancel).setPreventDoubleClick(300L) {
            interaction.cancel()
            materialDialog.dismiss()
        }
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvDelete).setPreventDoubleClick(500L) {
            interaction.delete()
            materialDialog.dismiss()
        }
        return materialDialog
    }
    return null
}
fun Fragment.showDialogInfo(content:String,interaction: InfoDialogListener?) {
    context?.let { context ->
       try {
           // Any exception thrown while building or showing the dialog is swallowed, so the user
           // sees no dialog and no callback runs.
           val materialDialog = MaterialDialog(context).customView(R.layout.dialog_delete,
               LayoutInflater.from(context).inflate(R.layout.dialog_info_one_button, null),
               false,
               dialogWrapContent = true,
               noVerticalPadding = false,
               horizontalPadding = false)
           materialDialog.cancelOnTouchOutside(false)
           materialDialog.cancelable(false)
           materialDialog.getCustomView().findViewById<TextView>(R.id.tvContent).text = content
           materialDialog.getCustomView().findViewById<TextView>(R.id.tvOk).setPreventDoubleClick(300L) {
               materialDialog.dismiss()
               interaction?.onDismiss()
           }
           if (!materialDialog.isShowing){
               materialDialog.show()
           }
       }catch (e:Exception){

       }

    }
}

/**
 * Like showDialogInfo, but it relabels the button as connect, stays cancelable by back without
 * calling onDismiss, and has no exception handling.
 */
fun Fragment.showDialogInfoConnect(content:String,interaction: InfoDialogListener?) {
    context?.let { context ->
        val materialDialog = MaterialDialog(context).customView(R.layout.dialog_delete,
            LayoutInflater.from(context).inflate(R.layout.dialog_info_one_button, null),
            false,
            dialogWrapContent = true,
            noVerticalPadding = false,
            horizontalPadding = false)
        materialDialog.cancelOnTouchOutside(false)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvContent).text = content
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvOk).text = getString(R.string.connect)
        materialDialog.getCustomView().findViewById<TextView>(R.id.tvOk).setPreventDoubleClick(300L) {
            materialDialog.dismiss()
            interaction?.onDismiss()
        }
        materialDialog.show()
    }
}
