/*
 * Binds a list of system notification entities to list rows, showing each notice's formatted time,
 * its title, its content when present, and a tip arrow. The arrow's visibility depends on the
 * notice type: types in a fixed group of constants or in appointList keep it visible, and every
 * other type, including an empty one, hides it. The string constants are the type codes compared
 * against MsgSysEntity.getNotice_type(). Rows are recycled through a MsgSysViewHolder kept in each
 * view's tag. The adapter keeps the list reference it is given, so getCount and getView always
 * read that caller-owned list.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.MsgSysEntity;
import com.android.pba.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgSysAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read directly by getCount, getItem and getView with no copy, so the caller must call
     * notifyDataSetChanged after changing it; a null list makes getCount throw.
     */
    List<MsgSysEntity> mList;

    /**
     * 分享精华
     */
    public static final String ESSENCESHARE_AWARD = "essenceshare_award";
    /**
     * 分享推荐
     */
    public static final String COMMENDSHARE_AWARD = "commendshare_award";

    /**
     * 分享上热门
     */
    public static final String TOPSHARE_AWARD = "topshare_award";
    /**
     * 分享转移
     */
    public static final String MOVESHARE_NOTICE = "moveshare_notice";
    /**
     * 分享删除
     */
    public static final String DELETESHARE_NOTICE = "deleteshare_notice";
    /**
     * 试吃审核通过
     */
    public static final String TRY_PASS_NOTICE = "try_pass_notice";
    /**
     * 试吃审核未通过
     */
    public static final String TRY_FAIL_NOTICE = "try_fail_notice";
    /**
     * 没有计算运费的订单
     */
    public static final String ORDER_NOCALCULATE_NOTICE = "order_nocalculate_notice";
    /**
     * 没支付订单提醒
     */
    public static final String ORDER_NOPAY_NOTICE = "order_nopay_notice";
    /**
     * 已发货订单提醒
     */
    public static final String ORDER_SEND_NOTICE = "order_send_notice";
    /**
     * 客服受理反馈提醒
     */
    public static final String FEEDBACK_ACCEPT_NOTICE = "feedback_accept_notice";
    /**
     * 等级升级
     */
    public static final String VIP_LEVEL = "memberupgrade_notice";
    /**
     * 内测回复
     */
    public static final String INTERNALTEST_REPLY = "internaltest_reply";
    /**
     * 摇一摇活动通知 红包
     */
    public static final String SHAKE_RED = "wave_award_wallet";
    /**
     * 摇一摇活动通知 积分
     */
    public static final String SHAKE_INTEGRAL = "wave_award_integral";
    /**
     * 摇一摇活动通知 应用商品
     */
    public static final String SHAKE_GOODS = "wave_award_goods";
    /**
     * 邀请好友买手提示
     */
    public static final String RECOMMENTMINE = "invite_friend_register";

    /**
     * 邀请好友提示用户获得钱
     */
    public static final String INVITE_FRIEND_WALLET = "invite_friend_wallet";
    /**
     * 分享到组获得红包
     */
    public static final String SPLIT_WALLET = "split_wallet";

    /**
     * 用户成功购买商品后，该商品预约用户的通知,给某个用户的通知
     */
    public static final String GOODS_ARRIVAL_NOTICE = "goods_arrival_notice";

    /**
     * 砍价到货提醒
     */
    public static final String BARGAIN_PRICE = "bargain_price";

    /**
     * 用户首次登陆，并在昨天未登录的提醒
     */
    public static final String AUNT_START = "aunt_start";
    /**
     * 活动状态未参加的情况下提醒用户活动状况
     */
    public static final String MAKEUP = "makeup";
    /**
     * 参加活动后，未中奖的提示信息
     */
    public static final String MAKEUP_NOAWARD_NOTICE = "makeup_noaward_notice";
    /**
     * 参加活动后，未开宝箱的提示信息
     */
    public static final String MAKEUP_OPENCHEST_NOTICE = "makeup_openchest_notice";
    /**
     * 晒单活动，通知中奖的用户和分享id
     */
    public static final String AUNT_GOODs = "aunt_award_goods";

    /**
     * 参与反馈受理客服
     */
    public static final String FEEKBACK_KEFU_ACCEPT = "feekback_kefu_accept";

    /**
     * 客服反馈要求补填换货表单
     */
    public static final String FEEKBACK_KEFU_FILLSWAP = "feekback_kefu_fillswap";
    /**
     * 客服反馈要求补填退款表单
     */
    public static final String FEEKBACK_KEFU_FILLREFUND= "feekback_kefu_fillrefund";

    /**
     * 已累计分享成功配送{param}件
     */
    public static final String HONOR_SHAREDAY_AWARD ="honor_shareday_award";//honor_shareday_award：已累计分享成功配送{param}件
    /**
     * 已累计采购成功{param}元
     */
    public static final String HONOR_FEECOUNTWEEK_AWARD ="honor_feecountweek_award";//honor_feecountweek_award：已累计采购成功{param}元
    /**
     * 连续{param}周分享成功配送并采购成功
     */
    public static final String HONOR_SHAREWEEK_AWARD ="honor_shareweek_award";//honor_shareweek_award：连续{param}周分享成功配送并采购成功

    /**
     * 月累计采购成功{param}元
     */
    public static final String HONOR_FEECOUNTMONTH_AWARD ="honor_feecountmonth_award";//honor_feecountmonth_award：月累计采购成功{param}元
    /**
     * 连续{param}月分享成功配送并采购成功
     */
    public static final String HONOR_FANSMONTH_AWARD ="honor_fansmonth_award";//honor_fansmonth_award：连续{param}月分享成功配送并采购成功
    /**
     * 获得{param}个精华配送并采购成功分享
     */
    public static final String HONOR_ESSENCEMONTH_AWARD ="honor_essencemonth_award";//honor_essencemonth_award：获得{param}个精华配送并采购成功分享

    /**
     * 组长邀请组员加入群组成功
     */
    public static final String SPLIT_RED_ONE = "split_first_people";
    /**
     * Like SPLIT_RED_ONE, this type is neither in getView's tip check nor in appointList, so its
     * rows hide the tip arrow.
     */
    public static final String SPLIT_RED_TWO = "split_last_people";

    /**
     * 学校推广员 推广预约第一个用户
     */
    public static final String SCHOOL_SPREAD_FIRST_INVITE_OK = "school_spread_first_invite_ok";
    /**
     * 学校推广员 帐户余额超过100
     */
    public static final String SCHOOL_SPREAD_BALANCE_OVER_100 = "school_spread_balance_over_100";
    /**
     * 学校推广员 帐户余额低于99
     */
    public static final String SCHOOL_SPREAD_BALANCE_BLOW_99 = "school_spread_balance_blow_99";
    /**
     * 学校推广员 你的获利预约用户划拨至余额
     */
    public static final String SCHOOL_SPREAD_CONSUME_MONEY = "school_spread_consume_money";
    /**
     * 学校推广员 用户预约累计消费达到100元
     */
    public static final String SCHOOL_SPREAD_CONSUME_OVER100 = "school_spread_consume_over100";
    /**
     * 学校推广员 用户预约累计消费达到500元
     */
    public static final String SCHOOL_SPREAD_CONSUME_OVER500 = "school_spread_consume_over500";
    /**
     * 学校推广员 用户预约累计消费达到1000元
     */
    public static final String SCHOOL_SPREAD_CONSUME_OVER1000 = "school_spread_consume_over1000";
    /**
     * 学校推广员 用户预约累计消费达到100笔
     */
    public static final String SCHOOL_SPREAD_NUM_100 = "school_spread_num_100";
    /**
     * 学校推广员 用户预约结束时
     */
    public static final String SCHOOL_SPREAD_TIMEEXPIRED = "school_spread_timeexpired";

    /** 微信提现成功*/
    public static final String WALLET_WEIXIN_RECEIVE ="wallet_weixin_receive";
    /** 微信提现成功少于五元*/
    public static final String WALLET_WEIXIN_RECEIVE5 ="wallet_weixin_receive5";
    /**
     * This and CUT_REMAIN_COUNT are both named in getView's tip check, so bargain reminders keep
     * the tip arrow visible.
     */
    public static final String CUT_REMAIN_TIME ="bargain_remain_time";//砍价剩余时间
    public static final String CUT_REMAIN_COUNT ="bargain_remain_num";//砍价剩余可邀请

    public MsgSysAdapter(Context mContext, List<MsgSysEntity> mList) {
        super();
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list here throws a NullPointerException.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot and not the entity when
        // the list is reordered or trimmed.
        return position;
    }

    /**
     * Every view field is set or toggled on each call, because a recycled row still carries the
     * text and visibility of whatever notice it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgSysViewHolder viewHolder;
        // When there is no view to reuse, this branch inflates the row and looks up its children
        // once, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new MsgSysViewHolder();
            // The row is inflated with a null parent, so the layout parameters declared on the
            // layout's root element are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_msg_sys, null);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.tipLayout = convertView.findViewById(R.id.layout_tip);
            viewHolder.allContentLayout = convertView.findViewById(R.id.layout_all_content);
            // The holder stored in the tag is what the else branch reads back when the list
            // recycles this row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsgSysViewHolder) convertView.getTag();
        }

        MsgSysEntity msgSysEntity = mList.get(position);

        // The pattern puts two spaces between the date and the time, giving text like "2015-03-08
        // 14:05".
        String time = CommonUtils.formatTimestamp(msgSysEntity.getAdd_time(), "yyyy-MM-dd  HH:mm");

        viewHolder.timeView.setText(time);
        viewHolder.titleView.setText(msgSysEntity.getNotice_title());

        // TextUtils.isEmpty is true for both null and "", so a notice with no content collapses
        // its content line.
        if (!TextUtils.isEmpty(msgSysEntity.getNotice_content())) {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(msgSysEntity.getNotice_content());
        } else {
            // GONE rather than INVISIBLE, so the empty line takes no space in the row.
            viewHolder.contentView.setVisibility(View.GONE);
        }

        // The arrow is first made visible and then hidden unless the type equals one of the listed
        // constants or is in appointList. For example, "split_wallet" is in appointList and keeps
        // the arrow, while "deleteshare_notice", "bargain_price" and the honor_* types match
        // neither and hide it.
        String str = msgSysEntity.getNotice_type();
        if (!TextUtils.isEmpty(str)) {


            // 是否有分享操作箭头
            viewHolder.tipLayout.setVisibility(View.VISIBLE);

            // 没有分享提示内容
            if (!str.equals(ESSENCESHARE_AWARD) && !str.equals(COMMENDSHARE_AWARD)
                    && !str.equals(TOPSHARE_AWARD) && !str.equals(MOVESHARE_NOTICE)
                    && !str.equals(TRY_PASS_NOTICE) && !str.equals(TRY_FAIL_NOTICE)
                    && !str.equals(ORDER_NOCALCULATE_NOTICE) && !str.equals(ORDER_NOPAY_NOTICE)
                    && !str.equals(ORDER_SEND_NOTICE) && !str.equals(FEEDBACK_ACCEPT_NOTICE)
                    && !str.equals(VIP_LEVEL) && !str.equals(INTERNALTEST_REPLY)
                    && !str.equals(SHAKE_RED) && !str.equals(SHAKE_INTEGRAL)
                    && !str.equals(SHAKE_GOODS) && !str.equals(RECOMMENTMINE)
                    && !str.equals(CUT_REMAIN_COUNT)
                    && !str.equals(CUT_REMAIN_TIME)
                    && !appointList.contains(str)) {
                // 不可以查看分享
                viewHolder.tipLayout.setVisibility(View.GONE);
            }

        } else {
            // A null or empty notice type always hides the arrow.
            viewHolder.tipLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Inner holder whose fields are filled once at inflation; getView reads titleView, timeView,
     * contentView and tipLayout on every bind.
     */
    class MsgSysViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;

        private View tipLayout;
        private View allContentLayout;
    }

    /**
     * 同样显示提示箭头的通知类型
     */
    public List<String> appointList = new ArrayList<>(Arrays.asList(SPLIT_WALLET, INVITE_FRIEND_WALLET,WALLET_WEIXIN_RECEIVE5,WALLET_WEIXIN_RECEIVE, MAKEUP_NOAWARD_NOTICE, MAKEUP_OPENCHEST_NOTICE,
            AUNT_START, AUNT_GOODs, FEEKBACK_KEFU_FILLSWAP, FEEKBACK_KEFU_FILLREFUND, FEEKBACK_KEFU_ACCEPT,
            SCHOOL_SPREAD_BALANCE_OVER_100, SCHOOL_SPREAD_BALANCE_BLOW_99,
            SCHOOL_SPREAD_FIRST_INVITE_OK, SCHOOL_SPREAD_CONSUME_MONEY,
            SCHOOL_SPREAD_CONSUME_OVER100, SCHOOL_SPREAD_CONSUME_OVER500,
            SCHOOL_SPREAD_CONSUME_OVER1000, SCHOOL_SPREAD_NUM_100, SCHOOL_SPREAD_TIMEEXPIRED));


    /** 跳转到学校推广员接口的数据源 */
    public static final List<String> toSchoolCenterList = Arrays.asList(
            SCHOOL_SPREAD_BALANCE_OVER_100,
            SCHOOL_SPREAD_BALANCE_BLOW_99,
            SCHOOL_SPREAD_FIRST_INVITE_OK,
            SCHOOL_SPREAD_CONSUME_MONEY,
            SCHOOL_SPREAD_CONSUME_OVER100,
            SCHOOL_SPREAD_CONSUME_OVER500,
            SCHOOL_SPREAD_CONSUME_OVER1000,
            SCHOOL_SPREAD_NUM_100,
            SCHOOL_SPREAD_TIMEEXPIRED);

}
