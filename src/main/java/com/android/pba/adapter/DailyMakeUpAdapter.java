/*
 * Shows makeup posts in a two-column waterfall grid, where tag decides the variant: HOT adds rank
 * badges and MINE shows the post date instead of the author. getView sizes each image from the
 * width and height stored with its first picture, binds the text, and wires two taps. Tapping the
 * picture opens DailyMakeUpInfoActivity with the whole list. Tapping the praise count updates the
 * entity and view at once, then calls doPraise to post to the server. doPraise notifies the
 * MakeUpObserver given to setmObservableInterface, if one is set.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.DailyMakeUpActivity;
import com.android.pba.activity.DailyMakeUpInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.MakeUpObserver;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.view.ImageView;
import com.android.pba.util.AppUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 每日一新列表
 * 
 */
public class DailyMakeUpAdapter extends BaseAdapter {

    private Context context = null;

    private List<DailyMakeUpEntity> dailyMakeUpList;

    /**
     * Holds HOT, LATEST or MINE; it also goes to the detail screen, and tag - 1 picks the page
     * index in DailyMakeUpActivity.
     */
    private int tag;
    
    private PraiseAnimation mAnimotionPraise;
    
    public static final int HOT = 1;

    public static final int LATEST = 2;

    public static final int MINE=3;
    
    /**
     * One instance for the whole adapter; each picture tap points it at the current list again
     * before it goes into the intent.
     */
    private IncludeMakeUpEntity includeMakeUpList = new IncludeMakeUpEntity();
    
    public DailyMakeUpAdapter(Context context, List<DailyMakeUpEntity> dailyMakeUpList, int tag) {
        this.context = context;
        this.dailyMakeUpList = dailyMakeUpList;
        this.tag = tag;
        mAnimotionPraise=new PraiseAnimation(context);
    }

    @Override
    public int getCount() {
        return dailyMakeUpList.size();
    }

