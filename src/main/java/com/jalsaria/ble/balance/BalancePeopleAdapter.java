/*
 * Renders the list of people in the balance screen's sliding menu and handles the per-row edit and
 * delete actions. Each row shows the person's avatar and name. The row at index is highlighted.
 * Its tip icon depends on the people type: type "1" asks the host BalanceMainActivity to edit the
 * main account, and type "2" opens a confirm dialog that deletes the extra account. A confirmed
 * delete removes the row locally, shifts both the adapter's highlighted index and the activity's
 * selected row number, refreshes the list, and only then sends the delete request to the server.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.TipBriefDialog;
import com.android.pba.image.ImageOptions;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.view.ImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class BalancePeopleAdapter extends BaseAdapter{

    private String TAG = BalancePeopleAdapter.class.getSimpleName();

    private Context mContext;
    private List<BalancePeopleListEntity> mList;
    /**
     * The constructor casts the context, so this adapter can only be built with a
     * BalanceMainActivity; any other context throws ClassCastException.
     */
    private BalanceMainActivity activity;
    /**
     * Position of the highlighted row; it starts at the first row and is kept in step by setIndex
     * and by deletions.
     */
    private int index = 0;
    /**
     * One dialog is created per adapter and reused for every delete prompt.
     */
    private TipBriefDialog tipDialog;


    public BalancePeopleAdapter(Context context , List<BalancePeopleListEntity> list){
        this.mList = list;
        this.mContext = context;
        activity = (BalanceMainActivity)mContext;
        tipDialog = new TipBriefDialog(mContext);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the views cached in their ViewHolder tag, so findViewById runs only
        // when a row is first inflated.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_sliding_balance_main ,null);
            viewHolder = new ViewHolder();
            viewHolder.faceImageView = (ImageView)convertView.findViewById(R.id.imageView_face);
            viewHolder.tipImageView = (ImageView)convertView.findViewById(R.id.imageView_tip);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The background is set on every bind, because a recycled view may still carry the
        // highlight of another position.
        if(position == index){
            convertView.setBackgroundResource(R.color.balance_sliding_main_p);
        }else{
            convertView.setBackgroundResource(R.color.balance_sliding_main_n);
        }

        // Listeners are reattached on each bind so they capture this row's position and people id
        // rather than those of the row the view was recycled from.
        final BalancePeopleListEntity people = mList.get(position);
        viewHolder.nameText.setText(people.getPeople_name());
        ImageLoader.getInstance().displayCircleImage(mContext, people.getPeople_avatar(), viewHolder.faceImageView);

        if(people.getPeople_type().equals("1")){ //编辑主账号
            viewHolder.tipImageView.setImageResource(R.drawable.f_btn_yonghu_bianji);
            viewHolder.tipImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.mainTipDialogShow("需要重新编辑主账号资料吗？",position,people.getPeople_id());
                }
            });

        }else if(people.getPeople_type().equals("2")){ //删除附加账号
            viewHolder.tipImageView.setImageResource(R.drawable.f_btn_yonghu_shanchu);
            viewHolder.tipImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialogShow("确定删除该用户吗？删除后，数据不可恢复",position,people.getPeople_id());
                }
            });
        }

        return convertView;
    }

    class ViewHolder{
        private ImageView faceImageView;
        private TextView nameText;
        private ImageView tipImageView;
    }

    /**
     * Sends a fire-and-forget GET with people_id built into the URL. Neither outcome changes the
     * list, because the row has already been removed locally; the response and any error are only
     * logged.
     */
    private void deletePeople(String people_id){
        RequestQueue queue = RequestManager.getQueue(); // 请求队列
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://server.example:8002/api/people/delete");
        apiRequest.addParam("people_id", people_id);

        StringRequest q = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>(){
            @Override
            public void onResponse(String result){
                // The success log depends on VolleyManager judging the response empty.
                if(VolleyManager.getInstance().isEmptyResponse(result)){
                    Logger.logInfo(TAG,"data is succeed");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.logError(TAG ,"error get data");
                    }
                });
        queue.add(q);
    }

    public List<BalancePeopleListEntity> getmList() {
        return mList;
    }

    public void setmList(List<BalancePeopleListEntity> mList) {
        this.mList = mList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     *st:警告框提示语句,position删除行
     */
    private void tipDialogShow(String st,final int position ,final String peopleId){
        if(tipDialog.isShowing() ==false){
            tipDialog.getmContentTextView().setText(st);
            tipDialog.getmSureButton().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    tipDialog.dismiss();
                    // The row is removed before the indexes are adjusted, so the comparisons below
                    // use positions from the old list.
                    mList.remove(position);

                    //如果移除的行就是当前的行，那么将currentPage设置为0
                    if(activity.getBalance_main_people_listnum() == position){
                        activity.setBalance_main_people_listnum(0);
                        index = 0;
                    }else if(activity.getBalance_main_people_listnum() > position){
                        activity.setBalance_main_people_listnum(activity.getBalance_main_people_listnum() - 1);
                    }
                    // The highlighted index shifts the same way; with index 4, deleting row 2
                    // leaves the same person highlighted at 3.
                    if(index > position){
                        index--;
                    }
                    notifyDataSetChanged();
                    // The server call comes after the refresh, so the row is gone from the screen
                    // whether or not the request succeeds.
                    deletePeople(peopleId);
                }
            });
            tipDialog.getmCancleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        }
    }
}
