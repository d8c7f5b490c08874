/*
 * Tests DropDownMenu through its public calls under Robolectric, with the test class acting as the
 * callbacks: onDisplayItem rejects the item whose id equals hiddenItemId, and the other two
 * callbacks record their arguments in calls. The helpers build a menu, wrap a fresh row in root
 * with init, refresh it for a caller context, and reach the toggle button and the menu area by
 * child index. toggle clicks the button and advances the main looper by one second, so the open or
 * close animation reaches its end height before the next assertion.
 */
package com.ralteto.android.dropdownmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DropDownMenuTest implements DropDownMenu.DropDownCallbacks {
	private Activity activity;
	private LinearLayout root;
	private final List<String> calls = new ArrayList<>();
	/**
	 * -1 matches no added id, since ids start at 1, so every item is displayed until a test sets
	 * this field.
	 */
	private int hiddenItemId = -1;

	@Override
	public boolean onDisplayItem(int itemId, Object callerContext) {
		return itemId != hiddenItemId;
	}

	@Override
	public void onItemsDisplayed(Object callerContext) {
		calls.add("displayed " + callerContext);
	}

	@Override
	public void onDropDownItemSelected(View v, int itemId, Object callerContext) {
		calls.add("selected " + itemId + " " + callerContext);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(root);
	}

	private DropDownMenu menu(int maxDisplayedItems, int items) {
		// The last argument caps how many slots the row shows; the two flags are passed as given.
		DropDownMenu menu = new DropDownMenu(activity, this, true, false, maxDisplayedItems);
		menu.addItem("One", 1, com.ralteto.android.smsdeliverynotifier.R.drawable.ic_action_trash);
		// Ids run from 1 to items. Only the first item uses a drawable resource; the others use a
		// blue ColorDrawable, so both icon paths are used.
		for (int id = 2; id <= items; id++) {
			menu.addItem("Item" + id, id, new ColorDrawable(0xFF0000FF));
		}
		return menu;
	}

	private View wrap(DropDownMenu menu, Object callerContext) {
		TextView row = new TextView(activity);
		root.addView(row);
		View wrapped = menu.init(row);
		menu.refresh(wrapped, callerContext);
		return wrapped;
	}

	private static ViewGroup menuView(View wrapped) {
		// init returns a wrapper whose child 1 is the menu area; child 0 holds the row and the
		// toggle button.
		return (ViewGroup) ((ViewGroup) wrapped).getChildAt(1);
	}

	private static void toggle(View wrapped) {
		((ViewGroup) ((ViewGroup) wrapped).getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private static String slot(View wrapped, int index) {
		return ((TextView) menuView(wrapped).getChildAt(index).findViewById(R.id.DropDownItemTextView)).getText().toString();
	}

	@Test
	public void initWrapsTheViewAndTheButtonOpensItemsThatReportClicks() {
		DropDownMenu menu = menu(4, 2);
		View wrapped = wrap(menu, "row");
		assertSame(wrapped, root.getChildAt(0));
		// The menu area starts collapsed at height 0, which is what makes DropDownAnimation open
		// it on the first toggle.
		assertEquals(0, menuView(wrapped).getLayoutParams().height);

		toggle(wrapped);

		assertTrue(menuView(wrapped).getLayoutParams().height > 0);
		assertEquals(2, menuView(wrapped).getChildCount());
		assertEquals("One", slot(wrapped, 0));
		assertTrue(((ImageView) menuView(wrapped).getChildAt(1).findViewById(R.id.DropDownItemImageView)).getDrawable() instanceof ColorDrawable);
		menuView(wrapped).getChildAt(1).performClick();
		// onItemsDisplayed fires when the menu opens, before the click, and both callbacks receive
		// the context that was passed to refresh.
		assertEquals("[displayed row, selected 2 row]", calls.toString());

		menu.hide();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, menuView(wrapped).getLayoutParams().height);
	}

	@Test
	public void moreSlotTakesTheLastPlaceOnlyWhenAcceptedItemsOutnumberTheSlots() {
		DropDownMenu menu = menu(2, 3);
		View wrapped = wrap(menu, "row");
		toggle(wrapped);
		assertEquals("One", slot(wrapped, 0));
		// There are three accepted items and two slots, so the first slot shows item 1 and the
		// last slot becomes "More".
		assertEquals(activity.getString(R.string.more), slot(wrapped, 1));

		menuView(wrapped).getChildAt(1).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(com.ralteto.android.popupmenu.R.id.listViewMenuItems);
		// The popup behind "More" holds the two items that did not fit, ids 2 and 3.
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 in the popup is item 3, which is reported together with the row's context.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertTrue(calls.contains("selected 3 row"));

		// With one item filtered out, the two left fit and no "More" slot is needed.
		hiddenItemId = 2;
		// Closing and reopening rebuilds the slots with the new filter.
		toggle(wrapped);
		toggle(wrapped);
		assertEquals(2, menuView(wrapped).getChildCount());
		assertEquals("Item3", slot(wrapped, 1));

		// With an early item filtered out, the popup lists only what the row doesn't show.
		hiddenItemId = 1;
		// Four items with item 1 hidden leave 2, 3 and 4 accepted. The row shows 2 and then
		// "More", and the popup lists 3 and 4, starting at id 3.
		View four = wrap(menu(2, 4), "four");
		toggle(four);
		assertEquals("Item2", slot(four, 0));
		menuView(four).getChildAt(1).performClick();
		list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.ralteto.android.popupmenu.R.id.listViewMenuItems);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(3, list.getAdapter().getItemId(0));
	}

	@Test
	public void onlyOneMenuStaysOpenAndRefreshKeepsItOnlyForTheSameContext() {
		// One menu object serves both rows; each call to wrap gives it a separate view and
		// context.
		DropDownMenu menu = menu(4, 1);
		String first = "first";
		View a = wrap(menu, first);
		View b = wrap(menu, "second");

		toggle(a);
		// Opening b closes a, so only one menu is open at a time.
		toggle(b);
		assertEquals(0, menuView(a).getLayoutParams().height);
		assertTrue(menuView(b).getLayoutParams().height > 0);

		toggle(a);
		// Refreshing the open view with the same context keeps it open; passing true as the third
		// argument closes it.
		menu.refresh(a, first);
		assertTrue(menuView(a).getLayoutParams().height > 0);
		menu.refresh(a, first, true);
		assertEquals(0, menuView(a).getLayoutParams().height);

		toggle(b);
		assertTrue(menuView(b).getLayoutParams().height > 0);
		// hide(View) closes only the given row's menu.
		menu.hide(b);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, menuView(b).getLayoutParams().height);

		// A menu closed by hide(View) or by its own button stays closed on hide().
		menu.hide();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, menuView(b).getLayoutParams().height);
		toggle(a);
		toggle(a);
		menu.hide();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, menuView(a).getLayoutParams().height);
	}
}
