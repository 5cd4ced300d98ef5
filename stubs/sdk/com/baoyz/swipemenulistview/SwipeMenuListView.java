// Stand-in for SwipeMenuListView, written for this project: instead of swiping, a long press on a row
// opens that row's menu as a dialog listing the item titles; choosing item i reports
// onMenuItemClick(position, menu, i).
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An app's own setOnItemLongClickListener replaces this menu here, while in the library
		// swiping and long press are separate.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (menuCreator == null) {
					return false;
				}
				final SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				String[] titles = new String[menu.getMenuItems().size()];
				for (int i = 0; i < titles.length; i++) {
					titles[i] = menu.getMenuItems().get(i).getTitle();
				}
				new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, which);
						}
					}
				}).show();
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public interface OnMenuItemClickListener {
		/** The return value (keep the menu open) does not matter here: the dialog always closes. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
