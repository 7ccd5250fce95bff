/*
 * Backs a list of FindEntity items: each row shows an icon loaded through ImageLoader, a name and
 * an optional count badge. Tapping a row passes the entity's link, type, name and refresh URL to
 * KeyboardUtil.handleLink. getView inflates or recycles a row, then runs initView, setData and
 * setLink in that order. initView stores the ViewHolder as the row's tag so recycled rows get it
 * back.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.FindEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.KeyboardUtil;
import com.third.widget.BadgeView;

import java.util.List;

public class FindByHomeAdapter extends BaseAdapter{
    private Context mContext;
    private List<FindEntity> events;

    public FindByHomeAdapter(Context context,List<FindEntity> events){
        mContext = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.find_by_home_adapter_item,null);
            // initView also sets the tag, which the else branch depends on to recover the holder.
            initView(convertView,holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final FindEntity entity = events.get(position);
        setData(position,entity,holder);
        // The listener is set on the whole row and replaced on every bind, so a recycled row acts
        // on the entity it now shows.
        setLink(position,entity,convertView);
        return convertView;
    }

    private void setLink(int position, final FindEntity entity, View convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = entity.getLink();
                int type = entity.getType();
                String name = entity.getName();
                String share_url = entity.getRefresh_url();
                KeyboardUtil.handleLink(mContext,link,type,name,share_url);
                // After the link is handled, a string of the form "find_type_<type>_link_<link>"
                // is passed with the context to b_2.b; type 2 and link "abc" give
                // "find_type_2_link_abc".
                com.umeng.analytics.b_2.b(mContext, "find_type_" + type + "_link_" + link);
            }
        });
    }

    private void setData(int position, FindEntity entity, ViewHolder holder) {
        ImageLoader.getInstance().displayImage(mContext,entity.getIcon(),holder.iconView);
        holder.nameView.setText(entity.getName());
        // Only a positive extension shows the badge, so 5 shows "5". Zero or below hides it with
        // GONE, which also clears a badge left on a recycled row.
        if (entity.getExtension() > 0)
        {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.tip));
            holder.badgeView.setText(String.valueOf(entity.getExtension()));
        }
        else
        {
            holder.badgeView.setVisibility(View.GONE);
        }
        // The hot-new image is hidden on every bind, whatever the entity holds.
        holder.hotNewView.setVisibility(View.GONE);
    }

    private void initView(View view, ViewHolder holder) {
        holder.iconView = (ImageView) view.findViewById(R.id.image);
        holder.hotNewView = (ImageView) view.findViewById(R.id.hot_new);
        holder.nameView= (TextView) view.findViewById(R.id.name);
        holder.badgeView = (BadgeView) view.findViewById(R.id.tip);
        holder.layoutView = (RelativeLayout) view.findViewById(R.id.layout_find);
        view.setTag(holder);
    }


    class ViewHolder{
        ImageView iconView;
        ImageView hotNewView;
        TextView nameView;
        BadgeView badgeView;
        RelativeLayout layoutView;
    }
}
