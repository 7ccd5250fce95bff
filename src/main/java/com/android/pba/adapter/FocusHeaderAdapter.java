/*
 * Shows recommended users to follow as avatars with names and check marks. getView reuses rows
 * through FocusViewHolder, loads each member's figure as a circle and shows the check mark when
 * the entity's need flag is 1.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.FocusCommendEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;
import java.util.Set;

public class FocusHeaderAdapter extends BaseAdapter{

	/**
	 * Held by reference, so the caller's edits appear after notifyDataSetChanged.
	 */
	private List<FocusCommendEntity> mList;

	private Set<String> mSet;

	private Context mContext;

	public FocusHeaderAdapter(Context context,List<FocusCommendEntity> list,Set<String> set){
		this.mContext=context;
		this.mList=list;
		this.mSet=set;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FocusViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_perfect_focus_header, null);
			holder=new FocusViewHolder();
			holder.headerView=(ImageView) convertView.findViewById(R.id.user_header);
			holder.nameView=(TextView) convertView.findViewById(R.id.txt_name);
			holder.hookView=(ImageView) convertView.findViewById(R.id.imageView_hook);
			convertView.setTag(holder);
		}else{
			holder=(FocusViewHolder) convertView.getTag();
		}
		FocusCommendEntity entity=mList.get(position);
		holder.nameView.setText(entity.getMember_nickname());
		// The figure URL is used as it is, with no size suffix added.
		ImageLoader.getInstance().displayCircleImage(mContext, entity.getMember_figure(), holder.headerView);
		// A need of 1 shows the check mark and 0 hides it with INVISIBLE, which keeps its space so
		// the rows stay aligned.
		if(entity.getNeed()==1){
			holder.hookView.setVisibility(View.VISIBLE);
		}else if(entity.getNeed()==0){
			holder.hookView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class FocusViewHolder{
		private ImageView headerView;
		private TextView nameView;
		private ImageView hookView;
	}

}
