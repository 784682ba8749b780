/*
 * The views of fragment_speed_test_2 by id, as the Kotlin Android Extensions plugin made them
 * available; this build has no such plugin. Each is looked up in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_speed_test_2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.PingView
import ralretia.tech.speedtest.util.WaveView

/**
 * Each read searches the view tree anew, so code that reads one of these many times in a row can
 * keep the result in a local variable. All of them fail through requireView while the fragment has
 * no view.
 */
val Fragment.btnTest get() = requireView().findViewById<View>(R.id.btnTest)
val Fragment.im_back get() = requireView().findViewById<View>(R.id.im_back)
val Fragment.ivSetting get() = requireView().findViewById<View>(R.id.ivSetting)
val Fragment.tvUnitDownload get() = requireView().findViewById<TextView>(R.id.tvUnitDownload)
val Fragment.tvUnitUpload get() = requireView().findViewById<TextView>(R.id.tvUnitUpload)
val Fragment.ivScrollDown get() = requireView().findViewById<View>(R.id.ivScrollDown)
/**
 * Typed as NestedScrollView, so its scroll methods are available without a cast.
 */
val Fragment.scrollView get() = requireView().findViewById<NestedScrollView>(R.id.scrollView)
/**
 * Typed as ViewGroup, so it can serve as the container of AdsController.loadAndShow. A same-named
 * getter exists in the fragment_compare_result package.
 */
val Fragment.layout_ad get() = requireView().findViewById<ViewGroup>(R.id.layout_ad)
val Fragment.layoutToClone get() = requireView().findViewById<ConstraintLayout>(R.id.layoutToClone)
/**
 * Typed as the app's own view class. A view of another class under this id fails with
 * ClassCastException when it is read.
 */
val Fragment.pingView get() = requireView().findViewById<PingView>(R.id.pingView)
val Fragment.waveView get() = requireView().findViewById<WaveView>(R.id.waveView)
val Fragment.layout_speed_test get() = requireView().findViewById<View>(R.id.layout_speed_test)
val Fragment.imBackground get() = requireView().findViewById<View>(R.id.imBackground)
val Fragment.layout_measure get() = requireView().findViewById<View>(R.id.layout_measure)
val Fragment.btnTestContainer get() = requireView().findViewById<View>(R.id.btnTestContainer)
val Fragment.tvNetworkName get() = requireView().findViewById<TextView>(R.id.tvNetworkName)
val Fragment.tvInternalIP get() = requireView().findViewById<TextView>(R.id.tvInternalIP)
val Fragment.tvExternalIP get() = requireView().findViewById<TextView>(R.id.tvExternalIP)
val Fragment.ivNetworkType get() = requireView().findViewById<ImageView>(R.id.ivNetworkType)
/**
 * Names with underscores follow the layout ids as they stand, as the camel-case ones do.
 */
val Fragment.tv_speed_download get() = requireView().findViewById<TextView>(R.id.tv_speed_download)
val Fragment.tv_speed_ping get() = requireView().findViewById<TextView>(R.id.tv_speed_ping)
val Fragment.tv_speed_upload get() = requireView().findViewById<TextView>(R.id.tv_speed_upload)
val Fragment.layoutTransPing get() = requireView().findViewById<View>(R.id.layoutTransPing)
val Fragment.layoutTransDownload get() = requireView().findViewById<View>(R.id.layoutTransDownload)
val Fragment.layoutTransUpload get() = requireView().findViewById<View>(R.id.layoutTransUpload)
/**
 * Typed as plain View, so only View methods are available without a cast.
 */
val Fragment.networkInfo get() = requireView().findViewById<View>(R.id.networkInfo)
