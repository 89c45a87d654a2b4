package com.quarivo.hafez.view.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import app.ui.listener.RandomPoetryRunnable
import com.ncorti.slidetoact.SlideToActView

/**
 * Shows the bar at once, then posts RandomPoetryRunnable to the main thread after 1000 ms.
 */
class SlideCompleteListener(val bar: ProgressBar, val fragment: FalFragment, val slide: SlideToActView): SlideToActView.OnSlideCompleteListener {
  override fun onSlideComplete(view: SlideToActView) {
    bar.visibility = View.VISIBLE
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.postDelayed(
        RandomPoetryRunnable(bar, fragment, slide),
        1000)
  }
}
