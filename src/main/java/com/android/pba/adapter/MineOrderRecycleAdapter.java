/*
 * Binds a list of orders to rows in one of two modes chosen by the constructor's tag. In recycled
 * mode each row gets recover and permanent-delete actions plus a countdown to its pay end time. In
 * group mode each row gets a checkbox whose ticks collect order ids in a shared set. Each row
 * nests an AccountAdapter over its goods, shows at most two items until the footer is tapped, and
 * caches the first nested adapter made for each position. Recover and delete clicks go through
 * doOperate, which posts a status change, removes the row on success and broadcasts, while every
 * countdown started is kept in a list so timerRecycle can cancel them all at once.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pba.R;
import com.android.pba.activity.MineOrderActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderList;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.PayTypePopup;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已回收和拼团订单列表
 */
public class MineOrderRecycleAdapter extends BaseAdapter implements PayTypePopup.PayTypeListener{

    private static final String TAG = MineOrderRecycleAdapter.class
            .getSimpleName();
    /**
     * Values for the constructor's tag; getView compares the tag with each, and a tag matching
     * neither skips both mode blocks.
     */
    public final static int ORDER_RECYCLE = 1; // 已回收
    public final static int ORDER_JOIN = 2;// 拼团

    private OrderList mOrderList;
    private Context context;
    private int tag;
    private PayTypePopup mPayPopupWindow;
    /**
     * Row index that payByType reads to choose the order to pay for.
     */
    private int lastPosition;
    private List<OrderList> orderlist;
    private DecimalFormat format;

    /**
     * Order ids ticked in group mode; insertion order is kept, duplicates collapse, and getView
     * reads it to restore each checkbox when a row view is reused.
     */
    private Set<String> set = new LinkedHashSet<String>();


    /**
     * Every countdown created in getView is appended here, one per bind rather than one per row,
     * and only timerRecycle empties it.
     */
    private List<CountdownTimer> timers=new ArrayList<CountdownTimer>();



    /**
     * The list is stored by reference, not copied, so the removals in doOperate also change the
     * caller's list.
     */
    public MineOrderRecycleAdapter(Context context, List<OrderList> orderlist, int tag) {
        this.context = context;
        this.tag = tag;
        this.orderlist = orderlist;
        this.format = new DecimalFormat("0.00");
    }

    /**
     * Nested goods adapters keyed by row position as a string; the first adapter created for a
     * position stays, and an adapter reused by a recycled row view is not added under its new
     * position.
     */
    private Map<String,AccountAdapter> adapters=new HashMap<String,AccountAdapter>();

    public Map<String,AccountAdapter> getAdapterCaches(){
        return adapters;
    }

    /**
     * Must run before a payment choice can reach payByType, since it creates the popup and
     * registers this adapter as its listener.
     */
    public void setView(View mainView) {
        mPayPopupWindow = new PayTypePopup(context, mainView);
        mPayPopupWindow.setListener(this);
    }

    public OrderList getOrderList() {
        return mOrderList;
    }

