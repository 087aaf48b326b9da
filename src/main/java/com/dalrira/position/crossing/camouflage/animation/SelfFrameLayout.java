/*
 * A FrameLayout that passes all four constructors straight through and reports that it has no
 * overlapping rendering.
 */
package com.dalrira.position.crossing.camouflage.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SelfFrameLayout extends FrameLayout {
	public SelfFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SelfFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SelfFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelfFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Returning false lets the framework apply alpha directly to each child's drawing instead of
	 * to an offscreen layer. Overlapping children may then show through each other at partial
	 * alpha.
	 */
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}
	

}
