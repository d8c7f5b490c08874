package com.ralteto.android.dropdownmenu;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a collapsed menu view (layout height 0) to its full height, or closes an open one to 0,
 * over the animation's duration.
 */
public class DropDownAnimation extends Animation
{
  private View mView;
  private int mFromHeight;
  private int mToHeight;

  public DropDownAnimation(Context context, View view, int heightInDip)
  {
    mView = view;
    mFromHeight = view.getLayoutParams().height;
    mToHeight = (mFromHeight == 0) ?
      (int) (heightInDip * context.getResources().getDisplayMetrics().density) : 0;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
    mView.requestLayout();
  }

  @Override
  public boolean willChangeBounds()
  {
    return true;
  }
}
