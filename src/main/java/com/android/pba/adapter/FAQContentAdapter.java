/*
 * Lists FAQ answers; each row shows the answer text and, if the FAQ has pictures, a non-scrolling
 * nested list of them. The nested list's FAQImageAdapter is created once per inflated row, and on
 * later binds setNewImages gives it the new pictures.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.FAQInfoEntity;
import com.android.pba.view.UnScrollListView;

import java.util.List;

/**
 * FAQ 列表
 * 
 */
public class FAQContentAdapter extends BaseAdapter {

    private Context context;
    
    private List<FAQInfoEntity> infos;
    
    public FAQContentAdapter(Context context, List<FAQInfoEntity> infos) {
        super();
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get the entity through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FAQContentViewHolder faqContentViewHolder = null;
        if(convertView == null) {
            faqContentViewHolder = new FAQContentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_faq_info, null);
            faqContentViewHolder.content = (TextView) convertView.findViewById(R.id.content);
            faqContentViewHolder.contentList = (UnScrollListView) convertView.findViewById(R.id.content_list_);
            convertView.setTag(faqContentViewHolder);
        } else {
            faqContentViewHolder = (FAQContentViewHolder) convertView.getTag();
        }
        FAQInfoEntity faqInfoEntity = infos.get(position);
        faqContentViewHolder.content.setText(faqInfoEntity.getFaq_answer());
        // Only a non-null, non-empty picture list shows the nested list; otherwise it is hidden,
        // so a recycled row shows no old pictures.
        if (faqInfoEntity.getFaq_pics() != null && faqInfoEntity.getFaq_pics().size() > 0) {
            List<List<String>> faqPics = faqInfoEntity.getFaq_pics();
            faqContentViewHolder.contentList.setVisibility(View.VISIBLE);
            // A recycled row already has an adapter, and reusing it avoids creating one on every
            // bind. This assumes only FAQImageAdapter is ever set on contentList.
            if (faqContentViewHolder.contentList.getAdapter() != null) {
                ((FAQImageAdapter) faqContentViewHolder.contentList.getAdapter()).setNewImages(faqPics);
            } else {
                FAQImageAdapter faqImageAdapter = new FAQImageAdapter(context, faqPics);
                faqContentViewHolder.contentList.setAdapter(faqImageAdapter);
            }
        } else {
            faqContentViewHolder.contentList.setVisibility(View.GONE);
        }
        return convertView;
    }

    class FAQContentViewHolder {
        TextView content;
        UnScrollListView contentList;
    }
    
    
    
}
