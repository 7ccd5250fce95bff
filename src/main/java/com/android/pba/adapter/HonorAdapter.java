/*
 * Lists ranked members with an avatar, rank, nickname and one statistic. Rank comes only from the
 * list position: the first three rows show medal images, and the rest show the position plus one.
 * The id field picks which statistic fills the point text, and type only decides whether a "+"
 * prefix is added. Tapping a row opens UserActivity for that member.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UserActivity;
import com.android.pba.entity.HonorEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.text.DecimalFormat;
import java.util.List;

public class HonorAdapter extends BaseAdapter{
	
	private List<HonorEntity> honors;
	
	private Context context;
	
	/**
	 * Checked only for id 2, where 4 drops the "+", and for id 3, where 6 drops it.
	 */
	private int type;
	
	/**
	 * Chooses the statistic: 1 total, 2 fans, 3 shares, 4 fee. Any other value leaves the point
	 * text unchanged, so a recycled row keeps its previous text.
	 */
	private int id;
	
	public HonorAdapter(Context context,List<HonorEntity> honors,int id ,int type){
		this.context = context;
		this.honors = honors;
		this.id = id;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return honors.size();
	}

	@Override
	public Object getItem(int position) {
		return honors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HonorViewHolder holder ;
		if(convertView==null){
			holder = new HonorViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_honor, null);
			holder.headerImage =(ImageView)convertView.findViewById(R.id.user_header);
			holder.rankImage =(android.widget.ImageView)convertView.findViewById(R.id.user_no);
			holder.rankText =(TextView)convertView.findViewById(R.id.user_no_text);
			holder.nameText=(TextView)convertView.findViewById(R.id.user_name);
			holder.pointText =(TextView)convertView.findViewById(R.id.user_point);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.list_honor_item);
			// Set once at inflation, so recycled rows keep option type 3.
			holder.headerImage.setOptionType(3);
			convertView.setTag(holder);
		}else{
			holder =(HonorViewHolder)convertView.getTag();
		}
		
		final HonorEntity honor = honors.get(position);
		// Each branch sets both rank views' visibility because rows are recycled. For example,
		// position 4 shows the text "5".
		if(position < 3){
			holder.rankText.setVisibility(View.GONE);
			holder.rankImage.setVisibility(View.VISIBLE);
			if(position == 0){
				holder.rankImage.setImageResource(R.drawable.icon__user_no1);
			}else if(position ==1){
				holder.rankImage.setImageResource(R.drawable.icon__user_no2);
			}else if(position ==2){
				holder.rankImage.setImageResource(R.drawable.icon__user_no3);
			}
		}else{
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankImage.setVisibility(View.GONE);
			holder.rankText.setText(String.valueOf(position+1));
		}
		
		holder.nameText.setText(honor.getMember_nickname());
		switch (id) {
		case 1:
			holder.pointText.setText("+"+honor.getTotal());
			break;
		case 2:
			// For example, 120 fans shows "120粉丝" when type is 4 and "+120粉丝" otherwise.
			holder.pointText.setText(type == 4?honor.getFans_count()+"粉丝":"+"+honor.getFans_count()+"粉丝");
			break;
		case 3:
			holder.pointText.setText(type == 6 ? honor.getShare_count() : "+"+honor.getShare_count());
			break;
		case 4:
			// The fee string must parse as a float. The "0" pattern rounds to a whole number with
			// DecimalFormat's default half-even mode, so "12.6" shows "+13元" and "12.5" shows
			// "+12元".
			String point=new DecimalFormat("0").format(Float.parseFloat(honor.getFee_count()));	
			holder.pointText.setText("+"+point+"元");
			break;
		}
		ImageLoader.getInstance().displayCircleImage(context, honor.getAvatar(), holder.headerImage);
		// Set on every bind so the captured honor always matches the row's current position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,UserActivity.class);
				intent.putExtra("member", honor.getMember_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class HonorViewHolder {
		 ImageView headerImage;
		android.widget.ImageView rankImage;
		TextView rankText;
		TextView nameText;
		TextView pointText;
		RelativeLayout itemLayout;
	}

}
