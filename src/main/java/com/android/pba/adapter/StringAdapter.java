/*
 * Shows label and value rows from SingleLineEntity, with the tag deciding how the value looks. Tag
 * 1 shows the name, or "处理中" when it is empty; tags 2 and 3 show it as a yuan amount with two
 * decimals; other tags show it as plain text. Tags 1 and 3 are drawn red and all others gray, and
 * only tag 4 rows show a copy button that puts the name on the clipboard.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SingleLineEntity;
import com.android.pba.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.List;

public class StringAdapter extends BaseAdapter {
    private List<SingleLineEntity> sles;
    private Context context;
    /**
     * Shared "0.00" pattern used for the amounts of tag 2 and tag 3 rows.
     */
    private DecimalFormat format;

    public StringAdapter(Context context, List<SingleLineEntity> sles)
    {
        this.sles = sles;
        this.context = context;
        format = new DecimalFormat("0.00");
    }

    @Override
    public int getCount()
    {
        return sles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return sles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StringViewHolder viewHolder;
        if (null == convertView)
        {
            viewHolder = new StringViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_string, null);

            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.name);
            viewHolder.copyButton = (TextView) convertView.findViewById(R.id.copy_tv);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (StringViewHolder) convertView.getTag();
        }

        final SingleLineEntity entity = sles.get(position);
        viewHolder.typeText.setText(TextUtils.isEmpty(entity.getType()) ? "" : entity.getType());
        if(entity.getTag() == 1)
        {
            viewHolder.nameText.setText(!TextUtils.isEmpty(entity.getName()) ? entity.getName() : "处理中");
        } else if (entity.getTag() == 2 || entity.getTag() == 3)
        {
            // The name is parsed as a double and formatted with two decimals, e.g. "12.5" becomes
            // "￥12.50". An empty name shows "￥0", and text that is not a number throws
            // NumberFormatException.
            String price = !TextUtils.isEmpty(entity.getName()) ? "￥" + format.format(Double.parseDouble(entity.getName())) : "￥0";
            viewHolder.nameText.setText(price);
        } else
        {
            viewHolder.nameText.setText(!TextUtils.isEmpty(entity.getName()) ? entity.getName() : "");
        }
        // The color is set on every bind, not only when red, so a recycled row never keeps the
        // previous item's color.
        if (entity.getTag() == 1 || entity.getTag() == 3)
        {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.pba_color_red));
        } else
        {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.content_gray));
        }
        // The listener is set only on tag 4 rows; other rows hide the button with GONE, so a
        // listener left from an earlier bind cannot be tapped.
        if (entity.getTag() == 4)
        {
            viewHolder.copyButton.setVisibility(View.VISIBLE);
            viewHolder.copyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses android.content.ClipboardManager.setText, copying the entity's name
                    // exactly as stored.
                    ClipboardManager clip = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪切板
                    clip.setText(entity.getName());
                    ToastUtils.showShortToast("复制成功");
                }
            });
        } else
        {
            viewHolder.copyButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    final class StringViewHolder
    {
        TextView typeText;
        TextView nameText;
        TextView copyButton;
    }
}
