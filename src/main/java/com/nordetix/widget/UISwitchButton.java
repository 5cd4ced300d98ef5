package com.nordetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** An on/off switch; a plain CheckBox underneath. */
public class UISwitchButton extends CheckBox {

	public UISwitchButton(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructor lets layouts inflate it like any CheckBox.
	 */
	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
