/*
 * Lets the user choose whether an after-sale request covers the whole order or only some of its
 * goods. The Intent supplies the order, whose goods fill the list adapter, a select type (1 labels
 * the tabs for return/refund, 2 for exchange) and a type id that, with the select type, picks the
 * default tab. The two tabs toggle selectMode and the goods list's visibility. The confirm button
 * writes the choice into UIApplication's static counter and, in whole mode, into selectedGoods,
 * then finishes, so the result travels through that shared static state rather than an activity
 * result.
 */
package com.android.pba;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.GoodsSelectAdapter;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderInfo;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后服务选择商品界面（退换货选择）
 */
public class AfterSaleSelectGoodsActivity extends BaseFragmentActivity_ implements View.OnClickListener {
    private RequestQueue requestQueue;
    private LinearLayout loadingLayout;
    private TextView allReturnView;
    private TextView partReturnView;
    private LoadMoreListView goodsListView;
    private TextView selectTitle;
    private Button selectButton;

    private OrderInfo orderInfo;
    private String typeId;

    private List<GoodsList> goodsList = new ArrayList<>();
    private GoodsSelectAdapter goodsAdapter;
    private int selectType;
    /**
     * Tracks the highlighted tab and is read only when the confirm button is pressed.
     */
    private int selectMode = 1;//1.全部退换,2.部分退换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale_selectgoods);

        requestQueue = RequestManager.getRequestQueue();
        // Read as a Serializable extra; loadGoods reads its goods list.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        //1.退货/退款，2.换货
        selectType = getIntent().getIntExtra("select", 0);
        typeId = getIntent().getStringExtra("typeid");
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("售后申请");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        allReturnView = (TextView) findViewById(R.id.all_return);
        partReturnView = (TextView) findViewById(R.id.part_return);
        selectTitle = (TextView) findViewById(R.id.select_title);
        if (selectType == 1) {
            allReturnView.setText("全部退货/退款");
            partReturnView.setText("部分退货/退款");
        } else if (selectType == 2) {
            allReturnView.setText("全部换货");
            partReturnView.setText("部分换货");
        }
        selectTitle.setText("请点击下方确认选择");

        goodsListView = (LoadMoreListView) findViewById(R.id.goods_list);
        selectButton = (Button) findViewById(R.id.view_select);

        allReturnView.setOnClickListener(this);
        partReturnView.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        goodsAdapter = new GoodsSelectAdapter(this, goodsList);
        goodsListView.setAdapter(goodsAdapter);

        // typeid 为 50（退货/退款）或 70（换货）时默认全部，否则默认部分
        if (typeId != null && (typeId.equals("50") && selectType == 1 || typeId.equals("70") && selectType == 2)) {
            // Whole mode keeps selectMode at its initial 1, so only the else branch assigns it.
            setTabStyle(allReturnView, 2);
            setTabStyle(partReturnView, 1);
            goodsListView.setVisibility(View.GONE);
        } else {
            selectMode = 2;
            setTabStyle(allReturnView, 1);
            setTabStyle(partReturnView, 2);
            goodsListView.setVisibility(View.VISIBLE);
            selectTitle.setText("选择所需退款退货的商品");
        }

        // Goods are loaded in both modes; whole mode only hides the list.
        loadGoods();
    }

    private void loadGoods() {
        if (goodsList != null) {
            // Appends every goods item of the order to the adapter's backing list.
            goodsList.addAll(orderInfo.getGoods());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置标签样式
     *
     * @param status   1. unselected 2.selected
     */
    private void setTabStyle(TextView textView, int status) {
        // Colours are opaque ARGB values; any status other than 1 or 2 leaves the view unchanged.
        if (status == 1) {
            textView.setBackgroundResource(R.drawable.corner_circle_n);
            textView.setTextColor(0xff535353);
        } else if (status == 2) {
            textView.setBackgroundResource(R.drawable.corner_circle_n_select);
            textView.setTextColor(0xffff498c);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on all three views arrive here, because initViews registers this activity as
        // their listener.
        switch (v.getId()) {
            case R.id.all_return:
                selectMode = 1;
                setTabStyle(allReturnView, 2);
                setTabStyle(partReturnView, 1);
                goodsListView.setVisibility(View.GONE);
                selectTitle.setText("请点击下方确认选择");
                break;
            case R.id.part_return:
                selectMode = 2;
                setTabStyle(allReturnView, 1);
                setTabStyle(partReturnView, 2);
                goodsListView.setVisibility(View.VISIBLE);
                selectTitle.setText("选择所需退款退货的商品");
                break;
            case R.id.view_select:
                //Set all goods list if select all return.
                if (selectMode == 1) {
                    // Cleared first so no entries from an earlier selection remain. Keys are list
                    // positions as strings, so three goods give keys "0", "1" and "2".
                    UIApplication.selectedGoods.clear();
                    for (int i = 0; i < goodsList.size(); i++) {
                        UIApplication.selectedGoods.put(String.valueOf(i), goodsList.get(i));
                        Log.i("test", "id = " + goodsList.get(i).getGoods_id());
                    }
                }
                //1 全部 2 部分
                UIApplication.counter = selectMode;
                // Returns to the previous screen without setting a result Intent.
                finish();
                break;
        }
    }
}
