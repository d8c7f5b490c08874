/*
 * Holds one menu entry: the caller's id, the label text and an icon given either as a resource id
 * or as a Drawable. Each constructor sets the other icon field to 0 or null, and the adapter reads
 * a resource id of 0 as meaning the Drawable is used.
 */
package com.ralteto.android.popupmenu;

import android.graphics.drawable.Drawable;

public class PopupMenuItem {
	private String m_text;
	private int m_imageResourceId;
	private int m_itemId;
    private Drawable m_drawable;
	
	PopupMenuItem(int itemId, String text, int imageResourceId ) {
		m_itemId   = itemId;
		m_text     = text;
		m_imageResourceId  = imageResourceId;
        m_drawable = null;
	}

    PopupMenuItem(int itemId, String text, Drawable drawable ) {
        m_itemId   = itemId;
        m_text     = text;
        m_drawable = drawable;
        m_imageResourceId = 0;
    }

	String getText() {
		return m_text;
	}

	/**
	 * Is 0 for items built with a Drawable.
	 */
	int getImageResourceId() {
		return m_imageResourceId;
	}
	
	int getItemId() {
		return m_itemId;
	}

    Drawable getDrawable() {
        return m_drawable;
    }
}
