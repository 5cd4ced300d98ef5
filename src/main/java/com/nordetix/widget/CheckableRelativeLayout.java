package com.nordetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list-row root that a choice-mode ListView can check. The state is passed on to every Checkable
 * view inside it (e.g. an InertCheckBox), so the row shows whether it is checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Every set overwrites the children, so the row's flag and its boxes always agree, even
		// when the list reuses this row for another item.
		setChildrenChecked(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Depth-first. A Checkable child takes the state and its own children are not visited; any
	 * other group is searched further down.
	 */
	private static void setChildrenChecked(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			} else if (child instanceof ViewGroup) {
				setChildrenChecked((ViewGroup) child, checked);
			}
		}
	}
}
