/*
 * Callbacks for the two buttons of a confirm dialog.
 */
package ralretia.tech.speedtest.util

interface DeleteDialogListener {
    fun delete()
    fun cancel()
}
