package com.nordetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

/** A CheckBox that only shows a state set in code (its row's); it ignores touches and keys. */
public class InertCheckBox extends CheckBox {

	public InertCheckBox(Context context) {
		this(context, null);
	}

	public InertCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not focusable, so the list row around it still gets item clicks.
		setFocusable(false);
		// Not clickable either, so a tap falls through to the row, and the row sets the state.
		setClickable(false);
	}

	/**
	 * Returning false leaves touches and keys to the parent, so the box never toggles itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
