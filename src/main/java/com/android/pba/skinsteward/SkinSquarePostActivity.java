/*
 * Hosts four pages in a ViewPager: hot, new and mine post lists from SkinSquarePostFragment, plus
 * a SkinSquareShopFragment. A tab strip of buttons and underline views tracks the current page.
 * Tab clicks move the pager and swipes reach onPageSelected, and both paths go through selectLine
 * and selectButton, which keep one underline visible and one button selected. A "sendsquare" extra
 * equal to "send" opens on the second page.
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.dialog.PhotoSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class SkinSquarePostActivity extends BaseFragmentActivity_ implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private RelativeLayout leftLayout, centerLayout, rightLayout,rightLayout2,bottomLayout;
    private View leftLine, rightLine, centerLine, rightLine2, selectedLine;
    private Button shareButton, newButton, shopButton, mineButton, selectedButton;
    private ViewPager pager;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TabAdapter tabAdapter;
    private PhotoSelectDialog sharePopup;
    private LinearLayout searchLayout;
    /**
     * Read from the "sendsquare" extra. Only the value "send" changes the start page.
     */
    private String sendFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop);
        sendFlag = getIntent().getStringExtra("sendsquare");
        initViews();
    }

    public void initViews() {
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.header_name)).setText("评测广场");
        searchLayout = (LinearLayout) findViewById(R.id.searLayout_);
        searchLayout.setOnClickListener(this);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout_);
        rightLayout2=(RelativeLayout) findViewById(R.id.right_layout_2);


        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);
        centerLine = findViewById(R.id.center_line);
        rightLine2 = findViewById(R.id.right_line_2);

        shareButton = (Button) findViewById(R.id.share_btn);
        newButton = (Button) findViewById(R.id.new_btn);
        shopButton = (Button) findViewById(R.id.shop_btn);
        mineButton = (Button) findViewById(R.id.mine_btn);
        // The first tab is marked before the pager exists, matching the pager's default index 0.
        selectLine(leftLine);
        selectButton(shareButton);
        shareButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        rightLayout2.setOnClickListener(this);
        bottomLayout=(RelativeLayout)findViewById(R.id.bottom_view);

        pager = (ViewPager) findViewById(R.id.down);
        pager.setOnPageChangeListener(this);
        pager.requestDisallowInterceptTouchEvent(false);
        initFragments();
    }

    /**
     * The add order fixes the page indices (0 hot, 1 new, 2 the shop fragment, 3 mine).
     * onPageSelected and onClick hard-code these indices, so a reorder must update both.
     */
    private void initFragments() {
        Fragment fragment0 = SkinSquarePostFragment.newInstance("hot");
        Fragment fragment1 = SkinSquarePostFragment.newInstance("new");
        Fragment fragment2 = SkinSquareShopFragment.newInstance("cai");
        Fragment fragment3 = SkinSquarePostFragment.newInstance("mine");

        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        tabAdapter = new TabAdapter(this);
        pager.setAdapter(tabAdapter);
        tabAdapter.setFragments(fragments);

        // Comparing sendFlag against null first keeps a missing extra on page 0. "send" opens the
        // newest-posts page at index 1.
        if (sendFlag != null && sendFlag.equals("send"))
            pager.setCurrentItem(1);
    }

    private void showPhotoPopup() {
        sharePopup = new PhotoSelectDialog(this, "fromComment", "yes");
        sharePopup.show();
    }

    /**
     * The previous underline is hidden before the new one is shown. On the first call selectedLine
     * is null, so only the new one is shown. Passing the same view again leaves it visible.
     */
    private void selectLine(View line) {
        if (selectedLine != null) {
            selectedLine.setVisibility(View.GONE);
        }
        line.setVisibility(View.VISIBLE);
        selectedLine = line;
    }

    /**
     * Same single-selection rule as selectLine, applied to the selected state of the buttons.
     */
    private void selectButton(Button button) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        button.setSelected(true);
        selectedButton = button;
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Any index above 2 maps to the mine tab.
     */
    @Override
    public void onPageSelected(int index) {
        if (index == 0) {
            selectLine(leftLine);
            selectButton(shareButton);
        } else if (index == 1) {
            selectLine(centerLine);
            selectButton(newButton);
        } else if (index == 2) {
            selectLine(rightLine);
            selectButton(shopButton);
        } else {
            selectLine(rightLine2);
            selectButton(mineButton);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab answers to both its layout and its button id. Pointing both at the same page
        // and selection means a tap anywhere on the tab behaves the same.
        switch (v.getId()) {
            case R.id.left_layout_:
            case R.id.share_btn:
                selectLine(leftLine);
                pager.setCurrentItem(0);
                selectButton(shareButton);
                break;
            case R.id.new_btn:
            case R.id.center_layout_:
                selectLine(centerLine);
                pager.setCurrentItem(1);
                selectButton(newButton);
                break;
            case R.id.right_layout_:
            case R.id.shop_btn:
                selectLine(rightLine);
                pager.setCurrentItem(2);
                selectButton(shopButton);
                break;
            case R.id.mine_btn:
            case R.id.right_layout_2:
                selectLine(rightLine2);
                pager.setCurrentItem(3);
                selectButton(mineButton);
                break;
            case R.id.btn_photo:
                showPhotoPopup();
                break;
            // The search bar opens SkinSquareSearchActivity on top of this screen.
            case R.id.searLayout_:
                Intent intent=new Intent(this,SkinSquareSearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
