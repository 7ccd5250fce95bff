/*
 * Shows one points-exchange item fetched through the presenter and drives its exchange button from
 * the item's status: 10 lets the user book a reminder, 20 waits for the start, 30 allows redeeming
 * and 40 is over. showDetail fills the header and detail text and copies status, exchanged flag,
 * point type and needed points into the shared click listener. It may also start a countdown that
 * later moves the listener to status 20 and then 30. Clicks go back to the presenter, and its
 * callbacks update the button, toasts and loading dialog. A presenter must be attached through
 * setPresenter before onCreateView runs.
 */
package com.android.pba.module.integral;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.SchoolDialog;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Implements the raw ExchangeView, so the generic showDetail and setPresenter arrive as Object and
 * are cast to the concrete types below.
 */
public class IntegralExchangeFragment extends BaseFragmentWithCount implements IntegralContract.ExchangeView {

    /**
     * Set only through setPresenter or attachPresenter, and used without a null check by
     * onCreateView, the refresh handler and onDestroy.
     */
    private IntegralContract.ExchangePresenter presenter;

    //积分详情id
    private String pointId;

    private View loadingLayout;
    //空页面
    private BlankView emptyView;

    /**************
     * header
     *********/
    //积分数额
    private TextView moneyText;
    //商品兑换时间段
    private TextView exchangeTimeText;
    //商品图片
    private ImageView goodsImage;
    //商品名
    private TextView goodsNameText;
    //商品价格
    private TextView goodsPriceText;
    //商品兑换数量
    private TextView exchangeNumText;
    //兑换所需积分
    private TextView integralExchangeNumText;


    /***************
     * 详情
     ***********/
    private TextView goodsInfoText;

    /**************
     * footer
     *************/
    //兑换按钮
    private TextView exchangeButton;

    //兑换倒计时
    private TextView timerText;

    /**
     * Only one timer runs at a time: startCountDown cancels the previous one before replacing it,
     * and onDestroy cancels the last one.
     */
    private ExchangeCountDownTimer countDownTimer;

    /**
     * Shared by the exchange button; its state is rewritten by showDetail, onExchangeSuccess and
     * the countdown timer, so a click acts on the latest status.
     */
    private ExchangeClickListener clickListener = new ExchangeClickListener();

    private LoadDialog loadDialog;

    private PBAPtrFrameLayout ptrLayout;

    /**
     * Kept across view re-creation so the layout, its bindings and the first load are made only
     * once.
     */
    private View rootView;

    //已经预约
    private boolean appointed;

    /**
     * Bridge for the raw interface method; the data must be an IntegrationEntity, or the cast
     * throws ClassCastException.
     */
    @Override
    public void showDetail(Object data) {
        showDetail((IntegrationEntity) data);
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((IntegralContract.ExchangePresenter) presenter);
    }

