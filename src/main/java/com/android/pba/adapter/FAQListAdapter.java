/*
 * Lists FAQ entries as rows of titles and opens FAQInfoActivity for the tapped one, passing that
 * entry's faq_id as the "faq_id" Intent extra. Each inflated row keeps its TextView in a
 * ViewHolder stored as the view's tag, so a recycled row skips the lookup.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.FAQInfoActivity;
import com.android.pba.entity.FAQInfoEntity;

import java.util.List;

public class FAQListAdapter extends BaseAdapter
{
    /**
     * The caller's list is kept rather than copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private List<FAQInfoEntity>    infos;
    private Context context;

    public FAQListAdapter(Context context, List<FAQInfoEntity> infos)
    {
        this.context=context;
        this.infos=infos;
    }

    @Override
    public int getCount()
    {
        return infos.size();
    }

    @Override
    public Object getItem(int i)
    {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        // A holder is created only when a row is inflated; a recycled row returns the one set as
        // its tag.
        ViewHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_faq_customer, null);
            holder = new ViewHolder();
            holder.textView= (TextView) view.findViewById(R.id.faq_textview);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        holder.textView.setText(infos.get(position).getFaq_title());
        // A new listener replaces the old one on every bind, so a recycled row opens the entry it
        // now shows: a row moved from position 0 to 7 opens entry 7.
        holder.textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, FAQInfoActivity.class);
                intent.putExtra("faq_id", infos.get(position).getFaq_id());
                context.startActivity(intent);
            }
        });

        return view;
    }

    class ViewHolder{
        TextView textView;
    }
}
