package com.dalrira.position.crossing.camouflage.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing; subclasses override only the ones they need.
 */
public class SimpleAnimationListener extends AnimatorListenerAdapter {
}
