/*
 * Shows the fal screen with a slide control. Completing the slide hands the progress bar, this
 * fragment and the slider to SlideCompleteListener. On screens shorter than 400 dp, the content
 * text has its line breaks replaced by spaces and gets a 32 dp top margin.
 */
package com.quarivo.hafez.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quarivo.hafez.R
import com.ncorti.slidetoact.SlideToActView
import app.text.util.StringUtils

class FalFragment : Fragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      it.getString("param1")
      it.getString("param2")
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_fal, container, false)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    activity?.title = StringUtils.getAppString(R.string.FalView_Title)

    val progressbar = view.findViewById<ProgressBar>(R.id.progressBar)
    val slide = view.findViewById<SlideToActView>(R.id.slide)
    // Height in dp is pixels divided by density. For example, 1280 px at density 2.0 gives 640 dp,
    // while 720 px gives 360 dp and takes the compact branch.
    val dpHeight = requireContext().resources.displayMetrics.heightPixels / requireContext().resources.displayMetrics.density
    if(dpHeight < 400) {
      val textView = view.findViewById<TextView>(R.id.textView)
      textView.text = StringUtils.getAppString(R.string.FalView_Content).replace("\n", " ")
      // The cast requires the text view's parent to be a LinearLayout. Writing the params back
      // applies the new margin.
      val params: LinearLayout.LayoutParams = textView.layoutParams as LinearLayout.LayoutParams
      params.topMargin = dpToPx(32F)
      textView.layoutParams = params
    }

    slide.onSlideCompleteListener = SlideCompleteListener(progressbar, this, slide)
  }
}
