/*
 * Image view that sizes itself to keep its drawable's aspect ratio when one dimension is left
 * open. onMeasure reads only the size part of each measure spec and treats a zero as that side
 * being free. It then derives that side from the other side and the drawable's intrinsic size.
 */
package com.meldelix.singapore.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ScaledImageView extends AppCompatImageView {
  public ScaledImageView(Context context) {
    super(context);
  }

  public ScaledImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScaledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Example: specs of 300 wide and 0 high with a 200x100 drawable give 300*100/200 = 150 high, and
   * integer division drops any remainder. A drawable with zero intrinsic width or height throws on
   * the divide, and the catch falls back to ImageView's normal measuring. With no drawable the
   * view measures 0 by 0.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  try {


      Drawable drawable = this.getDrawable();

      if (drawable == null) {
          setMeasuredDimension(0, 0);
      } else {
          int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
          int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
          if (measuredHeight == 0 && measuredWidth == 0) { //Height and width set to wrap_content
              setMeasuredDimension(measuredWidth, measuredHeight);
          } else if (measuredHeight == 0) { //Height set to wrap_content
              int width = measuredWidth;
              int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
              setMeasuredDimension(width, height);
          } else if (measuredWidth == 0) { //Width set to wrap_content
              int height = measuredHeight;
              int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
              setMeasuredDimension(width, height);
          } else { //Width and height are explicitly set (either to match_parent or to exact value)
              setMeasuredDimension(measuredWidth, measuredHeight);
          }
      }

  }catch(Exception e)
  {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  }
}