    /**
     * The point id is put in the arguments bundle so it survives fragment re-creation and is read
     * back in onCreate.
     */
    public static IntegralExchangeFragment newInstance(String pointId) {
        Bundle args = new Bundle();
        args.putString(IntegralExchangeActivity.POINT_ID, pointId);
        IntegralExchangeFragment fragment = new IntegralExchangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be present, which holds when the fragment is built through
        // newInstance.
        pointId = getArguments().getString(IntegralExchangeActivity.POINT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call this inflates, binds and starts the initial load with operate -1,
        // which the presenter answers by hiding the loading layout. Later calls reuse the cached
        // view, first removing it from its old parent, since a View can have only one parent and
        // adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_exchange, container, false);
            initViews();
            bindListeners();
            presenter.load(-1);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void bindListeners() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Operate -2 marks a pull-to-refresh load: the presenter then calls stopRefresh
                // instead of hiding the loading layout, and the model reports a network error as a
                // null detail rather than the empty page.
                presenter.load(-2);

            }
        });

        exchangeButton.setOnClickListener(clickListener);
    }

    public void attachPresenter(IntegralContract.ExchangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's view reference, so network replies that arrive later
        // are ignored instead of touching destroyed views; the timer is cancelled for the same
        // reason.
        presenter.detach();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public String getPointId() {
        return pointId;
    }

    /**
     * Must run after rootView is inflated, since each view field used by showDetail and the
     * listeners is looked up from it here.
     */
    public void initViews() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyView = (BlankView) rootView.findViewById(R.id.empty_view);

        ptrLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);

        moneyText = (TextView) rootView.findViewById(R.id.tv_integral_money);
        exchangeTimeText = (TextView) rootView.findViewById(R.id.tv_exchange_time);
        goodsImage = (ImageView) rootView.findViewById(R.id.iv_integral_goods_img);
        goodsNameText = (TextView) rootView.findViewById(R.id.tv_integral_goods_name);
        goodsPriceText = (TextView) rootView.findViewById(R.id.tv_integral_goods_prise);
        exchangeNumText = (TextView) rootView.findViewById(R.id.tv_exchange_num);
        integralExchangeNumText = (TextView) rootView.findViewById(R.id.tv_integral_exchange_num);

        goodsInfoText = (TextView) rootView.findViewById(R.id.tv_integral_goods_info);

        exchangeButton = (TextView) rootView.findViewById(R.id.tv_exchange_btn);

        timerText = (TextView) rootView.findViewById(R.id.tv_exchange_timer);

        // Created once per inflated view and reused by toggleLoading for every remind and exchange
        // request.
        loadDialog = new LoadDialog(getActivity());

    }


    @Override
    public void setLoadingVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public void showAppointed() {
        // The flag matters beyond the text: in status 10 the click listener checks it and shows a
        // toast instead of sending another reminder.
        appointed = true;
        exchangeButton.setText(getString(R.string.already_appointment));
    }

    @Override
    public void showToast(String msg) {
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // passing null to the toast.
        ToastUtils.showShortToast("" + msg);
    }

    @Override
    public void onExchangeSuccess(int pointType) {
        // Marking the listener as changed makes later clicks in status 30 show the
        // already-exchanged toast instead of exchanging again.
        clickListener.setChanged(true);
        exchangeButton.setText(getString(R.string.already_convertible));
        exchangeButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);

        showExchangeResultDialog(pointType);
    }

    @Override
    public void showMessage(String code, String msg) {
        ToastUtils.showShortToast(msg + "");
    }

    /**
     * The layout row, the confirm text and the icon share one listener. Any of them dismisses the
     * dialog and then acts on the point type: 1 opens the shopping cart and refreshes the cart
     * badge, 2 shows a toast, 3 opens RedActivity, and other values only dismiss.
     */
    private void showExchangeResultDialog(final int pointType) {

        final Dialog dialog = new Dialog(getActivity(), R.style.myDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_submitstatus, null);
        dialog.setContentView(view);

        TextView tip = (TextView) dialog.getWindow().findViewById(R.id.submitstatusDialog_tv_tip);
        TextView sure = (TextView) dialog.getWindow().findViewById(R.id.submitstatusDialog_tv_sure);
        ImageView img = (ImageView) dialog.getWindow().findViewById(R.id.submitstatusDialog_img_ico);

        View.OnClickListener onclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pointType == 1) {
                    // goto shopping cart activity

                    Navigator.startActivity(getActivity(), ShopCartActivity.class);


                    //首页购物车数量
                    CartBadgeUtil.updateCartCount(null);

                } else if (pointType == 2) {
                    ToastUtils.showShortToast("稍后会充值到您的号码上，请耐心等待!");
                } else if (pointType == 3) {
                    // show coupons
                    Intent intent = new Intent(getActivity(), RedActivity.class);
                    startActivity(intent);
                }
            }
        };

        dialog.getWindow().findViewById(R.id.submitstatusDialog_tr_layout).setOnClickListener(onclickListener);


        tip.setText("恭喜您，兑换成功");
        sure.setOnClickListener(onclickListener);
        img.setOnClickListener(onclickListener);
        dialog.setCancelable(true);
        sure.setText("");
        img.setImageResource(R.drawable.status_enter);
        dialog.show();
    }


    /**
     * Fills the header and description from the entity, then sets up the button for its status;
     * statuses other than 10, 20, 30 and 40 leave the button text and background as they were.
     */
    public void showDetail(IntegrationEntity entity) {
        exchangeTimeText.setText(TimeFormatUtil.formatChineseDateTime(String.valueOf(entity.getStart_time())));
        ImageLoader.getInstance().displayThumbnail(this.getActivity(),
                entity.getIcon() + "!appsharelist",
                entity.getIcon(), goodsImage);
        goodsNameText.setText(entity.getGoods().getGoods_name());
        goodsPriceText.setText(String.format(getString(R.string.prise), entity.getGoods().getCounter_price()));
        exchangeNumText.setText(String.format(getString(R.string.limit), String.valueOf(entity.getTotal_num())));
        integralExchangeNumText.setText(String.valueOf(entity.getNeed_point()));


        // The extra cash part is shown only when need_money is non-empty and is neither "0.00" nor
        // "0". For example, "12.50" becomes "+12.50" and is passed through SpanUtil, while "0"
        // hides the view.
        if (entity.getGoods() != null && !TextUtils.isEmpty(entity.getGoods().getNeed_money()) && !entity.getGoods().getNeed_money().equals("0.00") && !entity.getGoods().getNeed_money().equals("0")) {
            SpannableStringBuilder ssb = SpanUtil.createSmallSizeText("+" + entity.getGoods().getNeed_money() + "", 0, 1, -1, -1);
            moneyText.setText(ssb);
            moneyText.setVisibility(View.VISIBLE);
        } else {
            moneyText.setVisibility(View.GONE);
        }

        goodsInfoText.setText(entity.getGoods().getText_desc());

        //倒计时
        timerText.setVisibility(View.GONE);

        int status = entity.getStatus();
        // The listener keeps its own copy of the displayed state, so clicks act on what was last
        // shown even after the timer changes the status.
        clickListener.setStatus(status);
        clickListener.setChanged(entity.is_changed());
        clickListener.setPointType(entity.getPoint_type());
        clickListener.setNeedPoint(entity.getNeed_point());
        switch (status) {
            case 10:
                appointed = false;
                exchangeButton.setText(getString(R.string.appointment_now));
                exchangeButton.setBackgroundResource(R.drawable.green_selector);
                // Asks the server whether a reminder is already booked; the reply arrives later in
                // setAppointmentStatus and overwrites the button text set just above.
                presenter.checkAppointmentStatus(entity.getPoint_id());
                // Counts down to the start time; reserve_end_time sets the threshold at which the
                // timer switches the button to status 20.
                startCountDown(entity.getStart_time(),
                        entity.getReserve_end_time(), 10);
                break;
            case 20:
                exchangeButton.setText(getString(R.string.begin_in_a_minute));
                exchangeButton.setBackgroundResource(R.drawable.green_selector);
                timerText.setVisibility(View.VISIBLE);
                startCountDown(entity.getStart_time(), entity.getReserve_end_time(), 20);
                break;
            case 30:
                // is_changed picks between the greyed already-exchanged state and the active
                // redeem state.
                if (entity.is_changed()) {
                    exchangeButton.setText(getString(R.string.already_convertible));
                    exchangeButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                } else {
                    exchangeButton.setText(getString(R.string.redeem_now));
                    exchangeButton.setBackgroundResource(R.drawable.pink_bg_selector);
                }

                break;
            case 40:
                exchangeButton.setText(getString(R.string.already_over));
                exchangeButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                break;
        }
    }

    /**
     * All times are in seconds. Server time is estimated as device seconds plus
     * AppConfig.lastSyncTime; both branches of the conditional give that same sum, because
     * subtracting the absolute value of a negative offset adds it. Example: start 1000, device 900
     * and offset 20 give remainTime 1000 - 920 = 80, so the timer runs for 80000 ms.
     */
    private void startCountDown(long startTimeSeconds, long endTimeSeconds, int status) {
        //倒计时
        timerText.setVisibility(View.VISIBLE);

        //活动开始时间
        long startTime = startTimeSeconds;

        //减掉与服务器时间一致
        long remainTime = startTime - (AppConfig.lastSyncTime > 0 ? System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime:System.currentTimeMillis() / 1000 - Math.abs(AppConfig.lastSyncTime));

        // The threshold is the gap between start and reserve end: start 1000 and reserve end 700
        // give 300, so onTick switches to status 20 once fewer than 300000 ms remain.
        long endRemindTime = startTimeSeconds - endTimeSeconds;

        //必须要先把原来的取消了
        if (countDownTimer != null) {
            // Without this, a second showDetail, such as after a pull-to-refresh, would leave two
            // timers writing to the same views.
            countDownTimer.cancel();
        }
        // Converts seconds to milliseconds and ticks once per second; a remainTime of zero or less
        // gives a timer that finishes at once and goes straight to status 30.
        countDownTimer = new ExchangeCountDownTimer(remainTime * 1000, 1000);
        //设置开始倒计时时间
        countDownTimer.setRemindThreshold(endRemindTime);
        countDownTimer.start();
    }


    /**
     * Entry point for a status-30 exchange. Point type 2 needs the cached user with a bound mobile
     * number and asks for confirmation showing that number before exchanging; other types exchange
     * at once. The presenter shows the loading dialog before sending the request.
     */
    public void confirmExchange(int pointType, final int needPoint) {

        if (pointType == 2) {
            // The current user is read from the application's shared object map under the key
            // "mine".
            Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
            if (mine == null) {
                ToastUtils.showShortToast("");
                return;
            } else if (TextUtils.isEmpty(mine.getMobile())) {
                ToastUtils.showShortToast("请先绑定手机号!");
                return;
            }

            final SchoolDialog dialog = new SchoolDialog(getActivity());
            dialog.setTitle("充值的手机号为");
            dialog.setTip("" + mine.getMobile());
            dialog.setCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Only the confirm button sends the exchange; cancelling just closes the dialog.
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    presenter.exchange(pointId, pointType, needPoint);
                }
            });
            dialog.show();

        } else {
            //1 是 物流  ；2是话费 ；3是券
            presenter.exchange(pointId, pointType, needPoint);
        }
    }

    /**
     * Ends the pull-to-refresh animation; the presenter calls it for every operate -2 reply it
     * receives, including one that carries a null detail.
     */
    @Override
    public void stopRefresh() {
        // 下拉刷新
        ptrLayout.refreshComplete();
    }

    /**
     * Receives the raw response text: only the exact string "true" counts as already booked, and
     * anything else, including null, shows the book-now text.
     */
    @Override
    public void setAppointmentStatus(String statusJson) {
        if ("true".equals(statusJson)) {
            exchangeButton.setText(getString(R.string.already_appointment));
        } else {
            exchangeButton.setText(R.string.appointment_now);
        }
    }

    /**
     * Shows the loading dialog only when asked for VISIBLE while it is not showing; every other
     * call dismisses it.
     */
    @Override
    public void toggleLoading(int visibility) {
        if (visibility == View.VISIBLE && !loadDialog.isShowing()) {
            loadDialog.show();
        } else {
            loadDialog.dismiss();
        }
    }

    /**
     * Dispatches clicks by the last status copied in. Status 10 books a reminder unless one is
     * booked, and 20 and 40 only show toasts. Status 30 exchanges unless already exchanged and
     * only after the login check passes; other statuses do nothing.
     */
    class ExchangeClickListener implements View.OnClickListener {
        private int status;
        private boolean changed;
        private int pointType;
        private int needPoint;

        public void setStatus(int status) {
            this.status = status;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public void setPointType(int pointType) {
            this.pointType = pointType;
        }

        public void setNeedPoint(int needPoint) {
            this.needPoint = needPoint;
        }

        @Override
        public void onClick(View v) {
            switch (status) {
                case 10:
                    if (appointed) {
                        ToastUtils.showShortToast("已经预约过，请耐心等待活动开始!");
                    } else {
                        presenter.remind(pointId);
                    }
                    break;
                case 20:
                    ToastUtils.showShortToast(getString(R.string.please_be_patient));
                    break;
                case 30:
                    if (changed) {
                        ToastUtils.showShortToast(getString(R.string.have_already_been_exchanged));
                    } else {
                        if (AppUtils.checkLoggedIn(getActivity())) {
                            confirmExchange(pointType, needPoint);
                        }
                    }
                    break;
                case 40:
                    ToastUtils.showShortToast(getString(R.string.have_already_been_over));
                    break;
            }
        }
    }

    /**
     * 倒计时
     **/
    class ExchangeCountDownTimer extends CountDownTimer {

        /**
         * Seconds before the start at which the button switches to the about-to-begin state;
         * onTick multiplies it by 1000 to compare with milliseconds.
         */
        private long remindThreshold;

        public void setRemindThreshold(long remindThreshold) {
            this.remindThreshold = remindThreshold;
        }

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ExchangeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text comparison makes the switch happen once: after the first tick below the
            // threshold the button already shows that text, so later ticks skip it.
            if (millisUntilFinished < remindThreshold * 1000 && !getString(R.string.begin_in_a_minute).equals(exchangeButton.getText().toString())) {
                exchangeButton.setText(getString(R.string.begin_in_a_minute));
                exchangeButton.setBackgroundResource(R.drawable.green_selector);
                clickListener.setStatus(20);
            }

            // Splits the remaining seconds into zero-padded fields. For 3725 seconds: 3725 / 3600
            // = 1 hour, 3725 % 3600 = 125 gives 2 minutes, and 3725 % 60 = 5 seconds, shown as 01,
            // 02, 05. Hours with two or more digits are not padded.
            long second = millisUntilFinished / 1000;
            String hour = second / 3600 + "";
            String remainSecond = second % 3600 + "";
            String minute = Long.parseLong(remainSecond) / 60 + "";
            String seconds = second % 60 + "";
            hour = hour.length() == 1 ? "0" + hour : hour;
            minute = minute.length() == 1 ? "0" + minute : minute;
            seconds = seconds.length() == 1 ? "0" + seconds : seconds;

            timerText.setText("  " + hour + ":  " + minute + ":  " + seconds);

        }

        /**
         * When the start time is reached the item becomes redeemable: status 30, timer hidden and
         * the active redeem button.
         */
        @Override
        public void onFinish() {
            clickListener.setStatus(30);
            timerText.setVisibility(View.GONE);
            exchangeButton.setText(getString(R.string.redeem_now));
            exchangeButton.setBackgroundResource(R.drawable.pink_bg_selector);
        }
    }

}
