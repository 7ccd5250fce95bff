/*
 * Binds a list of CategoryTag items to rows inflated from adapter_share_head_product, showing each
 * tag's text. Tapping a row opens ProductInfoActivity with that item's goods id and tag text as
 * extras. Rows are recycled through a ViewHolder kept in the view's tag. A separate helper
 * highlights one row's layout and text and restores the previous pair, which it remembers in two
 * fields.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.CategoryTag;
import com.android.pba.module.productinfo.ProductInfoActivity;

import java.util.List;

public class ShareHeadProductAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is kept, not copied, so getCount and getItem read the caller's
	 * current contents.
	 */
	private List<CategoryTag> mScs;
	private Context mContext;
	/**
	 * The previously highlighted pair, null until setSelected first runs.
	 */
	private RelativeLayout mLastLayout;
	private TextView mLastTextView;
	private boolean isInit=true;
	public ShareHeadProductAdapter(Context context,List<CategoryTag> scs){
		mScs=scs;
		mContext=context;
	}
	public void setInit(boolean init){
		this.isInit=init;
	}
	@Override
	public int getCount() {
		return mScs.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mScs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflating with a null parent means the root's XML layout attributes are not applied.
			convertView=LayoutInflater.from(mContext).inflate(
					R.layout.adapter_share_head_product, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.share_head_product_name);
			holder.selectedLayout=(RelativeLayout) convertView
					.findViewById(R.id.selected_layout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Final so that the listener captures this row's item; the listener is replaced on every
		// bind, so a recycled row never opens the item it showed before.
		final CategoryTag categoryTag = mScs.get(position);
		holder.nameView.setText(categoryTag.getTag());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isInit=false;
				Intent intent=new Intent(mContext,ProductInfoActivity.class);
				intent.putExtra("goods_id", categoryTag.getGoods_id());
				intent.putExtra("desc", categoryTag.getTag());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nameView;
		RelativeLayout selectedLayout;
	}
	/**
	 * Resets the last layout to white and its text to red, then marks the given pair with the
	 * select drawable and white text. Passing the same pair twice leaves it selected, because the
	 * reset runs first.
	 */
	private void setSelected(final RelativeLayout relativeLayout,final TextView textView){
		if(mLastLayout!=null){
			mLastLayout.setBackgroundResource(R.color.pba_color_white);
		}
		if(mLastTextView!=null){
			mLastTextView.setTextColor(mContext.getResources().
					getColor(R.color.pba_color_red));
		}
		relativeLayout.setBackgroundResource(R.drawable.share_head_select_bg);
		textView.setTextColor(mContext.getResources().getColor(R.color.pba_color_white));
		mLastLayout=relativeLayout;
		mLastTextView=textView;
	}
}
