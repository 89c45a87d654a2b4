/*
 * Shows the book's cover and runs the shared bottom bar while the cover is the current page. On
 * resume it binds the four bar buttons to listeners that get this fragment, shows the bar and
 * rebuilds the options menu, which onCreateOptionsMenu then empties. The current-page test
 * compares doneCallback with the first child fragment of the parent manager's first fragment.
 * onPause hides the bar unless MainActivity reports itself paused.
 */
package com.quarivo.hafez.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.quarivo.hafez.R
import com.quarivo.hafez.view.activity.MainActivity
import app.ui.listener.CoverActionClickListener
import app.ui.listener.EmailClickListener
import app.ui.listener.CreditsClickListener
import app.ui.listener.OnDoneCallback
import app.ui.listener.RateAppClickListener
import app.ui.listener.ShareClickListener

class CoverFragment : Fragment() {

  var doneCallback: OnDoneCallback? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {}
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_cover, container, false)
  }

  override fun onPause() {
    super.onPause()
    // The cast requires the host to be MainActivity. While its paused flag is set, the bar is left
    // as it is.
    if((activity as MainActivity).paused)
      return
    val bottomBar = activity?.findViewById<LinearLayout>(R.id.coverNavBar)
    bottomBar?.isVisible = false
  }

  override fun onResume() {
    super.onResume()
    // first() throws on an empty list, so both fragment managers must hold a fragment here. When
    // the cover is not the current page, the buttons and the bar are left untouched.
    if(this.parentFragmentManager.fragments.first().childFragmentManager.fragments.first() != doneCallback)
      return

    activity?.findViewById<ImageButton>(R.id.infoBarButton)?.setOnClickListener(CreditsClickListener(this))
    activity?.findViewById<ImageButton>(R.id.emailBarButton)?.setOnClickListener(EmailClickListener(this))
    activity?.findViewById<ImageButton>(R.id.shareBarButton)?.setOnClickListener(ShareClickListener(this))
    activity?.findViewById<ImageButton>(R.id.rateBarButton)?.setOnClickListener(RateAppClickListener(this))

    val bottomBar = activity?.findViewById<LinearLayout>(R.id.coverNavBar)
    bottomBar?.isVisible = true
    // This makes onCreateOptionsMenu run again, so the menu of the previous page is cleared.
    activity?.invalidateOptionsMenu()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    requireActivity().title = " "
    val bottomBar = activity?.findViewById<LinearLayout>(R.id.coverNavBar)
    bottomBar?.isVisible = true
    // A tap anywhere on the cover goes to CoverActionClickListener.
    view.setOnClickListener(CoverActionClickListener(this))

    // Without this, onCreateOptionsMenu is never called for this fragment.
    setHasOptionsMenu(true)
    requireActivity().title = " "
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    if(this.parentFragmentManager.fragments.first().childFragmentManager.fragments.first() != doneCallback)
      return


    menu.clear()
    // The pages of the book set their titles when they are refreshed; the cover shows none.
    requireActivity().title = " "
  }

  companion object {
    const val ZERO: Int = 0
  }
}
