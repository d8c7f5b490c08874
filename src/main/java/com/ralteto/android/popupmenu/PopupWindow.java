package com.ralteto.android.popupmenu;

import android.content.Context;

/**
 * The platform's popup window, under this package's name.
 */
public class PopupWindow extends android.widget.PopupWindow {
	public PopupWindow(Context context) {
		super(context);
	}
}