    /**
     * Wraps the status text in black and appends a pink presale label only when isPresell is 1;
     * the result is parsed as HTML, so any markup inside content is interpreted too.
     */
    private Spanned setTextHtml(String content, int isPresell) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#000000'>" + content + "</font>");
        if (isPresell == 1) {
            sb.append("<font color='#ff498c'>【预售商品】</font>");
        }
        return Html.fromHtml(sb.toString());
    }

    @Override
    public int getCount() {
        return orderlist != null ? orderlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orderlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in an OrderViewHolder tag, so a
        // recycled convertView skips findViewById and only has its contents rebound below.
        OrderViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_after_sale_recycle, null);
            viewHolder.orderList = (UnScrollListView) convertView.findViewById(R.id.order_list);
            viewHolder.orderStyle = (TextView) convertView.findViewById(R.id.order_style);
            viewHolder.orderStyleExtra = (TextView) convertView.findViewById(R.id.order_style_);
            viewHolder.addTime = (TextView) convertView.findViewById(R.id.txt_time_v2);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money_v2);
            viewHolder.numExtra = (TextView) convertView.findViewById(R.id.num_);
            viewHolder.moneyExtra = (TextView) convertView.findViewById(R.id.money_);

            viewHolder.foot = (TextView) convertView.findViewById(R.id.foot);
            viewHolder.footLayout = (LinearLayout) convertView.findViewById(R.id.foot_layout);
            viewHolder.secondLayout = (LinearLayout) convertView.findViewById(R.id.layout_2);
            viewHolder.selectCheckbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
            viewHolder.secondButton = (Button) convertView.findViewById(R.id.btn2);
            viewHolder.firstButton = (Button) convertView.findViewById(R.id.btn1);

            viewHolder.downTimerText=(TextView)convertView.findViewById(R.id.txt_downtimer);
            viewHolder.recoverText=(TextView)convertView.findViewById(R.id.txt_recover);
            viewHolder.forceDeleteText=(TextView)convertView.findViewById(R.id.txt_force_delete);

            viewHolder.joinCheckbox= (CheckBox)convertView.findViewById(R.id.chk_join);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }

        final OrderList orderItem = orderlist.get(position);

        viewHolder.selectCheckbox.setVisibility(View.GONE);

        // An empty add time shows the label with nothing after it instead of calling the
        // formatter.
        viewHolder.addTime.setText("下单时间： " + (TextUtils.isEmpty(orderItem.getAdd_time()) ? "" : TimeFormatUtil.formatFullDateTime(orderItem.getAdd_time())));

        viewHolder.orderStyleExtra.setText(TextUtils.isEmpty(orderItem.getOrder_status_cn()) ? "" : setTextHtml(orderItem.getOrder_status_cn(), orderItem.getIs_presell()));

        viewHolder.num.setText(doGetSum(orderItem.getGoods()));

        // Totals are parsed as double and formatted to two decimals, e.g. "12.5" becomes "￥12.50";
        // an empty value shows "￥0.00".
        viewHolder.money.setText(TextUtils.isEmpty(orderItem.getTotal_money()) ? "￥0.00" : ("￥" + format.format(Double.parseDouble(orderItem.getTotal_money()))));

        if (ORDER_RECYCLE == tag) {
            viewHolder.joinCheckbox.setVisibility(View.INVISIBLE);

            // Presale orders are recovered with status "ads_order" and others with "new_order";
            // the string becomes the order_status parameter that doOperate sends.
            if(1 == orderItem.getIs_presell()){
                viewHolder.recoverText.setOnClickListener(new OperateClickListener(orderItem.getOrder_id(),"ads_order",position));

            }else{
                viewHolder.recoverText.setOnClickListener(new OperateClickListener(orderItem.getOrder_id(),"new_order",position));
            }

            viewHolder.forceDeleteText.setOnClickListener(new OperateClickListener(orderItem.getOrder_id(),"fil_order",position));

            // pay_end_time is read as epoch seconds and the current time is cut to whole seconds,
            // so both sides subtract in the same unit; an end 3725 s ahead gives a 3,725,000 ms
            // timer, which onTick shows as 01:02:05 at that point.
            String pay_end_time=orderItem.getPay_end_time();
            Date currentDate=new Date();
            String currentTime=String.valueOf((int)(currentDate.getTime()/1000));

            if(!TextUtils.isEmpty(pay_end_time)){
                int downTimerTime=Integer.valueOf(pay_end_time)-Integer.valueOf(currentTime);

                // A past or current end time still starts a timer below; its non-positive duration
                // makes CountDownTimer finish at once, and onFinish writes this same text.
                if(downTimerTime<=0){
                    viewHolder.downTimerText.setText("已不能恢复");
                }
                // A reused row view may still hold the timer of the order it showed before;
                // cancelling that timer first stops the old countdown from writing into this row's
                // text view.
                if(viewHolder.countdownTimer==null){
                    viewHolder.countdownTimer=  new CountdownTimer(downTimerTime*1000L,1000,viewHolder.downTimerText);
                    viewHolder.countdownTimer.start();
                }else{
                    viewHolder.countdownTimer.cancel();
                    viewHolder.countdownTimer=null;
                    viewHolder.countdownTimer=  new CountdownTimer(downTimerTime*1000L,1000,viewHolder.downTimerText);
                    viewHolder.countdownTimer.start();
                }

                timers.add(viewHolder.countdownTimer);

            }else if(viewHolder.countdownTimer!=null){
                viewHolder.countdownTimer.cancel();
                viewHolder.countdownTimer=null;
                viewHolder.downTimerText.setText("");
            }

        } else if (ORDER_JOIN == tag) {
            viewHolder.joinCheckbox.setVisibility(View.VISIBLE);
            viewHolder.recoverText.setVisibility(View.GONE);
            viewHolder.forceDeleteText.setVisibility(View.GONE);
            viewHolder.downTimerText.setVisibility(View.INVISIBLE);

            // The listener captures this bind's orderItem and is attached before the checked state
            // is restored below; if the restore ran first, the listener left from the view's
            // previous order would fire and change that order's entry in the set.
            viewHolder.joinCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        set.add(orderItem.getOrder_id());

                    }else{
                        set.remove(orderItem.getOrder_id());

                    }

                }
            });
        }

        // Runs in both modes; in recycled mode this class never adds to the set, so the hidden
        // checkbox is unchecked.
        if(set.contains(orderItem.getOrder_id())){
            viewHolder.joinCheckbox.setChecked(true);
        }else{
            viewHolder.joinCheckbox.setChecked(false);
        }



        // With more than two goods, only the first two are copied into a new list for the nested
        // adapter and the footer offers the rest; e.g. five goods show two and the footer reads
        // "显示其余3件商品".
        if (orderItem.getGoods().size() > 2) {
            final List<GoodsList> list = new ArrayList<GoodsList>();

            for (int i = 0; i < 2; i++) {
                list.add(orderItem.getGoods().get(i));
            }

            // A fresh row view gets a new AccountAdapter, while a reused one keeps its adapter and
            // has its data replaced; on both paths the order number, id, feedback id, status,
            // position and presale flag are set after the data.
            if (viewHolder.orderList.getAdapter() == null) {
                AccountAdapter accountAdapter = new AccountAdapter(context,2, list);
                viewHolder.orderList.setAdapter(accountAdapter);

                // Only the first adapter made for a position is cached; an adapter built later for
                // a new row view at the same position is not stored.
                if(!adapters.containsKey(String.valueOf(position))){
                    adapters.put(String.valueOf(position),accountAdapter);
                }


                accountAdapter.setOrderNo(orderItem.getOrder_sn());
                accountAdapter.setOrderId(orderItem.getOrder_id());
                accountAdapter.setFeedbackID(orderItem.getFeedback_id());
                accountAdapter.setOrderState(orderItem.getOrder_status());
                accountAdapter.setPosition(position);
                accountAdapter.setPresell(orderItem.getIs_presell());
            } else {
                AccountAdapter imageAdapter = (AccountAdapter) viewHolder.orderList.getAdapter();
                imageAdapter.updateDatas(2, list);
                imageAdapter.notifyDataSetChanged();
                imageAdapter.setOrderNo(orderItem.getOrder_sn());
                imageAdapter.setOrderId(orderItem.getOrder_id());
                imageAdapter.setFeedbackID(orderItem.getFeedback_id());
                imageAdapter.setOrderState(orderItem.getOrder_status());
                imageAdapter.setPosition(position);
                imageAdapter.setPresell(orderItem.getIs_presell());
            }

            final LinearLayout footLayoutRef = viewHolder.footLayout;
            final ListView listRef = viewHolder.orderList;
            // Tapping the footer refills the list object that was handed to the nested adapter
            // with every item, notifies that adapter and hides the footer; a later rebind of the
            // row builds a new two-item list again.
            viewHolder.footLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.clear();
                    list.addAll(orderItem.getGoods());
                    ((AccountAdapter) listRef.getAdapter()).notifyDataSetChanged();

                    footLayoutRef.setVisibility(View.GONE);
                }
            });
            // Set explicitly because a reused row may have had its footer hidden by an earlier tap
            // or by the branch below.
            viewHolder.footLayout.setVisibility(View.VISIBLE);
            viewHolder.foot.setText("显示其余" + (orderItem.getGoods().size() - 2) + "件商品");
        } else {
            // With two or fewer goods the nested adapter gets the order's own goods list, and the
            // footer is hidden at the end of this branch.
            if (viewHolder.orderList.getAdapter() == null) {
                AccountAdapter imageAdapter = new AccountAdapter(context, 2, orderItem.getGoods());
                viewHolder.orderList.setAdapter(imageAdapter);

                if(!adapters.containsKey(String.valueOf(position))){
                    adapters.put(String.valueOf(position),imageAdapter);
                }

                imageAdapter.setOrderNo(orderItem.getOrder_sn());
                imageAdapter.setOrderId(orderItem.getOrder_id());
                imageAdapter.setFeedbackID(orderItem.getFeedback_id());
                imageAdapter.setOrderState(orderItem.getOrder_status());
                imageAdapter.setPosition(position);
                imageAdapter.setPresell(orderItem.getIs_presell());
            } else {
                AccountAdapter imageAdapter = (AccountAdapter) viewHolder.orderList.getAdapter();
                imageAdapter.updateDatas(2, orderItem.getGoods());
                imageAdapter.notifyDataSetChanged();
                imageAdapter.setOrderNo(orderItem.getOrder_sn());
                imageAdapter.setOrderId(orderItem.getOrder_id());
                imageAdapter.setFeedbackID(orderItem.getFeedback_id());
                imageAdapter.setOrderState(orderItem.getOrder_status());
                imageAdapter.setPosition(position);
                imageAdapter.setPresell(orderItem.getIs_presell());
            }
            viewHolder.footLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 获取总数
     */
    private String doGetSum(List<GoodsList> list) {
        // Sums goods_num over the list and counts an empty count as 0, e.g. "2", "" and "3" give
        // "5"; a null list gives "0".
        int total = 0;
        if (list == null) {
            return String.valueOf(total);
        } else {
            for (int j = 0, size = list.size(); j < size; j++) {
                String num = list.get(j).getGoods_num();
                total = total + Integer.parseInt(TextUtils.isEmpty(num) ? "0" : list.get(j).getGoods_num());
            }
            return String.valueOf(total);
        }
    }

    @Override
    public void payByType(int type) {
        // Type 0 sends the whole order at lastPosition to doPayByWeixin and type 1 sends only its
        // id to doPayByAlipay; any other value does nothing, and the context must be a
        // MineOrderActivity for the cast to succeed.
        switch (type) {
            case 0:
                ((MineOrderActivity) context).doPayByWeixin(orderlist.get(lastPosition), lastPosition);
                break;
            case 1:
                ((MineOrderActivity) context).doPayByAlipay(orderlist.get(lastPosition).getOrder_id(), lastPosition);
                break;
        }
    }


    /**
     * Stored as the row view's tag; besides the views it holds the countdown currently writing
     * into downTimerText, so a rebind can cancel it.
     */
    final class OrderViewHolder {
        UnScrollListView orderList;
        TextView orderStyle;
        TextView orderStyleExtra;
        TextView addTime;
        TextView num;
        TextView money;
        TextView numExtra;
        TextView moneyExtra;
        TextView foot;
        LinearLayout footLayout;
        LinearLayout secondLayout;
        CheckBox selectCheckbox;
        Button secondButton;
        Button firstButton;
        TextView downTimerText;
        TextView forceDeleteText;
        TextView recoverText;
        private CheckBox joinCheckbox;

        CountdownTimer countdownTimer;
    }

    /**
     * Cancels every timer getView started and empties the list; the countdown references kept in
     * row holders are not cleared here.
     */
    public void timerRecycle(){
        int size=timers.size();
        CountdownTimer timer;
        for(int i=0;i<size;i++){
            timer=timers.get(i);
            if(timer!=null){
                timer.cancel();
            }
        }

        timers.clear();
    }
     /**
      * Renders the remaining time into one text view on each tick (getView creates it with a
      * one-second interval) and shows the cannot-recover message when it finishes.
      */
     class CountdownTimer extends CountDownTimer{

        private TextView countdownView;

        public CountdownTimer(long millisInFuture,long countDownInterval,TextView downtimer){
            super(millisInFuture,countDownInterval);
            countdownView=downtimer;
        }
        @Override
        public void onFinish() {
            if(countdownView!=null){
                countdownView.setText("已不能恢复");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Remaining milliseconds become whole seconds split into hours, minutes and seconds,
            // each padded to two digits, e.g. 3725 s gives "01:02:05".
            long time=millisUntilFinished/1000;
            String s = "" + time / 3600;
            String s1 = "" + time % 3600/60;
            String s2 = "" + time % 60;

            if (s.length() == 1) {
                s = "0" + s;

            }
            if (s1.length() == 1) {
                s1 = "0" + s1;

            }
            if (s2.length() == 1) {
                s2 = "0" + s2;

            }

            // Above 24 hours the text switches to days and hours, e.g. 90061 s is 25 hours and
            // shows "倒计时：1天 : 1小时"; exactly 24 hours still uses the clock form.
            if(countdownView!=null){
                Integer hours=Integer.valueOf(s);
                if(hours>24){
                    countdownView.setText("倒计时："+hours/24+"天"+" : "+hours%24+"小时");
                }else{
                    countdownView.setText("倒计时："+s+":"+s1+":"+s2);
                }
            }


        }
    }

    /**
     * Sends order_id and the new order_status. On success it drops the row at the position
     * captured at bind time, refreshes and broadcasts. On error it closes the dialog and shows a toast.
     */
    private void doOperate(String orderId, String operate,final int position) {
        // The loading dialog is shown before the request and dismissed in both the success and the
        // error callback.
        final LoadDialog loadDialog = new LoadDialog(context);
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        params.put("order_status",operate);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/updatestatus/", params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadDialog.dismiss();
                        orderlist.remove(position);
                        notifyDataSetChanged();
                        context.sendBroadcast(new Intent("com.order.operate_acion"));
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        loadDialog.dismiss();
                        Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }, TAG
        );
    }

    /**
     * Order id, operation and position are fixed when the row is bound. doOperate sends the
     * broadcast once the request succeeds.
     */
    final class OperateClickListener implements View.OnClickListener{
        String orderId;
        String operateType;
        int position;
        public OperateClickListener(String orderId,String operate,int position){
            this.orderId=orderId;
            this.operateType=operate;
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            doOperate(orderId,operateType,position);
        }
    }

    /**
     * Returns the live set, not a copy, so the caller sees later checkbox changes, and its own
     * edits change what getView restores.
     */
    public Set<String> getSet(){
        return set;
    }
}
