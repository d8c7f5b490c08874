package com.ralteto.android.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralteto.android.popupmenu.PopupMenu;

import java.util.ArrayList;

/**
 * Helper class to simplify the use of a drop down menu with list of options.
 * This class, using an instance of DropDownMenu, enables applications to reuse the layout code
 * with actions specific to each application or each view.
 * The DropDownMenu use is as follows:
 * 1) Create an instance of this class: new DropDownMenu(context, callback, onlyOneVisible, dark, maxDisplayedItems);
 * 2) Append to the instance the various menu items by calling addItem()
 * 3) Add the result of the function init() call to the desired layout.
 */
public class DropDownMenu
{
  private final static int mMenuHeightInDpi = 60;
  private DropDownCallbacks mDropDownCallbacks = null;
  private ArrayList<DropDownMenuItem> mItems = null;
  private LayoutInflater mInflater = null;
  
  private boolean mOnlyOneVisible = false;
  private View mVisibleMenu = null;
  private Object mVisibleCallerContext = null;
  private Context mContext = null;
  private boolean mDark = false;
  private Drawable mBackground = null;
  private int mBackgroundColor = 0;
  /**
   * A separate flag is needed because 0 is a valid color value (fully transparent), so the color
   * itself cannot mean unset.
   */
  private boolean mBackgroundColorSet = false;
  private int mBackgroundRes = 0;
  /**
   * Number of slots in the menu row. When more items are accepted, the last slot becomes the
   * "more" item.
   */
  private int mMaxDisplayedItems = 1;

  private class DropDownMenuItem
  {
    private DropDownMenu mParent;
    private String mText;
    private int mId;
    private Drawable mImageDrawable;
    private int mImageResourceId;
    /**
     * An item carries either a drawable or a resource id. When building the menu, a non-null
     * drawable is used first, and a resource id of 0 means no image.
     */
    public DropDownMenuItem(DropDownMenu parent, String text, int itemId, Drawable imageDrawable)
    {
      mParent = parent;
      mText = text;
      mId = itemId;
      mImageDrawable = imageDrawable;
      mImageResourceId = 0;
    }
    public DropDownMenuItem(DropDownMenu parent, String text, int itemId, int imageResourceId)
    {
      mParent = parent;
      mText = text;
      mId = itemId;
      mImageDrawable = null;
      mImageResourceId = imageResourceId;
    }
    public DropDownMenu getParent() {return mParent;}
    public String getText() {return mText;}
    public int getId() {return mId;}
    public Drawable getImageDrawable() {return mImageDrawable;}
    public int getImageResourceId() {return mImageResourceId;}
  }

  /**
   * Per-init state shared by the main layout and the drop down button through their tags. The
   * caller context stays null until refresh() sets it.
   */
  private class DropDownMenuContext
  {
    private View mMainLayout;
    private View mParentView;
    private View mMenuView;
    private Object mCallerContext;
    public DropDownMenuContext(View mainLayout, View parentView, View menuView)
    {
      mMainLayout = mainLayout;
      mParentView = parentView;
      mMenuView = menuView;
    }
    public void setCallerContext(Object callerContext) {mCallerContext = callerContext;}
    public View getMainLayout() {return mMainLayout;}
    public View getParentView() {return mParentView;}
    public View getMenuView() {return mMenuView;}
    public Object getCallerContext() {return mCallerContext;}
  }

  /**
   * Interface definition for callbacks to be implemented in the context of this DropCallback and accesible
   * per individual view.
   */
  public interface DropDownCallbacks
  {
    /**
     * Calls just before the item is displayed to give the owner the possibility to not display some items.
     * @param itemId The id of the item.
     * @param callerContext The callerContext set in refresh().
     * @return true if the item is to be displayed, false otherwise.
     */
    public boolean onDisplayItem(int itemId, Object callerContext);
    /**
     * Call to inform the drop down callbacks that the items associated to this callbacks are displayed.
     * @param callerContext The callerContext set in refresh().
     */
    public void onItemsDisplayed(Object callerContext);
    /**
     * Called when the drop down item is selected.
     * @param v The view depressed (useful for the view context).
     * @param itemId The item id.
     * @param callerContext The callerContext set in refresh().
     */
    public void onDropDownItemSelected(View v, int itemId, Object callerContext);
  }
  
