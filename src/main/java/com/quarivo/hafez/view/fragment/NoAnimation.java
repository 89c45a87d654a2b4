package com.quarivo.hafez.view.fragment;

import android.view.animation.Animation;

// Animation without any transformation, used to skip fragment transitions.
public final class NoAnimation extends Animation {
}
