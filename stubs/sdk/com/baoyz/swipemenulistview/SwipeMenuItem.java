// Stand-in for SwipeMenuListView's SwipeMenuItem, written for this project: one menu entry. The menu
// is shown as a plain list of titles, so the looks set here are accepted and not used.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private String title;

	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
	}

	public void setWidth(int width) {
	}

	public void setTitleSize(int size) {
	}

	public void setTitleColor(int color) {
	}
}