    @Override
    public DailyMakeUpEntity getItem(int position) {
        return dailyMakeUpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DailyMakeUpViewHolder dailyMakeUpViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_daily_makeup_water, null);
            dailyMakeUpViewHolder = new DailyMakeUpViewHolder();
            dailyMakeUpViewHolder.waterItem = (ImageView) convertView.findViewById(R.id.water_item);
            dailyMakeUpViewHolder.orderImage = (android.widget.ImageView) convertView.findViewById(R.id.image_order);
            dailyMakeUpViewHolder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
            dailyMakeUpViewHolder.contentDescription = (EmojiconTextView) convertView
                    .findViewById(R.id.content_description);
            dailyMakeUpViewHolder.contentName = (TextView) convertView.findViewById(R.id.content_name);
            dailyMakeUpViewHolder.supportNum = (TextView) convertView.findViewById(R.id.support_num);
            dailyMakeUpViewHolder.waterItem.setOptionType(2);
            convertView.setTag(dailyMakeUpViewHolder);
        } else {
            dailyMakeUpViewHolder = (DailyMakeUpViewHolder) convertView.getTag();
        }
        final DailyMakeUpEntity item = getItem(position);
        String url = "";
        String w = "", h = "";
        // Each entry of makeup_pics is a list in which index 0 is the url, index 2 the width and
        // index 3 the height; only the first picture is used. With no pictures the url stays empty
        // and the layout height is left as it is.
        if (item.getMakeup_pics()==null||item.getMakeup_pics().isEmpty()) {
            
        }else{
            url = item.getMakeup_pics().get(0).get(0);
            w = item.getMakeup_pics().get(0).get(2);
            h = item.getMakeup_pics().get(0).get(3);
        }
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dailyMakeUpViewHolder.waterItem.getLayoutParams();
        // Each column is half the screen less 20dp, and the height keeps the picture's aspect
        // ratio. For example, a screen width of 1080 with 20dp equal to 60px gives a width of 480,
        // and a 600x900 picture then gets a height of 900 * 480 / 600 = 720.
        int width = UIApplication.ScreenWidth/2 - ViewUtil.dpToPx(context, 20);
        if (!w.isEmpty() && !h.isEmpty()) {
            int height = Integer.parseInt(h) * width / Integer.parseInt(w);
            lp.height = height;
        }

        dailyMakeUpViewHolder.waterItem.setLayoutParams(lp);
        
        ImageLoader.getInstance().displayImage(context, url+"!appsharelist", dailyMakeUpViewHolder.waterItem);
        // Resets the rank views on every bind, because recycled rows may still show a badge from
        // another position.
        dailyMakeUpViewHolder.orderImage.setVisibility(View.VISIBLE);
        dailyMakeUpViewHolder.orderNum.setVisibility(View.GONE);
        if (tag == HOT) {// 热门
            
            dailyMakeUpViewHolder.orderImage.setVisibility(View.VISIBLE);
            // The first three positions get icon badges; from the fourth on, the rank is printed
            // as position + 1, so position 3 shows "4".
            if (position == 0) {
                dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no1);
            } else if (1 == position) {
                dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no2);

            } else if (2 == position) {
                dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no3);
              
            } else {
                dailyMakeUpViewHolder.orderImage.setVisibility(View.GONE);
                dailyMakeUpViewHolder.orderNum.setVisibility(View.VISIBLE);
                dailyMakeUpViewHolder.orderNum.setText(String.valueOf(position + 1));
            }
        } else {

            dailyMakeUpViewHolder.orderImage.setVisibility(View.GONE);
            dailyMakeUpViewHolder.orderNum.setVisibility(View.GONE);
        }
        dailyMakeUpViewHolder.contentDescription.setText(item.getMakeup_title());
        if (tag==MINE) {
            // add_time is in seconds and is multiplied by 1000 to get milliseconds for Date; it is
            // then formatted as month-day, such as 03-07.
            Long time = Long.parseLong(item.getAdd_time())*1000;
            SimpleDateFormat sdf= new SimpleDateFormat("MM-dd");
            String format =sdf.format(new Date(time));
            dailyMakeUpViewHolder.contentName.setText(format);
        }else{
            dailyMakeUpViewHolder.contentName.setText(item.getMember_nickname());
        }
        
        // 是否被赞过
        if (item.getIs_praise() == 1) {
            dailyMakeUpViewHolder.supportNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_praise_selected, 0, 0, 0);
        } else {
            dailyMakeUpViewHolder.supportNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_praise_unselected, 0, 0, 0);
        }
        dailyMakeUpViewHolder.supportNum.setText(item.getPraise_count());// 点赞次数

        dailyMakeUpViewHolder.waterItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DailyMakeUpInfoActivity.class);

                // The same list goes in the intent together with the position. The "page" extra is
                // the entity itself when the context is UserActivity; otherwise the context must
                // be a DailyMakeUpActivity, and its page for this tag is sent.
                IncludeMakeUpEntity includeMakeUpList2 = includeMakeUpList;
                includeMakeUpList2.setMakeUpList(dailyMakeUpList);
                intent.putExtra("includeMakeUpList", includeMakeUpList2);
                intent.putExtra("position", position);
                intent.putExtra("tag", tag);
                if (context instanceof UserActivity) {
                    intent.putExtra("page", (Serializable) dailyMakeUpList.get(position));
                } else {
                    intent.putExtra("page", ((DailyMakeUpActivity) context).getPage(tag - 1));
                }
                ((FragmentActivity) context).startActivityForResult(intent, 17);
            }
        });

        final TextView praiseText = dailyMakeUpViewHolder.supportNum;
        dailyMakeUpViewHolder.supportNum.setOnClickListener(new View.OnClickListener() {// 点赞的点击事件

                    @Override
                    public void onClick(View v) {
                        // Only an unpraised post reacts. Count and state change locally before the
                        // request, so the view updates at once and is not rolled back if the
                        // request fails. praise_count must parse as an integer.
                        if (item.getIs_praise() == 0) {// 未被点赞的进行点赞操作
                            mAnimotionPraise.setTargetView(praiseText);
                            mAnimotionPraise.startAnimation();
                            int praiseCount = Integer.parseInt(item.getPraise_count());
                            
                            item.setPraise_count(String.valueOf(praiseCount + 1));
                            item.setIs_praise(1);// 更新点赞状态(页面更新)
                            praiseText.setText(item.getPraise_count());
                            praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_praise_selected, 0, 0, 0);
                            // 调用网络点赞
                            doPraise(item.getMakeup_id());
                        }
                    }
                });

        return convertView;
    }

    class DailyMakeUpViewHolder {
        ImageView waterItem;
        
        android.widget.ImageView orderImage;
        
        TextView orderNum;
        
        EmojiconTextView contentDescription;
        
        TextView contentName;
        
        TextView supportNum;
    }

    public MakeUpObserver getmObservableInterface() {
        return mObservableInterface;
    }

    public void setmObservableInterface(MakeUpObserver mObservableInterface) {
        this.mObservableInterface = mObservableInterface;
    }

    /**
     * Stays null until setmObservableInterface is called; doPraise skips notification while it is
     * null.
     */
    private MakeUpObserver mObservableInterface;

    /**
     * 点赞网络请求
     * 
     * @param makeup_id
     */
    private void doPraise(final String makeup_id) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("type", String.valueOf(2));
        paramsMap.put("source_id", makeup_id);
        VolleyManager.getInstance().post("http://app.makeup.example/api/member/praise/", paramsMap, new ResponseListener<String>() {

            @Override
            public void onResponse(String result) {
                boolean success = VolleyManager.getInstance().isEmptyResponse(result);
                if (!success) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String message = json.optString("webview");
                        AppUtils.openWebPage(context, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 通知观察者
                if (mObservableInterface != null) {
                    mObservableInterface.notifyObservers(makeup_id);
                }
            }
        }, null, null);
    }

}