  /**
   * Creates a drop down menu.
   * @param context The application context.
   * @param callbacks The callbacks to be used with this menu.
   * @param onlyOneVisible The flag that defines if only the last menu presented will be visible.
   * @param dark The flag that defines if the dark theme resources are used.
   * @param maxDisplayedItems The maximum number of menu items to display before creating a overflow menu.
   */
  public DropDownMenu(Context context, DropDownCallbacks callbacks, boolean onlyOneVisible, boolean dark, int maxDisplayedItems)
  {
    mInflater = (LayoutInflater) context.getSystemService
      (Context.LAYOUT_INFLATER_SERVICE);
    mDropDownCallbacks = callbacks;
    mItems = new ArrayList<DropDownMenuItem>();
    mOnlyOneVisible = onlyOneVisible;
    mVisibleMenu = null;
    mVisibleCallerContext = null;
    mContext = context;
    mDark = dark;
    mMaxDisplayedItems = maxDisplayedItems;
  }
  
  /**
   * Sets the callbacks associated to this menu.
   * @param callbacks The callbacks to be associated to this menu.
   */
  public void setCallbacks (DropDownCallbacks callbacks) {mDropDownCallbacks = callbacks;}
  /**
   * Sets the background for the menu list area. Applied when the menu layout is created, so defined before
   * the init call.
   * @param background The background drawable to be applied to the menu list.
   */
  public void setBackground(Drawable background) {mBackground = background;}
  /**
   * Sets the background color for the menu list area. Applied when the menu layout is created, so defined before
   * the init call.
   * @param color The background color to be applied to the menu list.
   */
  public void setBackgroundColor(int color) {mBackgroundColor = color; mBackgroundColorSet = true;}
  /**
   * Sets the background resource for the menu list area. Applied when the menu layout is created, so defined before
   * the init call.
   * @param resource The background resource to be applied to the menu list.
   */
  public void setBackgroundResource(int resource) {mBackgroundRes = resource;}
  
