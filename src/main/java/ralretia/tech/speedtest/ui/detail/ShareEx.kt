/*
 * Turns layoutSharing into a PNG image and offers it to other apps through a send intent. share
 * shows a loading dialog that cannot be cancelled, starts a coroutine on a new job, and creates a
 * bitmap at the view's measured size on the IO dispatcher. It then moves to the main thread to
 * draw the view into that bitmap and calls getImageUri. getImageUri uses saveImage to write the
 * file to the cache and get a FileProvider URI, starts the share with shareImageUri, and closes
 * the dialog.
 */
package ralretia.tech.speedtest.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import kotlinx.android.synthetic.main.fragment_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.displayToast

/**
 * Reads the bitmap that share stores in mBitmapSharing, and shows an error toast if either the
 * bitmap or the saved URI is missing.
 */
fun DetailFragment.getImageUri() {
    if (mBitmapSharing != null) {
        val uri = saveImage(mBitmapSharing!!)
        if (uri == null) displayToast(R.string.sth_went_wrong) else shareImageUri(uri)
        hideLoadingDialog()
    } else displayToast(R.string.sth_went_wrong)
}

fun DetailFragment.share() {
    showLoadingDialog()
    job = Job()
    // Keeping the job on the fragment allows this coroutine to be cancelled through it.
    CoroutineScope(Dispatchers.IO + job).launch {
        val bitmap = Bitmap.createBitmap(
            layoutSharing.measuredWidth,
            layoutSharing.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        layoutSharing.layout(
            layoutSharing.left,
            layoutSharing.top,
            layoutSharing.right,
            layoutSharing.bottom
        )
        // Views must be drawn on the main thread, so the draw and the follow-up share steps run
        // there.
        withContext(Dispatchers.Main) {
            layoutSharing?.draw(canvas)
            mBitmapSharing = bitmap
            getImageUri()
        }
    }
}

/**
 * Each call overwrites the same shared_image.png in the cache, so only the latest capture is kept.
 * Any exception is logged and the method returns null.
 */
fun DetailFragment.saveImage(image: Bitmap): Uri? {
    val imagesFolder =
        File(context?.cacheDir, "images")
    var uri: Uri? = null
    try {
        imagesFolder.mkdirs()
        val file =
            File(imagesFolder, "shared_image.png")
        val stream =
            FileOutputStream(file)
        // Closed also when writing fails.
        stream.use {
            // PNG is lossless, so the quality value 90 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 90, stream)
            stream.flush()
        }
        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws and the method returns null.
        uri = FileProvider.getUriForFile(
            context!!,
            "speed.test.tech.fileprovider",
            file
        )
    } catch (e: Exception) {
        Log.d("AppDebug", "Error while trying to write file for sharing: " + e.message)
    }
    return uri
}

fun DetailFragment.shareImageUri(uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    // This grants the receiving app read access to the content URI so it can open the image.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setType("image/png")
    startActivity(intent)
}


fun DetailFragment.showLoadingDialog() {
    val context = context
    if (context != null) {
        // Storing the dialog on the fragment is what allows hideLoadingDialog to dismiss it later.
        val dialog = MaterialDialog(context).cancelable(false)
        dialog.customView(
            R.layout.dialog_loading,
            LayoutInflater.from(context).inflate(R.layout.dialog_loading, null),
            false, true, false, false
        )
        this.dialog = dialog
        this.dialog?.show()
    }
}

fun DetailFragment.hideLoadingDialog() {
    dialog?.dismiss()
}
