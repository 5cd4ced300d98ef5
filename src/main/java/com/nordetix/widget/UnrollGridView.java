package com.nordetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that shows all its cells at full height, for use inside a ScrollView. */
public class UnrollGridView extends GridView {

	public UnrollGridView(Context context) {
		super(context);
	}

	public UnrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the grid measure every cell instead of scrolling.
		// Shifting by two keeps the size inside the spec's 30 size bits, which sit below the two
		// mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