  /**
   * Initializes this drop down menu by creating the drop down menu item around the view passed as parameter.
   * This initializer returns the main layout element that holds the parentView and the menu view, so
   * this reference can be used subsequently to the refresh call.
   * *) The top level layout is a vertical linear layout
   * *) The menu is a horizontal linear layout in this case
   * @param parentView The view around which to create the drop down menu. This view should be returned
   * to the layout where this drop down menu is created, instead of the reference passed as parameter.
   * Indeed it is embedded in a sub layout that contains the menu for this view.
   * @return The main reference to this drop down menu, to be returned in the layout from which this function
   * is called, instead of the reference passed as parameter.
   */
  public View init(View parentView)
  {
    // The main layout is a linear layout with the drop down menu below the parent
    LinearLayout mainLayout = new LinearLayout(mContext);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    // The parent is embedded in a relative layout that also holds the drop down button
    RelativeLayout parentContainerLayout = new RelativeLayout(mContext);
    if (parentView.getLayoutParams() == null) {
      parentContainerLayout.setLayoutParams
      (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    else {
      ViewGroup.MarginLayoutParams mlp = 
        new ViewGroup.MarginLayoutParams(parentView.getLayoutParams());
      parentContainerLayout.setLayoutParams(mlp);
      ViewGroup.MarginLayoutParams mlp2 = 
        new ViewGroup.MarginLayoutParams(parentView.getLayoutParams());
      mainLayout.setLayoutParams(mlp2);
    }
    mainLayout.addView(parentContainerLayout);
    
    // Replace the parent view by the main layout in its own parent
    ViewGroup vg = (ViewGroup) parentView.getParent();
    // The container must take the parent's slot before parentView is re-added below: a view may
    // have only one parent, so adding it while still attached throws IllegalStateException.
    // Keeping the index keeps sibling order.
    if (vg != null)
    {
      int index = vg.indexOfChild(parentView);
      vg.removeView(parentView);
      vg.addView(mainLayout, index);
    }
    RelativeLayout.LayoutParams rLp = null;
    if (parentView.getLayoutParams() == null) {
      rLp = new RelativeLayout.LayoutParams
      (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    else
    {
      // Non-null layout params are cast to MarginLayoutParams, so views whose params are not
      // margin-aware fail here with ClassCastException.
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
      rLp = new RelativeLayout.LayoutParams(parentView.getLayoutParams());
      rLp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }
    rLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    parentView.setLayoutParams(rLp);
    // The ALIGN_BOTTOM rule for the drop down button needs the parent to carry an id inside the
    // container; a view without one gets this literal, and a view's own id is kept.
    if (parentView.getId() == View.NO_ID) {
      parentView.setId(42);
    }
    parentContainerLayout.addView(parentView);

    // The drop down button is a separate view anchored over the parent view
    final View spinnerView = new View(mContext);
    if (mDark)
    {
      spinnerView.setBackgroundResource(R.drawable.spinner_selector_dark);
    }
    else
    {
      spinnerView.setBackgroundResource(R.drawable.spinner_selector_light);
    }

    // The drop down button is 70x45 dip
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
      ((int) (70.0f * mContext.getResources().getDisplayMetrics().density),
       (int) (45.0f * mContext.getResources().getDisplayMetrics().density));
    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); //The view area being from the right side of its parent
    rlp.addRule(RelativeLayout.ALIGN_BOTTOM,parentView.getId()); //The view area will have the same position as the parent from the bottom side
    rlp.setMargins(0, 0, rLp.rightMargin + 2, rLp.bottomMargin);
    spinnerView.setLayoutParams (rlp);
    parentContainerLayout.addView(spinnerView);
    // Enlarge the touch area of the drop down button
    parentContainerLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          Rect parentRect = new Rect();
          spinnerView.getHitRect(parentRect);
          // The touch area grows by 70 raw pixels on each side, not by dip. For example, a 140x90
          // px button gets a 280x230 px touch area.
          parentRect.top -= 70;
          parentRect.bottom += 70;
          parentRect.left -= 70;
          parentRect.right += 70;
          parentContainerLayout.setTouchDelegate(new TouchDelegate(parentRect, spinnerView));
        }
      });
      
    // The menu view is a horizontal linear layout
    LinearLayout menuLayout = new LinearLayout(mContext);
    // The width follows the parent's params, so it may be MATCH_PARENT or a fixed size. The height
    // of 60 dip becomes 90 px at density 1.5.
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
      (rLp.width, //Same width as the parent view
       (int) (mMenuHeightInDpi * mContext.getResources().getDisplayMetrics().density));
    llp.setMargins(rLp.leftMargin, 0, rLp.rightMargin, rLp.bottomMargin);
    menuLayout.setLayoutParams(llp);
    menuLayout.setOrientation(LinearLayout.HORIZONTAL);
    menuLayout.setGravity(Gravity.CENTER_VERTICAL);
    // Precedence is drawable, then color, then resource; setting a higher one hides any lower one.
    if (mBackground != null) {
      menuLayout.setBackgroundDrawable(mBackground);
    }
    else if (mBackgroundColorSet) {
      menuLayout.setBackgroundColor(mBackgroundColor);
    }
    else if (mBackgroundRes != 0) {
      menuLayout.setBackgroundResource(mBackgroundRes);
    }
    mainLayout.addView(menuLayout);
    final DropDownMenuContext dropDownMenuContext = new DropDownMenuContext
      (mainLayout, parentView, menuLayout);
    // Both tags hold the same context object. hide(View), refresh() and getParentView() cast
    // getTag() of the view passed in, so callers must pass the view returned by init().
    mainLayout.setTag(dropDownMenuContext);
    spinnerView.setTag(dropDownMenuContext);
    // We set callback on the menu layout: this prevent the layout control to react
    // at the same time as the drop down button.
    dropDownMenuContext.getMenuView().setOnClickListener(new View.OnClickListener()
      {
      @Override public void onClick(View v) {}
    });
    // We set callback on the drop down button to show or hide the menu
    spinnerView.setOnClickListener (new View.OnClickListener()
      {
      @Override
      public void onClick(View v)
      {
        DropDownMenuContext dropDownMenuContext = (DropDownMenuContext) v.getTag();
        // Height 0 is how this class recognises a collapsed menu. Items are rebuilt only before
        // opening, so onDisplayItem sees the caller context current at that moment.
        if (dropDownMenuContext.getMenuView().getLayoutParams().height == 0) {
          refreshMenu(dropDownMenuContext);
        }
        //We show the new menu
        mVisibleCallerContext = dropDownMenuContext.getCallerContext();
        if (mOnlyOneVisible)
        {
          // The clicked menu is already open, so this click closes it and nothing stays recorded
          // as visible.
          if (dropDownMenuContext.getMenuView().getLayoutParams().height != 0)
          {
            mVisibleMenu = null;
            mVisibleCallerContext = null;
          }
          else if ((mVisibleMenu != null) && (mVisibleMenu.getLayoutParams().height != 0))
          {
            DropDownAnimation scaleMenu = new DropDownAnimation(mContext, mVisibleMenu,
              mMenuHeightInDpi);
            scaleMenu.setDuration(300);
            mVisibleMenu.startAnimation(scaleMenu);
          }
        }
        DropDownAnimation scaleMenu = new DropDownAnimation
        (mContext, dropDownMenuContext.getMenuView(), mMenuHeightInDpi);
        scaleMenu.setDuration(300);
        dropDownMenuContext.getMenuView().startAnimation(scaleMenu);
        // Only an opening menu is recorded as visible; the height is still the one before the click.
        if (dropDownMenuContext.getMenuView().getLayoutParams().height == 0) {
          mVisibleMenu = dropDownMenuContext.getMenuView();
        }
        // The listener is attached after the animation starts but before it runs its first frame.
        // It fires at the end of both opening and closing animations.
        scaleMenu.setAnimationListener(new Animation.AnimationListener()
        {
          @Override public void onAnimationStart(Animation animation) {}
          @Override public void onAnimationEnd(Animation animation)
        {
          if (mDropDownCallbacks != null) {
            mDropDownCallbacks.onItemsDisplayed(dropDownMenuContext.getCallerContext());
          }
        }
          @Override public void onAnimationRepeat(Animation animation) {}
        });
      }
    });
    return mainLayout;
  }

