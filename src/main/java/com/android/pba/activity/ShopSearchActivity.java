/*
 * Runs the goods search screen, where the user types a keyword, reuses past keywords or picks a
 * category tag. The screen loads category tags from the server and past keywords from a local
 * database into lists that a SearchTagAdapter shows. When a search is submitted, the keyword goes
 * to the front of the history in both memory and the database, and ShopTagDetailActivity opens
 * with that keyword. onCreate must call initView first, because the server callback and addRecord
 * both notify shopSearchAdapter, and getData must run before any history change because it creates
 * the DAO.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.SearchTagAdapter;
import com.android.pba.db.GoodsSearchRecordDao;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.DividerItemDecoration2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSearchActivity extends PBABaseActivity implements View.OnClickListener {

    private EditText mSearchEdit;
    private TextView mSearchBtn;
    /**
     * This list and mSearchHistory are handed to SearchTagAdapter as these same instances, so each
     * change here must be followed by a notify call on the adapter.
     */
    private List<ShopTagEntity> mShopTags = new ArrayList<>(); // 商城分类
    private List<SearchRecordEntity> mSearchHistory = new ArrayList<>(); // 搜索历史
    /**
     * Runs in step with mSearchHistory, so the same index holds the same keyword in both lists;
     * addRecord uses indexOf here to find which history entry to remove.
     */
    private List<String> mSearchNames = new ArrayList<>(); // 用于查询使用的集合
    private RecyclerView mSearchRecycleView;
    private SearchTagAdapter shopSearchAdapter;
    private ImageView searchDelete;

    private GoodsSearchRecordDao goodsSearchRecordDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        // Must come before getData, whose response callback calls shopSearchAdapter, which is
        // created in initView.
        initView();
        getData();
        setListener();
    }

    @Override
    public void setStatusBarTranslucentLib() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.pba_color_red));
    }


    private void getData() {
        Map<String, String> params = new HashMap<>();
        VolleyManager.getInstance().post("http://api.host.example/api/shop/searchicon/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops the reply if the screen is closing or the server sent nothing, so no list
                // or adapter is changed after the user has left.
                if (!isFinishing() && !VolleyManager.getInstance().isEmptyResponse(response)) {
                    Gson gson = new Gson();
                    List<ShopTagEntity> list = gson.fromJson(response,
                            new TypeToken<List<ShopTagEntity>>() {
                            }.getType());
                    mShopTags.addAll(list);
                    // Marks only the single adapter position 1 as changed, not the whole data set.
                    shopSearchAdapter.notifyItemRangeChanged(1, 1);
                }
            }
        }, null, "ShopSearchActivity_getData");
        addVolleyTag("ShopSearchActivity_getData");

        // 获取数据库的搜索记录
        goodsSearchRecordDao = new GoodsSearchRecordDao(this);
        List<SearchRecordEntity> recordList = goodsSearchRecordDao.getRecordList();
        // An empty database leaves both lists as they were, which is empty on first load.
        if (!recordList.isEmpty()) {
            mSearchHistory.clear();
            mSearchHistory.addAll(recordList);
            mSearchNames.clear();
            // Names are read in a separate query and must come back in the same order as
            // getRecordList for the index pairing with mSearchHistory to hold.
            mSearchNames.addAll(goodsSearchRecordDao.getRecordNames());
        }
    }

    private void setListener() {
        mSearchBtn.setOnClickListener(this);
        searchDelete.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the clear icon only while there is text. searchData reads the button
                // label, where an empty label means close the screen.
                if (s.length() <= 0) {
                    searchDelete.setVisibility(View.GONE);
                    mSearchBtn.setText("");
                } else {
                    searchDelete.setVisibility(View.VISIBLE);
                    mSearchBtn.setText("");
                }
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false for a real search so the action goes on as usual. It returns true
                // only for empty input, which consumes the action after the toast. Non-empty text
                // with any action other than search does nothing.
                boolean handled = false;

                if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 隐藏虚拟键盘
                        AppUtils.hideSoftInput(ShopSearchActivity.this);
                        addRecord(mSearchEdit.getText().toString());
                        doSearch();
                    }
                } else {
                    ToastUtils.showShortToast("请输入要搜索的内容");
                    handled = true;
                }

                return handled;
            }
        });
        mSearchRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                AppUtils.hideSoftInput(ShopSearchActivity.this);
                // Returning false lets the touch still reach the list, so it scrolls while the
                // keyboard hides.
                return false;
            }
        });
    }

    private void initView() {
        mSearchEdit = (EditText) findViewById(R.id.include_search).findViewById(R.id.ed_search);
        mSearchBtn = (TextView) findViewById(R.id.include_search).findViewById(R.id.tv_search_btn);
        searchDelete = (ImageView) findViewById(R.id.include_search).findViewById(R.id.iv_search_delete);
        View animLayout = findViewById(R.id.include_search).findViewById(R.id.ll_anim_layout);
        Animation animRight2Left = AnimationUtils.loadAnimation(this,
                R.anim.anim_search_title);
        animLayout.startAnimation(animRight2Left);

        // When the title slide-in animation ends, the soft keyboard is toggled so the user can
        // type at once.
        animRight2Left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 自动弹出键盘
                AppUtils.toggleSoftInput2(ShopSearchActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSearchRecycleView = (RecyclerView) findViewById(R.id.recycle_view_shop_search);
        mSearchRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mSearchRecycleView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
        shopSearchAdapter = new SearchTagAdapter(this, mSearchHistory, mShopTags);
        mSearchRecycleView.setAdapter(shopSearchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_btn:
                searchData();
                break;
            case R.id.iv_search_delete:
                mSearchEdit.setText("");
                break;
        }
    }

    private void searchData() {
        // An empty button label closes the screen with no transition animation. Otherwise the
        // keyboard is hidden, the keyword saved and the result screen opened.
        if ("".equals(mSearchBtn.getText().toString())) {
            this.finish();
            overridePendingTransition(0, 0);
        } else {
            AppUtils.hideSoftInput(this);
            // The keyword is recorded before doSearch, so the history is already updated when the
            // user comes back.
            addRecord(mSearchEdit.getText().toString());
            doSearch();
        }
    }

    private void doSearch() {
        String name = mSearchEdit.getText().toString();
        Intent i = new Intent(this, ShopTagDetailActivity.class);
        i.putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, name);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Sends an analytics event that carries the searched keyword.
        ZhugeAnalytics.trackEventWithProps(R.string.zhuge_search_goods, "", name);
    }


    /**
     * 保存搜索关键字到数据库
     */
    public void addRecord(String str) {
        // Moves or adds the keyword to the front of the history and keeps at most 100 entries.
        // Empty input is ignored. If history is a,b,c and c comes in, index 2 removes c, then c is
        // put first, giving c,a,b. At index 0 nothing changes and nothing is written. A new
        // keyword (index -1) is only inserted at the front.
        if (!TextUtils.isEmpty(str)) {
            int index = mSearchNames.indexOf(str);
            if (index != -1) {
                if (index != 0) {
                    // 移除数据
                    mSearchHistory.remove(index);
                    mSearchNames.remove(index);
                    shopSearchAdapter.notifyDataSetChanged();

                    goodsSearchRecordDao.deleteRecord(str);
                }
            }
            if (index != 0) {
                mSearchHistory.add(0, new SearchRecordEntity("", str));
                mSearchNames.add(0, str);
                shopSearchAdapter.notifyDataSetChanged();
                goodsSearchRecordDao.saveRecord(new SearchRecordEntity("", str));

                // The list can reach at most 101 entries here. In that case the last one, at index
                // 100, is removed from the database first while its name is still in mSearchNames,
                // and then from both lists.
                if (mSearchHistory.size() > 100) {
                    int deleteIndex = mSearchHistory.size() - 1;
                    goodsSearchRecordDao.deleteRecord(mSearchNames.get(deleteIndex));
                    mSearchHistory.remove(deleteIndex);
                    mSearchNames.remove(deleteIndex);
                    shopSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 清空查询历史
     */
    public void clearRecord() {
        // Clears the memory lists and the database together, so history shown and history stored
        // stay the same.
        mSearchHistory.clear();
        mSearchNames.clear();
        shopSearchAdapter.notifyDataSetChanged();
        goodsSearchRecordDao.deleteAllRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database the DAO opened in getData; the DAO must not be used after this.
        goodsSearchRecordDao.colseDB();
    }

}
