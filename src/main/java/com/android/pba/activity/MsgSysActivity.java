/*
 * Shows paged system notices on top of StandLoadMoreListActivity, whose controller, page and count
 * reach getData through its parameters. getList creates the entity list and getAdapter wraps
 * whatever mList then holds, so getList has to run before getAdapter for the adapter to receive a
 * non-null list. getData fetches one page, parses it with Gson and passes it to the given
 * controller along with the load type. Tapping a row reads the entity's notice type and opens the
 * matching screen, often passing the entity's redirect value as an extra.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.pba.adapter.MsgSysAdapter;
import com.android.pba.entity.MsgSysEntity;
import com.android.pba.module.cutmerchant.CurMerchantActivity;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.trycenter.TryCenterDetailActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.Navigator;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgSysActivity extends StandLoadMoreListActivity implements AdapterView.OnItemClickListener {

        /**
         * Assigned only in getList; it backs the adapter and is what onItemClick indexes into.
         */
        List<MsgSysEntity> mList;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getmListView().setOnItemClickListener(this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                // Reloads from page 1 as a first load (-1), using the base class's controller and
                // page size.
                getData(-1, getListViewUtil(), 1, getCount());
        }

        @Override
        protected boolean isLoadMore() {
                // Returning true asks the base class for load-more paging.
                return true;
        }

        @Override
        protected String setTitle() {
                return "系统消息";
        }

        @Override
        protected void getData(final int loadType, final LoadMoreController controller, int page, final int count) {
                Map<String, String> mMap = new HashMap<String, String>();
                mMap.put("page", String.valueOf(page));
                mMap.put("count", String.valueOf(count));
                VolleyManager.getInstance().getWithParams("http://app.shop.example/api/notice/noticelist/", mMap, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String jsonStr) {
                                // Responses arriving while the activity finishes are dropped so
                                // the controller isn't updated.
                                if (isFinishing()) {
                                        return;
                                }
                                // An empty body becomes a load error with a no-more-data tip
                                // rather than an empty parse.
                                if (VolleyManager.getInstance().isEmptyResponse(jsonStr)) {
                                        controller.onLoadError(loadType, "暂时无更多数据");
                                } else {
                                        // The anonymous TypeToken subclass keeps the generic
                                        // element type so Gson builds MsgSysEntity objects.
                                        Type dataType = new TypeToken<List<MsgSysEntity>>() {
                                        }.getType();
                                        List<MsgSysEntity> list = new Gson().fromJson(jsonStr, dataType);
                                        controller.updateListWithEmptyCheck(list, loadType, count);
                                }

                        }

                }, new ErrorListener() {

                        @Override
                        public void onError(VolleyError error) {
                                if (isFinishing()) {
                                        return;
                                }
                                // The page is not changed here; the controller receives the
                                // failure with its load type.
                                controller.onLoadVolleyError(loadType, error);
                        }
                }, "MsgSysActivity_getData");
                addVolleyTag("MsgSysActivity_getData");
        }

        @Override
        protected List getList() {
                // Creates a fresh list on each call; getAdapter reads the field, so it sees the
                // list from the latest getList call.
                mList = new ArrayList<MsgSysEntity>();
                return mList;
        }

        @Override
        protected BaseAdapter getAdapter() {
                return new MsgSysAdapter(this, mList);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reduced by one before indexing, so a tap reported at position 1
                // reads mList.get(0).
                MsgSysEntity entity = mList.get(position - 1);
                String notice_type = entity.getNotice_type();
                Intent intent = new Intent();
                // Nothing starts when the type is null or empty.
                if (TextUtils.isEmpty(notice_type)) {
                        return;
                }
                // Share award and moved-share notices open the share page with the redirect value
                // as share_id.
                if (notice_type.equals("essenceshare_award") || notice_type.equals("commendshare_award")
                    || notice_type.equals("topshare_award") || notice_type.equals("moveshare_notice")) {
                        intent.setClass(MsgSysActivity.this, ShareInfoActivity.class);
                        intent.putExtra("share_id", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("try_pass_notice") || notice_type.equals("try_fail_notice")) {
                        intent.setClass(this, TryCenterDetailActivity.class);
                        intent.putExtra("tryId", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("order_nocalculate_notice")) {
                        // Cart-related types (this one, wave_award_goods and aunt_award_goods)
                        // open ShopCartActivity through Navigator with no extra.
                        Navigator.startActivity(this, ShopCartActivity.class);
                } else if (notice_type.equals("order_nopay_notice") || notice_type.equals("order_send_notice")) {
                        // Unpaid and shipped order notices pass the redirect value under the
                        // order_id key through Navigator.
                        Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class, "order_id", entity.getRedirect());
                } else if (notice_type.equals("feedback_accept_notice")) {
                        // Uses the same feedback_id key as the three after-sale types further
                        // down, but opens a different screen.
                        intent.setClass(this, AfterSaleLogActivity.class);
                        intent.putExtra("feedback_id", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("memberupgrade_notice")) { // 会员升级信息
                        // Several branches, this one included, open a screen with no extra because
                        // that screen gets no id from the notice.
                        intent.setClass(this, VipLevelActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("wave_award_wallet")) { // 波币领取红包
                        // wave_award_wallet and both wallet_weixin_receive types open the same
                        // RedActivity.
                        intent.setClass(this, RedActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("wave_award_integral")) { // 波币领取积分
                        intent.setClass(this, IntegralActivity_.class);
                        startActivity(intent);
                } else if (notice_type.equals("wave_award_goods")) { // 波币领取商品
                        Navigator.startActivity(this, ShopCartActivity.class);
                } else if (notice_type.equals("bargain_remain_num") || notice_type.equals("bargain_remain_time")) {
                        // Both bargain notices pass the redirect value as cut_id.
                        intent.setClass(this, CurMerchantActivity.class);
                        intent.putExtra("cut_id", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("invite_friend_register")) { // 邀请注册成功
                        intent.setClass(this, RecommentMineActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("split_first_people") || notice_type.equals("split_last_people")) {
                        // Split notices naming a person pass the redirect value as id, while
                        // split_wallet opens its screen without one.
                        intent.setClass(this, SplitRedEnvelopeDetailsActivity.class);
                        intent.putExtra("id", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("platinum_member_award")) { // 铂金会员
                        intent.setClass(this, PlatinumActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("split_wallet")) { // 裂变红包
                        intent.setClass(this, SplitRedEnvelopeActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("invite_friend_wallet")) { // 邀请好友红包
                        intent.setClass(this, RecommentActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("wallet_weixin_receive5") || notice_type.equals("wallet_weixin_receive")) {
                        intent.setClass(this, RedActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("makeup_noaward_notice") || notice_type.equals("makeup_openchest_notice")) {
                        intent.setClass(this, MakeupActivity.class);
                        startActivity(intent);
                } else if (notice_type.equals("aunt_award_goods")) { // 姑妈赠送购物车商品
                        Navigator.startActivity(this, ShopCartActivity.class);
                } else if (notice_type.equals("feekback_kefu_fillswap") || notice_type.equals("feekback_kefu_fillrefund")
                           || notice_type.equals("feekback_kefu_accept")) { // 售后处理过程
                        // These three after-sale types share one branch and pass the redirect
                        // value as feedback_id.
                        intent.setClass(this, AfterSaleOrderRecordActivity.class);
                        intent.putExtra("feedback_id", entity.getRedirect());
                        startActivity(intent);
                } else if (notice_type.equals("goods_arrival_notice")) { // 商品到货提醒
                        // Goods arrival opens the product page with the redirect value as
                        // goods_id; a type matching no branch starts nothing.
                        intent.setClass(this, ProductInfoActivity.class);
                        intent.putExtra("goods_id", entity.getRedirect());
                        startActivity(intent);
                }

        }

}