  /**
   * Refreshes the context of the menu view by updating displayed items.
   * @param dropDownMenuContext The drop down menu context containing information about the
   * view which current menu to update.
   */
  private void refreshMenu (DropDownMenuContext dropDownMenuContext)
  {
    ((LinearLayout) dropDownMenuContext.getMenuView()).removeAllViews();
    // Counts only items the callback accepts; this count, not the index in mItems, decides when
    // the overflow slot is needed.
    int validItemNumber = 0;
    View lastItemView = null;
    for(DropDownMenuItem item : mItems)
    {
      //Create menu item
      LinearLayout itemLayout = (LinearLayout) mInflater.inflate
        (R.layout.drop_down_menu_item, null);
      ImageView imageView = (ImageView) itemLayout.findViewById (R.id.DropDownItemImageView);
      TextView textView = (TextView) itemLayout.findViewById (R.id.DropDownItemTextView);

      // If there is a callback, we use it
      if ((mDropDownCallbacks != null) && !mDropDownCallbacks.onDisplayItem
            (item.getId(), dropDownMenuContext.getCallerContext()))
      {
        continue;
      }
      validItemNumber++;
      
      //If we reached the maximum number of items to be displayed, we remove the last item
      //This is the last item in the valid items list, but the maximum number of items minus 1
      //in the items list.
      if (validItemNumber > mMaxDisplayedItems) {
        ((LinearLayout) dropDownMenuContext.getMenuView()).removeView(lastItemView);  
      }
      
      //Apply
      if (validItemNumber > mMaxDisplayedItems) {
        textView.setText(R.string.more);
      }
      else {
        textView.setText(item.getText());
      }
      if (mDark) {
        textView.setTextColor(Color.WHITE);
      } else {
        textView.setTextColor(Color.BLACK);
      }
      if (validItemNumber > mMaxDisplayedItems) {
        if (mDark) {
          imageView.setImageResource(R.drawable.menu_moreoverflow_normal_holo_dark);
        }
        else {
          imageView.setImageResource(R.drawable.menu_moreoverflow_normal_holo_light);
        }        
      }
      else if (item.getImageDrawable() != null) {
        imageView.setImageDrawable(item.getImageDrawable());
      }
      else if (item.getImageResourceId() != 0) {
        imageView.setImageResource(item.getImageResourceId());
      }
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
        (LinearLayout.LayoutParams.MATCH_PARENT,
         LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
      itemLayout.setLayoutParams(lp);
      itemLayout.setTag(item);
      
      //Set click listener
      if (validItemNumber > mMaxDisplayedItems) {
        itemLayout.setOnClickListener (new View.OnClickListener()
          {
          @Override public void onClick(View v) {handleOverflowClick(v, dropDownMenuContext);}
          }
        );
      }
      else {
        itemLayout.setOnClickListener (new View.OnClickListener()
        {
          @Override public void onClick(View v) {
            DropDownMenuItem menuItem = (DropDownMenuItem) v.getTag();
            handleItemClick(v, dropDownMenuContext, menuItem);
          }
        }
      );
      }
      ((LinearLayout) dropDownMenuContext.getMenuView()).addView(itemLayout);
      lastItemView = itemLayout;
      // Once the overflow item is placed, the count is capped and the loop ends. With
      // mMaxDisplayedItems 3 and 5 accepted items, slots show item 1, item 2 and "more", and the
      // weight sum becomes 3.
      if (validItemNumber > mMaxDisplayedItems) {
        validItemNumber = mMaxDisplayedItems;
        break;
      }
    }
    // Every item has weight 1, so the sum equal to the number of slots splits the width evenly.
    // With no accepted items, the weight sum is left unchanged.
    if (validItemNumber != 0) {
      ((LinearLayout) dropDownMenuContext.getMenuView()).setWeightSum(validItemNumber);
    }
  }

  /**
   * Handles the event of selecting the "More..." item. Creates or shows the more... menu.
   *  @param v The view that was depressed to trigger the action.
   *  @param dropDownMenuContext The drop down menu context containing information about the
   * view which current menu to update.
   */
  private void handleOverflowClick(View v,
    DropDownMenuContext dropDownMenuContext)
  {
    PopupMenu menu = new PopupMenu(mContext);
    // The overflow list starts after the first mMaxDisplayedItems - 1 accepted items, which the
    // row shows before the "more" item. With 3, it starts at the third accepted item. The callback
    // filter is applied again here.
    int acceptedItemNumber = 0;
    for(int i=0;i<mItems.size();i++)
    {
      DropDownMenuItem item = mItems.get(i);
      // If there is a callback, we use it
      if (((mDropDownCallbacks == null) || mDropDownCallbacks.onDisplayItem
            (item.getId(), dropDownMenuContext.getCallerContext()))
          && (++acceptedItemNumber >= mMaxDisplayedItems))
      {
        menu.addMenuItem(item.getId(), item.getText(), null);
      }
    }
    menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
      @Override
      public void onItemClick(AdapterView<?> av, View v, int position, long id)
      {
        // The selection is matched by id from index mMaxDisplayedItems - 1, where the popup's items
        // can start at the earliest. The first match wins, so item ids should be unique.
        for(int i=mMaxDisplayedItems-1;i<mItems.size();i++)
        {
          DropDownMenuItem item = mItems.get(i);
          if(item.getId() != id) { continue; }
          if (mDropDownCallbacks != null) {
            mDropDownCallbacks.onDropDownItemSelected(v, item.getId(),
              dropDownMenuContext.getCallerContext());
          }
          break;
        }
      }
    });
    menu.show(v, v, mContext);
  }

  /**
   * Handles the event of selecting a item menu. Send a callback of the event to the parent.
   * @param v The view that was depressed to trigger the action.
   * @param dropDownMenuContext The drop down menu context containing information about the
   * view which current menu to update.
   * @param menuItem The references to the drop down menu item that was selected.
   */
  private void handleItemClick(View v,
    DropDownMenuContext dropDownMenuContext, DropDownMenuItem menuItem)
  {
    if (mDropDownCallbacks != null) {
      mDropDownCallbacks.onDropDownItemSelected(v, menuItem.getId(),
        dropDownMenuContext.getCallerContext());
    }
  }

  /**
   * Hides only the last menu shown.
   */
  public void hide ()
  {
    // Does nothing unless only one menu may be visible. Afterwards the state is cleared, so a
    // second call does nothing.
    if ((mVisibleMenu != null) && mOnlyOneVisible)
    {
      DropDownAnimation scaleMenu = new DropDownAnimation
      (mContext, mVisibleMenu, mMenuHeightInDpi);
      scaleMenu.setDuration(300);
      mVisibleMenu.startAnimation(scaleMenu);
      mVisibleMenu = null;
      mVisibleCallerContext = null;
    }
  }
  
  /**
   * Hides the specific menu.
   */
  public void hide (View view)
  {
    DropDownMenuContext dropDownMenuContext = (DropDownMenuContext) view.getTag();
    // Only an open menu is animated; calling this on a collapsed one does nothing.
    if (dropDownMenuContext.getMenuView().getLayoutParams().height != 0)
    {
      DropDownAnimation scaleMenu = new DropDownAnimation
      (mContext, dropDownMenuContext.getMenuView(), mMenuHeightInDpi);
      scaleMenu.setDuration(300);
      dropDownMenuContext.getMenuView().startAnimation(scaleMenu);
    }
    // A hidden menu is no longer the visible one, so hide() leaves it closed.
    if (mVisibleMenu == dropDownMenuContext.getMenuView()) {
      mVisibleMenu = null;
      mVisibleCallerContext = null;
    }
  }
  
  /**
   * Refreshes the menu state.
   * First eventually removes the previous menu,  then if the drop down menu was visible,
   * redisplay the menu based on the new state of the list.
   * This will be used every time the owner wants to show changes in the value or there is an
   * modification of the state. Note that the animation will not be redisplayed if the menu for
   * this same object is already visible as the animation will be already played.
   * @param parentView The view that should be used to display the menu. It should be one of the
   * reference returned from the init call and it should be returned in the layout instead of
   * the reference passed as parameter in the init call.
   * @param callerContext Object to be used for passing any information back to the caller from the
   * callback.
   */
  public void refresh (View parentView, Object callerContext)
  {
    refresh(parentView, callerContext, false);
  }
  
  /**
   * Refreshes the menu state.
   * First eventually removes the previous menu,  then if the drop down menu was visible,
   * redisplay the menu based on the new state of the list.
   * This will be used every time the owner wants to show changes in the value or there is an
   * modification of the state.
   * @param parentView The view that should be used to display the menu. It should be one of the
   * reference returned from the init call and it should be returned in the layout instead of
   * the reference passed as parameter in the init call.
   * @param callerContext Object to be used for passing any information back to the caller from the
   * callback.
   * @param force true to close the menu even if it is visible for the same caller context.
   */
  public void refresh (View parentView, Object callerContext, boolean force)
  {
    boolean hide = true;
    DropDownMenuContext dropDownMenuContext = (DropDownMenuContext) parentView.getTag();
    dropDownMenuContext.setCallerContext(callerContext);
    // Without mOnlyOneVisible, refresh only stores the caller context; the menu's height and items
    // are left as they are.
    if (mOnlyOneVisible)
    {
      // Caller contexts are compared by reference, not by equals(). Only the same object keeps the
      // menu open.
      if (!force && (mVisibleCallerContext != null) && (mVisibleCallerContext == callerContext))
      {
        if (mVisibleMenu != null)
        {
          // The previously visible menu is collapsed at once, without animation, so the refreshed
          // one can open in its place.
          mVisibleMenu.getLayoutParams().height = 0;
          mVisibleMenu.requestLayout();
        }
        refreshMenu(dropDownMenuContext);
        mVisibleMenu = dropDownMenuContext.getMenuView();
        // The menu is set straight to full height with no animation, so a refresh of the menu
        // already shown does not replay it.
        mVisibleMenu.getLayoutParams().height = (int) (mMenuHeightInDpi *
          mContext.getResources().getDisplayMetrics().density);
        hide = false;
      }
      if (hide)
      {
        dropDownMenuContext.getMenuView().getLayoutParams().height = 0;
        // The visible-menu record is cleared only when it points at this menu; another open menu
        // stays recorded.
        if (mVisibleMenu == dropDownMenuContext.getMenuView()) {
          mVisibleMenu = null;
        }
      }
      dropDownMenuContext.getMenuView().requestLayout();
    }
  }

  /**
   * Retrieves the parent view of the drop down menu view.
   * @param dropDownMenuView The view of the drop down menu.
   * @return The parent view of the drop down menu.
   */
  public View getParentView (View dropDownMenuView)
  {
    DropDownMenuContext dropDownMenuContext = (DropDownMenuContext) dropDownMenuView.getTag();
    return dropDownMenuContext.getParentView();
  }

  /**
   * Adds a menu item to the list. The menu items are displayed in the order they are added.
   * @param itemId Unique id to be given to the menu item, which is passed back in the callbacks.
   * @param menuItemText Text displayed to represent the menu item.
   * @param imageDrawable Drawable for the image associated with the menu item.
   */
  public void addItem(String menuItemText, int itemId, Drawable imageDrawable)
  {
    // Ids are not checked for duplicates; they are matched in list order in the overflow menu.
    mItems.add(new DropDownMenuItem(this, menuItemText, itemId, imageDrawable));
  }

  /**
   * Adds a menu item to the list. The menu items are displayed in the order they are added.
   * @param itemId Unique id to be given to the menu item, which is passed back in the callbacks.
   * @param menuItemText Text displayed to represent the menu item.
   * @param imageResourceId Resource id of the image representing the menu item.
   */
  public void addItem(String menuItemText, int itemId, int imageResourceId)
  {
    mItems.add(new DropDownMenuItem(this, menuItemText, itemId, imageResourceId));
  }
}
