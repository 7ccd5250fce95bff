/*
 * Provides a bar of four tabs inflated from a layout, each with a button and an underline. A tap
 * on a tab's container or on its button reaches onClick. If the optional TabSelectListener grants
 * the tap, or no listener is set, the underline and selected state move from the previous tab to
 * this one. setTab selects a tab in code through performClick and refuses the third and fourth
 * tabs unless TouristLoginManager reports an SSO login.
 */
package com.android.pba.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.util.TouristLoginManager;

public class HeaderTab4Bar extends LinearLayout implements View.OnClickListener {
    private Button tab1Btn, tab2Btn, tab3Btn, tab4Btn;
    private View tab1Line, tab2Line, tab3Line, tab4Line;
    /**
     * Underline and button of the tab now selected; null until the first selection, then replaced
     * on each accepted tap.
     */
    private View mLastLine;
    private Button mLastButton;
    private TabSelectListener listener = null;

    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public HeaderTab4Bar(Context context) {
        super(context);
        initView();
    }

    public HeaderTab4Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public HeaderTab4Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setText(String tab1, String tab2, String tab3, String tab4) {
        tab1Btn.setText(tab1);
        tab2Btn.setText(tab2);
        tab3Btn.setText(tab3);
        tab4Btn.setText(tab4);
    }

    /**
     * Returns false only when index 2 or 3 is blocked by a missing login; any index outside 0 to 3
     * does nothing and still returns true. A true result means the click was issued, not that the
     * listener accepted it.
     */
    public boolean setTab(int index) {
        switch (index) {
            case 0:
                tab1Btn.performClick();
                return true;
            case 1:
                tab2Btn.performClick();
                return true;
            case 2:
                if (TouristLoginManager.isSsoLoggedIn()) {
                    tab3Btn.performClick();
                    return true;
                }
                return false;
            case 3:
                if (TouristLoginManager.isSsoLoggedIn()) {
                    tab4Btn.performClick();
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab4_bar, this);
        tab1Btn = (Button) contentView.findViewById(R.id.btn_tab1);
        tab2Btn = (Button) contentView.findViewById(R.id.btn_tab2);
        tab3Btn = (Button) contentView.findViewById(R.id.btn_tab3);
        tab4Btn = (Button) contentView.findViewById(R.id.btn_tab4);

        contentView.findViewById(R.id.layout_tab1).setOnClickListener(this);
        contentView.findViewById(R.id.layout_tab2).setOnClickListener(this);
        contentView.findViewById(R.id.layout_tab3).setOnClickListener(this);
        contentView.findViewById(R.id.layout_tab4).setOnClickListener(this);

        tab1Btn.setOnClickListener(this);
        tab2Btn.setOnClickListener(this);
        tab3Btn.setOnClickListener(this);
        tab4Btn.setOnClickListener(this);

        tab1Line = contentView.findViewById(R.id.line_tab1);
        tab1Line.setVisibility(View.INVISIBLE);
        tab2Line = contentView.findViewById(R.id.line_tab2);
        tab2Line.setVisibility(View.INVISIBLE);
        tab3Line = contentView.findViewById(R.id.line_tab3);
        tab3Line.setVisibility(View.INVISIBLE);
        tab4Line = contentView.findViewById(R.id.line_tab4);
        tab4Line.setVisibility(View.INVISIBLE);
        // Runs during construction, before any listener can be set, so the first tab is marked
        // selected at start without a callback.
        tab1Btn.performClick();
    }

    private void setVisible(View perform) {
        if (mLastLine != null)
            mLastLine.setVisibility(View.GONE);

        perform.setVisibility(View.VISIBLE);
        mLastLine = perform;
    }

    private void setButtonText(Button button) {
        // Clearing the old button before selecting the new one keeps one button selected at a
        // time.
        if (mLastButton != null){
            mLastButton.setSelected(false);
        }
        button.setSelected(true);

        mLastButton = button;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tab1:
            case R.id.btn_tab1:
                // The listener's return value decides whether the highlight moves; returning false
                // leaves the previous tab highlighted.
                if (listener != null) {
                    if (listener.onTabSelect(0)) {// 选中button（回调）
                        setVisible(tab1Line);
                        setButtonText(tab1Btn);
                    }
                } else {
                    setVisible(tab1Line);
                    setButtonText(tab1Btn);
                }
                break;
            case R.id.layout_tab2:
            case R.id.btn_tab2:
                if (listener != null) {
                    if (listener.onTabSelect(1)) {
                        setVisible(tab2Line);
                        setButtonText(tab2Btn);
                    }
                } else {
                    setVisible(tab2Line);
                    setButtonText(tab2Btn);
                }
                break;
            case R.id.layout_tab3:
            case R.id.btn_tab3:
                if (listener != null) {
                    if (listener.onTabSelect(2)) {// 选中button（回调）
                        setVisible(tab3Line);
                        setButtonText(tab3Btn);
                    }
                } else {
                    setVisible(tab3Line);
                    setButtonText(tab3Btn);
                }
                break;
            case R.id.layout_tab4:
            case R.id.btn_tab4:
                if (listener != null) {
                    if (listener.onTabSelect(3)) {// 选中button（回调）
                        setVisible(tab4Line);
                        setButtonText(tab4Btn);
                    }
                } else {
                    setVisible(tab4Line);
                    setButtonText(tab4Btn);
                }
                break;

        }
    }

    /**
     * onTabSelect receives the zero-based tab index and returns whether the bar may move its
     * highlight to that tab.
     */
    public interface TabSelectListener {
        /**
         * @param position
         * @return 是否可以修改HeaderTab4bar状态
         */
        public boolean onTabSelect(int position);
    }
}
