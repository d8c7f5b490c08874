/*
 * Shows a list of PopupMenuItem entries in a PopupWindow placed next to an anchor view. Callers
 * fill the list with the add and sort methods, set listeners, then call show, which builds the
 * adapter, measures the rows to size the window, picks a spot above or below the anchor that fits
 * the visible display frame, and picks a matching animation. Click and dismiss events go to the
 * listeners stored here, and an item click closes the window unless noDismiss is set.
 */
package com.ralteto.android.popupmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopupMenu extends PopupWindow {
	Context m_context;
	AdapterView.OnItemClickListener m_clickListener;
	OnDismissListener m_onDismissListener;
	ArrayAdapterMenuItem m_adapter;
    ListView m_menuItemsListView;
    /**
     * Shared with the adapter created in show, so the adapter reads the current contents when it
     * is built.
     */
    private ArrayList<PopupMenuItem> m_data;
    private Rect m_screenRect;

	
	public PopupMenu (Context context ) {
		super( context );
        m_data = new ArrayList<PopupMenuItem>();
	}

    public PopupMenu (Context context, ArrayList<PopupMenuItem> data ) {
        super( context );
        m_data = data;
    }

    public ArrayList<PopupMenuItem> getData() {
        return m_data;
    }

	public void addMenuItem(int itemId, String text, int imageResourceId) {
		PopupMenuItem menuItem = new PopupMenuItem(itemId, text, imageResourceId);
		m_data.add(menuItem);
	}

    public void addMenuItem(int itemId, String text, Drawable drawable) {
        PopupMenuItem menuItem = new PopupMenuItem(itemId, text, drawable);
        m_data.add(menuItem);
    }

    /**
     * The index follows ArrayList.add rules, so it must be between 0 and the current size.
     */
    public void addMenuItemIndex(int index, int itemId, String text, Drawable drawable) {
        PopupMenuItem menuItem = new PopupMenuItem(itemId, text, drawable);
        m_data.add(index, menuItem);
    }

    public boolean hasItemId( int itemId ) {
        for ( PopupMenuItem item : m_data) {
            if ( item.getItemId() == itemId ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders items by their text in lower case, so letter case does not change the order.
     */
    public void sortItems() {
        Collections.sort( m_data, new Comparator<PopupMenuItem>() {
            @Override
            public int compare(PopupMenuItem object1, PopupMenuItem object2) {
                return object1.getText().toLowerCase().compareTo(object2.getText().toLowerCase());
            }
        });
    }
	
	public void setOnItemClickListener( AdapterView.OnItemClickListener listener) {
		m_clickListener = listener;
	}
	
	/**
	 * Only stores the listener; show installs the window's own dismiss listener that forwards to
	 * it.
	 */
	@Override
	public void setOnDismissListener( OnDismissListener listener) {
		m_onDismissListener = listener;
	}

    public void show (View view, View rootView, Context context ) {
        show(view, rootView,context, false);
    }

    /**
     * When noDismiss is true an item click calls the click listener but leaves the menu open.
     */
    public void show (View view, View rootView, Context context, final boolean noDismiss) {

        Rect menuItemRect = new Rect();
        int[] location = new int[2];
        Rect popupRect = new Rect();
        boolean onTop = false;
        boolean onBottom = false;
        int popupY = 0;

        // forward the window's dismiss event to the caller's listener
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (m_onDismissListener != null) {
                    m_onDismissListener.onDismiss();
                }
            }
        });

        m_adapter = new ArrayAdapterMenuItem(context, m_data );

        // An empty menu is never shown.
        if ( m_adapter.getCount() == 0 )
            return;

        m_screenRect = new Rect();
        rootView.getWindowVisibleDisplayFrame( m_screenRect );
        LayoutInflater inflater = LayoutInflater.from( context );
        View menuLayout = inflater.inflate(R.layout.popup_menu, null );

        setContentView(menuLayout);

        m_menuItemsListView = (ListView) getContentView().findViewById(R.id.listViewMenuItems);
        m_menuItemsListView.setAdapter(m_adapter);

        // Focusable plus outside touchable lets a touch outside the window or the back key dismiss
        // it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth( WindowManager.LayoutParams.WRAP_CONTENT);

        m_menuItemsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if (m_clickListener != null )
                            m_clickListener.onItemClick(parent,itemView,position,id);
                        if (!noDismiss) {
                            dismiss();
                        }
                    }
                }
        );
        // Each row is inflated and measured unconstrained, and the widest one is kept; with the >=
        // test a later row wins a tie, and row 0 always matches itself at least.
        PopupMenuItem widestItem = null;
        View widestView = m_adapter.getView(0, null, null);
        widestView.measure(0, 0);
        for( int i = 0; i < m_adapter.getCount(); i++) {
            View itemView = m_adapter.getView(i,null,null);
            itemView.measure(0,0);
            if ( itemView.getMeasuredWidth() >= widestView.getMeasuredWidth()) {
                widestView = itemView;
                widestItem = m_adapter.getItem(i);
            }
        }

        // The widest item is placed in front for a moment so the list's measured width comes from
        // that row; it is removed again right after measuring.
        m_adapter.pushFront( widestItem );

        m_menuItemsListView.measure(0, 0);
        m_menuItemsListView.getBackground().setDither(true);
        getContentView().measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // revert adapter to original form
        m_adapter.removeItem(0);

        ColorDrawable myColorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        setBackgroundDrawable(myColorDrawable);


        view.getLocationOnScreen(location);

        menuItemRect.set(location[0], location[1], location[0] + view.getWidth()-view.getPaddingRight(), location[1] + view.getHeight()-view.getPaddingBottom());

        // Adds the list's measured height plus one pixel for each item past the first; for example
        // content 60, list 50 and 4 items give 60 + 51 * 3 = 213.
        int menuHeight = getContentView().getMeasuredHeight() + (m_menuItemsListView.getMeasuredHeight()+1)*(m_adapter.getCount()-1);
        int menuWidth = 0;
        // A measured width of 250 becomes 280, while anything under 200, such as 180, becomes a
        // fixed 230.
        if ( getContentView().getMeasuredWidth() >= 200 ) {
            menuWidth = getContentView().getMeasuredWidth() + 30;
        } else {
            menuWidth = 230;
        }

        // Clamped so the window never exceeds the visible display frame in either direction.
        if (menuHeight > m_screenRect.height() )
            menuHeight = m_screenRect.height();

        if ( menuWidth > m_screenRect.width() )
            menuWidth = m_screenRect.width();

        // Prefers the space below the anchor, then above; on top the window is moved up by its
        // full height so it ends at the anchor's top.
        if (menuHeight < m_screenRect.bottom - menuItemRect.bottom) {
            onBottom = true;
            popupY = menuItemRect.bottom;
        } else if (menuHeight < (menuItemRect.top - m_screenRect.top)) {
            onTop = true;
            popupY = menuItemRect.top - menuHeight;
        }

        // When the menu fits on neither side it goes on the larger side and its height is cut to
        // that space, so the list scrolls.
        if ( onTop == false && onBottom == false ) {
            if ( (menuItemRect.top - m_screenRect.top) < (m_screenRect.bottom - menuItemRect.bottom) ) {
                menuHeight = m_screenRect.bottom - menuItemRect.bottom;
                onBottom = true;
                popupY = menuItemRect.bottom;
            } else {
                menuHeight = menuItemRect.top - m_screenRect.top;
                onTop = true;
                popupY = m_screenRect.top;
            }
        }

        setWidth(menuWidth);
        setHeight(menuHeight);

        int popupX = 0;

        // A menu as wide as the screen starts at the frame's left edge.
        if (menuWidth >= m_screenRect.width()) {
            popupX = m_screenRect.left;
        }
        else if ( menuWidth/2-menuItemRect.width()/2 <= m_screenRect.width() - menuItemRect.right) {
            if ( menuWidth/2-menuItemRect.width()/2 <= menuItemRect.left) {
                popupX = menuItemRect.centerX()-menuWidth/2;
            }
            else {
                popupX = m_screenRect.left;
            }
        }
        else {
            // When the overhang does not fit on the right, the menu's right edge is set at the
            // frame width.
            popupX = m_screenRect.width()-menuWidth;
        }

        // Negative coordinates are clamped to 0 so the window is not placed off screen.
        if ( popupY < 0 )
            popupY = 0;

        if ( popupX < 0 )
            popupX = 0;

        // Used only to choose the animation direction.
        popupRect.set(popupX, popupY, popupX + menuWidth, popupY+menuHeight);

        prepareAnimationStyle(menuItemRect, onTop, onBottom, popupRect);

        showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);
    }

    /**
     * The animation grows from the side whose edge is nearer the anchor: on top it starts at the
     * bottom corner, on bottom at the top corner, and left or right is chosen by which popup edge
     * is closer to the matching anchor edge.
     */
    private void prepareAnimationStyle(Rect menuItemRect, boolean onTop, boolean onBottom, Rect popupRect ){
		if (onTop) {
			if (Math.abs( popupRect.left - menuItemRect.left) < Math.abs(popupRect.right-menuItemRect.right) ) {
				setAnimationStyle(R.style.AnimationBottomLeftTopRight);
			}
			else
			{
				setAnimationStyle(R.style.AnimationBottomRightTopLeft);
			}
		} else if (onBottom) {
			if ( Math.abs(popupRect.left - menuItemRect.left) < Math.abs(popupRect.right-menuItemRect.right) ) {
				setAnimationStyle(R.style.AnimationTopLeftBottomRight);
			}
			else
			{
				setAnimationStyle(R.style.AnimationTopRightBottomLeft);
			}
		}
    }
	
}
