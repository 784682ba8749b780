/*
 * The views of fragment_compare_result by id, as the Kotlin Android Extensions plugin made them
 * available; this build has no such plugin. Each is looked up in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_compare_result

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import ralretia.tech.speedtest.R

/**
 * Each read runs findViewById again. requireView throws IllegalStateException when the fragment
 * has no view, so these can be read only between onCreateView and onDestroyView.
 */
val Fragment.layout_background_compare get() = requireView().findViewById<ImageView>(R.id.layout_background_compare)
val Fragment.btnBack get() = requireView().findViewById<View>(R.id.btnBack)
/**
 * findViewById gives null when the layout has no view with this id. The result is a platform type,
 * so a null shows up only where it is used.
 */
val Fragment.tvResultCompare get() = requireView().findViewById<TextView>(R.id.tvResultCompare)
val Fragment.tvThan get() = requireView().findViewById<TextView>(R.id.tvThan)
val Fragment.tvResultPing get() = requireView().findViewById<TextView>(R.id.tvResultPing)
val Fragment.tvResultDownload get() = requireView().findViewById<TextView>(R.id.tvResultDownload)
val Fragment.tvResultUpload get() = requireView().findViewById<TextView>(R.id.tvResultUpload)
/**
 * The names ending in 2 are separate ids of their own and are looked up the same way.
 */
val Fragment.tvResultPing2 get() = requireView().findViewById<TextView>(R.id.tvResultPing2)
val Fragment.tvResultDownload2 get() = requireView().findViewById<TextView>(R.id.tvResultDownload2)
val Fragment.tvResultUpload2 get() = requireView().findViewById<TextView>(R.id.tvResultUpload2)
val Fragment.tvDownload get() = requireView().findViewById<TextView>(R.id.tvDownload)
val Fragment.tvUpload get() = requireView().findViewById<TextView>(R.id.tvUpload)
val Fragment.tvDownload2 get() = requireView().findViewById<TextView>(R.id.tvDownload2)
val Fragment.tvUpload2 get() = requireView().findViewById<TextView>(R.id.tvUpload2)
val Fragment.tvHost get() = requireView().findViewById<TextView>(R.id.tvHost)
val Fragment.tvDate get() = requireView().findViewById<TextView>(R.id.tvDate)
val Fragment.tvHost2 get() = requireView().findViewById<TextView>(R.id.tvHost2)
val Fragment.tvDate2 get() = requireView().findViewById<TextView>(R.id.tvDate2)
/**
 * Typed as ViewGroup, so it can be passed as the container of AdsController.loadAndShow. The same
 * name exists in the fragment_speed_test_2 package, and the import picks which one is used.
 */
val Fragment.layout_ad get() = requireView().findViewById<ViewGroup>(R.id.layout_ad)
val Fragment.layoutCompare get() = requireView().findViewById<ConstraintLayout>(R.id.layoutCompare)
