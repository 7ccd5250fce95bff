/*
 * Feeds a list view with one row per alarm category, drawing each row in one of two layouts that
 * live in the same inflated view. A category with no times, or whose switch is not 1, shows the
 * compact layout with an off icon. Any other category shows the expanded layout with an on icon,
 * an add button and a nested AlarmClockAdapter listing its times. Row clicks and long clicks
 * become calls on the hosting AlarmActivity or an AlarmEditActivity launch for a result, so the
 * context is cast to AlarmActivity and to FragmentActivity and must be an instance of both.
 */
package com.android.pba.game;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.view.UnScrollListView;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {

    private static final String TAG = "AlarmAdapter";
    
    /**
     * Held by reference and read on every getCount and getView, so changes made to this list
     * appear once the list view redraws.
     */
    private List<AlarmEntity> alarms;
    private Context context;


    public AlarmAdapter(Context context, List<AlarmEntity> alarms) {
        super();
        this.context = context;
        this.alarms = alarms;
    }
    
    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }
    
    
    /**
     * Looks up the views of both layouts once per inflated row and stores the holder as the view's
     * tag, so recycled rows skip findViewById; setData then shows only one of the two layouts.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.alarmImage = (ImageView) convertView.findViewById(R.id.alarm_image);
        holder.alarmTipText   = (TextView) convertView.findViewById(R.id.alarm_tip_text);
        holder.alarmCheck = (ImageButton) convertView.findViewById(R.id.alarm_check);
        holder.alarmImageList = (ImageView) convertView.findViewById(R.id.alarm_image_list);
        holder.alarmTipTextList   = (TextView) convertView.findViewById(R.id.alarm_tip_text_list);
        holder.alarmCheckList = (ImageButton) convertView.findViewById(R.id.alarm_check_list);
        holder.alarmList = (UnScrollListView) convertView.findViewById(R.id.alarm_list);
        holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
        holder.noneLayout = (LinearLayout) convertView.findViewById(R.id.none_layout);
        holder.bigLayout = (LinearLayout) convertView.findViewById(R.id.big_layout);
        holder.bigLongLayout = (LinearLayout) convertView.findViewById(R.id.big_long_layout);
        convertView.setTag(holder);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            // Inflated without a parent, so the list view supplies the row's layout params.
            convertView   = LayoutInflater.from(context).inflate(R.layout.aadpter_alarm, null);
            holder = new ViewHolder();
            initView(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmEntity alarm = alarms.get(position);
        setData(alarm, holder, position);
        
        return convertView;
    }
    
    private void setData(final AlarmEntity alarm, ViewHolder holder, int position) {
        // The compact layout is chosen when the category has no times or its switch is anything
        // but 1; for example a category with two times but switch 0 still shows compact, with the
        // off icon.
        if((alarm.getTimes() == null || alarm.getTimes().isEmpty()) || alarm.getTypeSwitch() != 1) {
            holder.noneLayout.setVisibility(View.VISIBLE);
            holder.bigLayout.setVisibility(View.GONE);
            holder.alarmImage.setImageResource(alarm.getTypeImage());
            holder.alarmTipText.setText(alarm.getTypeName());
            //for switch
            holder.alarmCheck.setBackgroundResource(R.drawable.icon_off);
            // Type 0 marks a toggle from the compact row; the listener itself decides on or off
            // from the switch value read at click time.
            holder.alarmCheck.setOnClickListener(new ToggleClickListener(alarm, 0, position));
            holder.noneLayout.setOnLongClickListener(new LongClickListener(alarm, position));
        } else {
            holder.noneLayout.setVisibility(View.GONE);
            holder.bigLayout.setVisibility(View.VISIBLE);
            holder.alarmTipTextList.setText(alarm.getTypeName());
            holder.alarmImageList.setImageResource(alarm.getTypeImage());
            //for switch
            holder.alarmCheckList.setBackgroundResource(alarm.getTypeSwitch() == 1 ? R.drawable.icon_on : R.drawable.icon_off);
            
            holder.addLayout.setOnClickListener(new AddClickListener(alarm));
            // A recycled row keeps the nested adapter from the alarm it showed before, so it is
            // reused with the new times instead of building a new one on each bind.
            AlarmClockAdapter clockAdapter = (AlarmClockAdapter) holder.alarmList.getAdapter();
            if(clockAdapter == null) {
                clockAdapter = new AlarmClockAdapter(context, alarm.getTimes());
                // The entity must be set on both paths, because the nested rows' click and long
                // click handlers read it to know which category they belong to.
                clockAdapter.setAlarmEntity(alarm);
            } else {
                clockAdapter.refreshData(alarm.getTimes());
                clockAdapter.setAlarmEntity(alarm);
            }
            // Set even when the adapter was reused, so the nested list view is told to lay out
            // again for its new content.
            holder.alarmList.setAdapter(clockAdapter);
            
            holder.alarmCheckList.setOnClickListener(new ToggleClickListener(alarm, 1, position));
            
            holder.bigLongLayout.setOnLongClickListener(new LongClickListener(alarm, position));
        }
    }
    
    /**
     * Holds the views of both row layouts; compact fields serve categories without active times,
     * the List fields and alarmList serve the expanded one.
     */
    static class ViewHolder {
        ImageView alarmImage;
        TextView alarmTipText;
        ImageButton alarmCheck;
        LinearLayout addLayout, noneLayout, bigLayout, bigLongLayout;
        
        ImageView alarmImageList;
        TextView alarmTipTextList;
        ImageButton alarmCheckList;
        UnScrollListView alarmList;
    }
    
    /**
     * Opens the edit screen with the category and a mode number; the result comes back to the
     * hosting activity under ALARM_ADD_REQUESTCODE.
     */
    private void startIntent(AlarmEntity alarm, int type) {
        Intent intent = new Intent(context, AlarmEditActivity.class);
        intent.putExtra("Intent_AlarmEntity_Data", alarm);
        intent.putExtra("Intent_Type_Data", type);
        ((FragmentActivity)context).startActivityForResult(intent, AlarmActivity.ALARM_ADD_REQUESTCODE);
    }
    
    
    /**
     * Captures the category and its row position at bind time, so a click acts on the alarm that
     * was shown when the row was last bound.
     */
    class ToggleClickListener implements View.OnClickListener {

        private AlarmEntity alarm;
        private int position;
        private int type;
        
        public ToggleClickListener(AlarmEntity alarm, int type, int position) {
            this.alarm = alarm;
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Flips the category: an on category (switch 1) is passed to the activity with 0, any
            // other value with 1.
            if(alarm.getTypeSwitch() == 1) {
                Logger.logVerbose(TAG, "---是个打开着的类别---");
                ((AlarmActivity)context).adapterCloseALarms(position, alarm, 0);
            } else {
                Logger.logVerbose(TAG, "---是个关闭着的类别---");
                ((AlarmActivity)context).adapterCloseALarms(position, alarm, 1);
            }
        }
    }
    
    /**
     * Long press on either layout opens the activity's category popup for this alarm and row
     * position.
     */
    class LongClickListener implements View.OnLongClickListener {

        private AlarmEntity alarm;
        private int position;
        
        public LongClickListener(AlarmEntity alarm, int position) {
            this.alarm = alarm;
            this.position = position;
        }
        
        @Override
        public boolean onLongClick(View v) {
            ((AlarmActivity)context).showTypePopupWindow(alarm, position);
            // Returning false leaves the long click unconsumed, so the view may still handle it
            // further.
            return false;
        }
    }
    
    
    /**
     * Bound only to the expanded layout's add button; it launches the edit screen in mode 3 for
     * this category.
     */
    class AddClickListener implements View.OnClickListener {

        private AlarmEntity alarm;
        
        public AddClickListener(AlarmEntity alarm) {
            this.alarm = alarm;
        }
        
        @Override
        public void onClick(View v) {
            startIntent(alarm, 3);
        }
    }

}
