/*
 * Inflates a three-tab header into this frame and keeps exactly one tab highlighted after each
 * known click. Each tab has a button and a strip view, and all six views share one click handler.
 * A click clears all three strips, paints the chosen strip with the selected color, stores its
 * position 0, 1 or 2 in index, and then calls the registered listener, if any. The first tab
 * starts selected.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.pba.R;

/**
 * 自定义Tab标题栏.
 */
public class HeaderSwapTabBar extends FrameLayout implements View.OnClickListener {

    public Button tab1Button;       // tab按钮 左侧
    public Button tab2Button;        // tab按钮 右侧
    public Button tab3Button;     // tab按钮 第三个

    public View tab1View;		 // 按钮样式
    public View tab2View;		 // 按钮样式
    public View tab3View;		 // 按钮样式

    private OnTabClickListener tabListener;

    /**
     * These hold color resource ids rather than resolved colors, since they go to
     * setBackgroundResource; _P paints the selected strip and _N the others.
     */
    private int backGroudColor_P;
    private int backGroudColor_N;

    /**
     * Position of the selected tab, 0 to 2; only init and onClick change it.
     */
    private int index = 0;

    public HeaderSwapTabBar(Context context) {
        super(context);
        init();
    }

    public HeaderSwapTabBar(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    private void init() {

    	LayoutInflater inflater = (LayoutInflater) getContext()
    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Attaching to this view lets the findViewById calls below find the inflated children.
    	inflater.inflate(R.layout.widget_header_tab, this, true);
        tab1View = findViewById(R.id.left_line);
        tab1View.setOnClickListener(this);
        tab2View = findViewById(R.id.right_line);
        tab2View.setOnClickListener(this);
        tab3View = findViewById(R.id.new_line);
        tab3View.setOnClickListener(this);

        tab1Button = (Button) findViewById(R.id.share_btn);
        tab1Button.setOnClickListener(this);
        tab2Button = (Button) findViewById(R.id.shop_btn);
        tab2Button.setOnClickListener(this);
        tab3Button = (Button) findViewById(R.id.new_btn);
        tab3Button.setOnClickListener(this);

        backGroudColor_P = R.color.deeppink;
        backGroudColor_N = R.color.white_transparent_0;

        tab1View.setBackgroundResource(backGroudColor_P);
        tab2View.setBackgroundResource(backGroudColor_N);
        tab3View.setBackgroundResource(backGroudColor_N);
       
        index = 0;
    }

    /**
     * Returns the last selected position, 0 right after init.
     */
    public int getIndex() {
        return index;
    }

    public void getState(Integer i, Boolean f) {
    }

    public void onClick(View v) {
        // Clearing all strips first keeps a single highlight; a view with any other id falls to
        // default, leaving all three cleared and index unchanged.
        tab1View.setBackgroundResource(backGroudColor_N);
        tab2View.setBackgroundResource(backGroudColor_N);
        tab3View.setBackgroundResource(backGroudColor_N);

        switch (v.getId()) {
        // A tab's strip and its button share one case, so tapping either selects that tab.
        case R.id.left_line:
        case R.id.share_btn:
        	tab1View.setBackgroundResource(backGroudColor_P);
            index = 0;
            if (tabListener != null) {
                tabListener.onSwapClick(v, index);
            }
            break;

        case R.id.right_line:
        case R.id.shop_btn:
        	tab2View.setBackgroundResource(backGroudColor_P);
            index = 1;
            if (tabListener != null) {
                tabListener.onSwapClick(v, index);
            }
            break;

        case R.id.new_line:
        case R.id.new_btn:
        	tab3View.setBackgroundResource(backGroudColor_P);
            index = 2;
            if (tabListener != null) {
                tabListener.onSwapClick(v, index);
            }
            break;

        default:
            break;
        }
    }

    public interface OnTabClickListener {
        /**
         * Tab点击监听事件接口.
         * @param button      点击的控件
         * @param position    0表示左边   1 表示右边   2 表示第三个
         */
        public void onSwapClick(View button, int position);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, since onClick checks for
     * null.
     */
    public void setSwapTabListener(OnTabClickListener tabListener) {
        this.tabListener = tabListener;
    }
}
