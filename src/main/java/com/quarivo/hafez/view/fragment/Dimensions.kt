package com.quarivo.hafez.view.fragment

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to px with the system display density, where the screens have no Context at hand (the fal
 * text margin, the star sizes): 32 dp at density 2.0 gives 64 px.
 */
internal fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
