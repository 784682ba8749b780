/*
 * Single callback that runs after a one-button info dialog dismisses.
 */
package ralretia.tech.speedtest.util

interface InfoDialogListener {
    fun onDismiss()
}
