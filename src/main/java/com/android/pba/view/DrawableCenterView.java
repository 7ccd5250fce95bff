/*
 * Centres a text view's left compound drawable and its text together as one block by shifting the
 * canvas before TextView draws.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterView extends TextView {

	public DrawableCenterView(Context context) {
		super(context);
        
	}  
    public DrawableCenterView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        
    }  
    public DrawableCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }
    /*
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 * 移动textview x轴坐标，使其位于drawable居中
	 */
	  @Override  
	  protected void onDraw(Canvas canvas) {  
	      // The array holds the left, top, right and bottom drawables. Only the left one is
	      // measured; with no left drawable, nothing is shifted.
	      Drawable[] drawables = this.getCompoundDrawables();//获得compoundDrawable数组，包含四个图标  
	      if (null != drawables) {  
	          Drawable drawableLeft = drawables[0];  
	          if (null != drawableLeft) {  
	              float textWidth = this.getPaint().measureText(this.getText().toString());  
	              int drawablePadding = this.getCompoundDrawablePadding();  
	              int drawableWidth = 0;  
	              drawableWidth = drawableLeft.getIntrinsicWidth();  
	              // The block is text plus icon plus padding. With view width 300, text 100, icon
	              // 40 and padding 10, the block is 150 and the canvas moves right by 75.
	              float bodyWidth = textWidth + drawableWidth + drawablePadding;  
	              canvas.translate((this.getWidth() - bodyWidth) / 2, 0);  
	          }  
	      }  
	      // The translation must come before super.onDraw so TextView draws the drawable and text
	      // at the shifted position.
	      super.onDraw(canvas);  
	  }
}
