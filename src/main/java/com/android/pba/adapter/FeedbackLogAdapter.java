/*
 * Renders FeedbackEntity.listdata entries as a vertical timeline, each row showing an entry's
 * content and its formatted add time. getView styles a row by where it sits: the first row is
 * highlighted and has no upper icon, and the last has no line or lower icon. Inflated rows keep
 * their child views in a ViewHolder set as the tag, so lookups happen once per row.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.FeedbackEntity;
import com.android.pba.util.BitmapUtil;

import java.util.List;

/**
 * 物流信息适配
 */
public class FeedbackLogAdapter extends BaseAdapter
{
    /**
     * Held as an Activity; used to inflate rows and to read colors from resources.
     */
    private Activity                   context;
    private List<FeedbackEntity.listdata> list;

    public FeedbackLogAdapter(Activity context, List<FeedbackEntity.listdata> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.logistic_adapter, null);
            viewHolder.topIcon = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.bottomIcon = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();
        FeedbackEntity.listdata logisticInfo = list.get(position);
        // Both branches set every property they touch because rows are recycled; a row that was
        // once position 0 would otherwise keep its hidden top icon and red text at a later
        // position.
        if (position == 0)
        {
            viewHolder.topIcon.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.pba_color_red));
            viewHolder.statusIcon.setImageResource(R.drawable.logistic_server_icon);
        }
        else
        {
            viewHolder.topIcon.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.content_gray));
            viewHolder.statusIcon.setImageResource(R.drawable.logistic_gray_icon);
        }
        // With a single entry, position 0 is also the last, so that row gets the red style and
        // server icon with no top icon, line or bottom icon.
        if(position == list.size()-1)
        {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.bottomIcon.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.bottomIcon.setVisibility(View.VISIBLE);
        }

        viewHolder.nameView.setText(logisticInfo.getContent());
        // The entry's add time and this pattern go to BitmapUtil.formatTime, and its result is
        // shown as returned.
        viewHolder.timeView.setText(BitmapUtil.formatTime(logisticInfo.getAdd_time() , "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    /**
     * Static, so a holder carries no reference to the adapter; it is only the tag object of a row.
     */
    private static final class ViewHolder
    {
        public ImageView topIcon;
        public ImageView statusIcon;
        public ImageView bottomIcon;
        public TextView  nameView;
        public TextView  timeView;
        public View      line;
    }
}
