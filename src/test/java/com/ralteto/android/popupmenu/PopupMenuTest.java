/*
 * Tests PopupMenu under Robolectric against an anchor button placed at a chosen corner of a
 * FrameLayout root. menu() adds three items out of order: id 2 "beta", id 3 "Gamma", and id 1
 * "Alpha" inserted at index 0. It also records clicked ids and dismissals. The tests check sorting
 * and lookup by id, the animation style chosen for the room around the anchor, that a click is
 * reported and dismisses the menu unless noDismiss is passed, and that an empty menu is not shown.
 */
package com.ralteto.android.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
	private Activity activity;
	private FrameLayout root;
	private final List<Long> clicked = new ArrayList<>();
	private final List<String> dismissed = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	private View anchor(int gravity) {
		Button anchor = new Button(activity);
		anchor.setText("anchor");
		root.addView(anchor, new FrameLayout.LayoutParams(100, 40, gravity));
		// Idling runs the pending layout, so the anchor has its size and place before a menu is
		// shown against it.
		shadowOf(Looper.getMainLooper()).idle();
		return anchor;
	}

	private PopupMenu menu() {
		PopupMenu menu = new PopupMenu(activity);
		menu.addMenuItem(2, "beta", com.ralteto.android.smsdeliverynotifier.R.drawable.ic_action_trash);
		menu.addMenuItem(3, "Gamma", new ColorDrawable(0xFF00FF00));
		menu.addMenuItemIndex(0, 1, "Alpha", null);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(id);
			}
		});
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissed.add("dismissed");
			}
		});
		return menu;
	}

	private static void click(PopupMenu menu, int position) {
		ListView list = (ListView) menu.getContentView().findViewById(R.id.listViewMenuItems);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itemsAreAddedSortedShownBelowAndAClickIsReportedThenDismisses() {
		PopupMenu menu = menu();
		menu.addMenuItem(4, "delta", 0);
		// The result is Alpha, beta, delta, with Gamma after them, so the order ignores case; a
		// case-sensitive order would put Gamma second, before beta.
		menu.sortItems();
		assertEquals("Alpha", menu.getData().get(0).getText());
		assertEquals("beta", menu.getData().get(1).getText());
		assertEquals("delta", menu.getData().get(2).getText());
		assertTrue(menu.hasItemId(3));
		assertFalse(menu.hasItemId(5));

		View anchor = anchor(Gravity.TOP | Gravity.LEFT);
		menu.show(anchor, root, activity);

		assertTrue(menu.isShowing());
		// An anchor at the top left gets the style that opens toward the bottom right.
		assertEquals(R.style.AnimationTopLeftBottomRight, menu.getAnimationStyle());
		Rect frame = new Rect();
		root.getWindowVisibleDisplayFrame(frame);
		// The popup's width fits within the visible display frame.
		assertTrue(menu.getWidth() <= frame.width());
		assertEquals(4, ((ListView) menu.getContentView().findViewById(R.id.listViewMenuItems)).getAdapter().getCount());

		// After sorting, position 2 is "delta", whose id is 4.
		click(menu, 2);
		assertEquals(4L, (long) clicked.get(0));
		assertFalse(menu.isShowing());
		assertEquals(1, dismissed.size());
	}

	@Test
	public void menuGoesAboveAnAnchorWithNoRoomBelow() {
		PopupMenu menu = menu();
		menu.show(anchor(Gravity.BOTTOM | Gravity.RIGHT), root, activity);

		assertTrue(menu.isShowing());
		// With the anchor at the bottom right there is no room below, so the menu opens above it,
		// with the style that runs toward the top left.
		assertEquals(R.style.AnimationBottomRightTopLeft, menu.getAnimationStyle());
	}

	@Test
	public void noDismissKeepsTheMenuOpenAfterAClick() {
		PopupMenu menu = menu();
		// Passing true as the fourth argument keeps the popup open after a click.
		menu.show(anchor(Gravity.TOP), root, activity, true);

		click(menu, 0);
		assertEquals(1L, (long) clicked.get(0));
		assertTrue(menu.isShowing());
	}

	@Test
	public void emptyMenuShowsNothing() {
		PopupMenu menu = new PopupMenu(activity);
		menu.show(anchor(Gravity.TOP), root, activity);
		// With no items, show opens no window at all.
		assertFalse(menu.isShowing());
	}
}
