/*
 * Feeds the nested list of times inside an expanded alarm category row, one row per
 * AlarmTimeEntity. Each row shows the zero-padded time, the chosen weekdays as Chinese numerals
 * and a countdown to the next ring, dimmed when that time is switched off. The owning AlarmEntity
 * must be set through setAlarmEntity before rows are clicked, because both the click that opens
 * AlarmEditActivity and the long click that opens the activity's popup pass it on. refreshData
 * swaps in a new times list so a recycled parent row can reuse this adapter.
 */
package com.android.pba.game;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmClockAdapter extends BaseAdapter {
    
    private static final String TAG = "AlarmClockAdapter";
    
    private List<AlarmTimeEntity> times;
    private Context context;

    /**
     * Read by the row click and long click handlers; null until setAlarmEntity is called.
     */
    private AlarmEntity alarm;

    public AlarmClockAdapter(Context context, List<AlarmTimeEntity> times) {
        super();
        this.context = context;
        this.times = times;
    }

    /**
     * Replaces the list reference and redraws; the caller still calls setAlarmEntity so the
     * handlers point at the new category.
     */
    public void refreshData(List<AlarmTimeEntity> times4s) {
        this.times = times4s;
        notifyDataSetChanged();
    }
    
    public void setAlarmEntity(AlarmEntity alarmEntity) {
        this.alarm = alarmEntity;
    }
    
    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private void initView(ClockViewHolder holder, View convertView) {
        holder.clockTime = (TextView) convertView.findViewById(R.id.clock_time);
        holder.clockRemindTime = (TextView) convertView.findViewById(R.id.clock_remind_time);
        holder.clockTimeWeek = (TextView) convertView.findViewById(R.id.clock_time_week);
        convertView.setTag(holder);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClockViewHolder holder = null;
        if (convertView == null) {
            holder = new ClockViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_alarm_clock, null);
            initView(holder, convertView);
        } else {
            holder = (ClockViewHolder) convertView.getTag();
        }
        final AlarmTimeEntity alarmTime = times.get(position);
        setData(holder, alarmTime);
        //点击事件
        convertView.setOnClickListener(new ClockClickListener(position));
        
      //点击事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((AlarmActivity)context).showPopupWindow(alarm, alarmTime, alarm.getClock_type_id(), position);
                return false;
            }
        });
        
        // Switch value 1 draws the row in full white; any other value uses the 40 percent white
        // colour.
        if(alarmTime.getOnOrOff() == 1) {
            holder.clockTime.setTextColor(context.getResources().getColor(R.color.white));
            holder.clockRemindTime.setTextColor(context.getResources().getColor(R.color.white));
            holder.clockTimeWeek.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.clockTime.setTextColor(context.getResources().getColor(R.color.white_40));
            holder.clockRemindTime.setTextColor(context.getResources().getColor(R.color.white_40));
            holder.clockTimeWeek.setTextColor(context.getResources().getColor(R.color.white_40));
        }
        return convertView;
    }

    private void setData(ClockViewHolder holder, AlarmTimeEntity alarmTime) {
        // Pads each part of the stored time to two digits, so "9:0" shows as "09:00".
        String[] times = alarmTime.getTime().split(":");
        String t1 = (times[0].length() == 1) ? "0"+times[0] : times[0];
        String t2 = (times[1].length() == 1) ? "0"+times[1] : times[1];
        holder.clockTime.setText(t1+":"+t2);
        StringBuilder sBuilder = new StringBuilder();
        // Weekday numbers 1 to 7 map to Monday through Sunday, so weeks ["1","3","7"] shows as "周
        // 一 三 日"; any other number adds an empty string.
        sBuilder.append("周 " );
        int s3 = alarmTime.getWeeks().size();
        for(int i = 0; i < s3; i++){
            sBuilder.append(getStringById(Integer.parseInt(alarmTime.getWeeks().get(i))));
            if(i != s3-1) sBuilder.append(" " );
        }
        holder.clockTimeWeek.setText(sBuilder.toString());
        setRemindText(holder, alarmTime);
    }
    
    /**
     * Computes the gap from now to the next ring and writes it as days, hours and minutes, or a
     * "soon" text under one minute.
     */
    private void setRemindText(ClockViewHolder holder, AlarmTimeEntity alarmTime) {
        Calendar c = Calendar.getInstance();
        int dayOfWeek1 = c.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7; this remaps to Monday 1 through Sunday 7,
        // so Wednesday (4) becomes 3 and Sunday (1) becomes 7.
        if(dayOfWeek1-1 == 0) {
            dayOfWeek1 = 7;
        } else {
            dayOfWeek1 -= 1;
        }
        Logger.logWarn(TAG, "---今天星期 == " + dayOfWeek1);
        long today = c.getTimeInMillis();
        Logger.logWarn(TAG, "=== Today === " + today);
        int index = 0;
        List<String> weeks = alarmTime.getWeeks();
        int s1 = weeks.size();
        // Picks the first listed day not before today; if none qualifies, index stays 0 and the
        // first listed day is used across the week wrap.
        for(int i = 0; i < s1; i++){
            if(Integer.parseInt(weeks.get(i)) - dayOfWeek1 >= 0){
                index = i;
                break;
            }
        }
        // An empty weekday list gets a blank countdown; the loop above never runs in that case, so
        // the early return keeps weeks.get from being called.
        if (weeks.isEmpty()) {
            holder.clockRemindTime.setText("");
            return;
        }
        int d1 = Integer.parseInt(String.valueOf(weeks.get(index)));
        Logger.logInfo(TAG , "====Lastest Position==== "+ d1);
        int lastes = 0;
        // Days until the chosen weekday: on Wednesday (3) with weeks ["1","5"] Friday gives 2;
        // with ["1","2"] Monday wraps to 7-(3-1) = 5.
        if(d1 - dayOfWeek1 >= 0){
            lastes = 0+(d1 - dayOfWeek1);
        } else {
            lastes = 7-(dayOfWeek1 - d1);
        }
        Logger.logInfo(TAG, "---还有多少天=== "+ lastes);
        
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // Builds today's date with the alarm's clock time, for example "2024-3-5 7:30"; the month
        // is 0-based in Calendar, hence month+1.
        StringBuilder sb = new StringBuilder();

        sb.append(year);
        sb.append("-");
        sb.append(month+1);
        sb.append("-");
        sb.append(day);
        sb.append(" ");
        sb.append(alarmTime.getTime());
        
        Logger.logWarn(TAG, "=== alarm time === " + sb.toString());
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // The parsed date carries zero seconds and milliseconds, so future lands exactly on
            // the alarm's minute; on a parse failure c keeps the current time.
            c.setTime(sdf.parse(sb.toString()));
            c.add(Calendar.SECOND, 0);
            c.add(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.SECOND, 0);
        c.add(Calendar.MILLISECOND, 0);
        // The day count times a day in milliseconds stays within int range, at most 7 * 86,400,000
        // = 604,800,000.
        long future = c.getTimeInMillis() + lastes * 24*60*60*1000;
        Logger.logWarn(TAG, "=== Future === " + future);
        long days = future - today;
        Logger.logWarn(TAG, "---时间差=== " + days);
        
        //算出来负数
        if(days < 0 ) {
            Logger.logDebug(TAG, "----Position=== "+ index);
            // With one weekday the same day next week is 7 days out; on Sunday the first listed
            // day number equals the days ahead, for example Monday (1) is 1 day.
            if(weeks.size() == 1){
                lastes = 7;
            } else if (dayOfWeek1 == 7) {
                lastes = Integer.parseInt(weeks.get(0));
            } else {
                // Otherwise the next listed day is used, wrapping to the first one: on Thursday
                // (4) with weeks ["2","4"] the wrap gives 7-4+2 = 5 days to Tuesday.
                index += 1;
                if(index < weeks.size()) {
                    lastes = Integer.parseInt(weeks.get(index)) - dayOfWeek1;
                } else {
                    lastes = 7 - dayOfWeek1 + Integer.parseInt(weeks.get(0));
                }
            }
            
            long future2 = c.getTimeInMillis() + lastes * 24*60*60*1000;
            Logger.logWarn(TAG, "=== Future2 === " + future2);
            days = future2 - today;
            Logger.logWarn(TAG, "---时间差2=== " + days);
        }
        long oneDay = 1000 * 60 * 60 * 24;
        //大于24小时
        if(days >= oneDay) {
            int dayOfChina = (int)(days / oneDay);
            holder.clockRemindTime.setText(dayOfChina + "天后");
        } else {
            //具体换算
            int mHour = (int)(days / 1000 / 3600);
            int mMinu = (int)(((days / 1000) % 3600) / 60);
            if(mHour > 0) {
                holder.clockRemindTime.setText(mHour + "小时" + mMinu + "分钟后");
            } else if(mMinu > 0){
                holder.clockRemindTime.setText(mMinu + "分钟后");
            } else {
                holder.clockRemindTime.setText("即将");
            }
        }
    }
    
    /**
     * Turns a weekday number into its Chinese numeral, with 7 as the Sunday character; values
     * outside 1 to 7 give an empty string.
     */
    private String getStringById(int i){
        String result = "";
        switch (i) {
        case 1:
            result = "一";
            break;
        case 2:
            result = "二";
            break;
        case 3:
            result = "三";
            break;
        case 4:
            result = "四";
            break;
        case 5:
            result = "五";
            break;
        case 6:
            result = "六";
            break;
        case 7:
            result = "日";
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Opens the edit screen in mode 2 for the time at the captured position, sending the category,
     * that time's alarm id and its position; the result returns under ALARM_UPDATE_REQUESTCODE.
     */
    class ClockClickListener implements View.OnClickListener {
        
        private int position;
        
        public ClockClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            //跳转
            Intent intent = new Intent(context, AlarmEditActivity.class);
            intent.putExtra("Intent_AlarmEntity_Data", alarm);
            intent.putExtra("Intent_Alarm_Id", times.get(position).getAlarmID());
            intent.putExtra("Intent_AlarmTimeEntity_Position", position);
            intent.putExtra("Intent_Type_Data", 2);
            ((FragmentActivity)context).startActivityForResult(intent, AlarmActivity.ALARM_UPDATE_REQUESTCODE);
        }
    }

    static class ClockViewHolder {
        TextView clockTime, clockRemindTime, clockTimeWeek;
    }

}
