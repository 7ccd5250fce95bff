/*
 * Main period screen: a forecast header sits above a list of items. Without an AuntIndexEntity
 * extra, onCreate first fetches the index. is_setup == 1 builds the view; any other result
 * redirects to AuntSetActivity in first-time mode. initView adds the header, attaches the adapter
 * and requests the forecast and the items. The forecast is stored in mWeek, and setData uses it to
 * fill the header and label the button. The button asks for confirmation in a TipDialog, then
 * doButton posts a start or an end; success refreshes the forecast and posts an AuntEvent. The
 * header tip opens settings, and onNewIntent takes the updated entity and refreshes the forecast.
 */
package com.android.pba.module.aunt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AuntIndexEntity;
import com.android.pba.entity.AuntItemEntity;
import com.android.pba.entity.AuntWeekEntity;
import com.android.pba.entity.event.AuntEvent;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 姨妈驾到主界面
 */
public class AuntWeekActivity extends BaseActivity implements View.OnClickListener {
	private AuntMainAdapter adapter;
	private TextView mDayTypeTextView;
	private View mHeadView;
	private ListView mListView;
	/**
	 * Shared with the adapter; doGetMainItems only appends to it.
	 */
	private List<AuntItemEntity> items = new ArrayList<AuntItemEntity>();
	/**
	 * Set from the intent, from the index reply or from onNewIntent, and passed to AuntSetActivity
	 * when editing.
	 */
	private AuntIndexEntity mIndex;
	/**
	 * Null until the forecast arrives, and while it is null the button and centre-text taps do
	 * nothing.
	 */
	private AuntWeekEntity mWeek;
	private LoadDialog mLoadDialog;
	private TipDialog mQuestionDialog;
	private TipDialog mTipDialog;
	private LinearLayout mLoadLayout;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aunt_main);
		this.mIndex= (AuntIndexEntity) getIntent().getSerializableExtra("aunt_index_data");
		this.mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		// The dialog is created here because doGetIndex shows it before initView runs; initView
		// then replaces it with a new instance.
		if(this.mIndex == null){
			this.mLoadDialog = new LoadDialog(this);
			doGetIndex();
		}else{
			initView();
		}
	}
	
	private void initView() { 
		((TextView) findViewById(R.id.header_name)).setText("姨妈驾到");
		findViewById(R.id.header_tip).setVisibility(View.VISIBLE);
		findViewById(R.id.header_tip).setOnClickListener(this);
		this.mListView = (ListView) findViewById(R.id.knowledge_listView);
		// Inflated with no parent because addHeaderView attaches it to the list.
		this.mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_aunt_week, null);
		this.mTopTextView = (TextView) mHeadView.findViewById(R.id.aunt_text_top);
		this.mCenterTextView = (TextView) mHeadView.findViewById(R.id.aunt_text_center);
		this.mDaysTextView = (TextView) mHeadView.findViewById(R.id.aunt_remind_days);
		this.mDayTypeTextView = (TextView) mHeadView.findViewById(R.id.day_type_text);
		this.mButton = (Button) mHeadView.findViewById(R.id.aunt_sure);
		this.mButton.setOnClickListener(this);
		this.mCenterTextView.setOnClickListener(this);
		this.mQuestionDialog = new TipDialog(this);
		this.mTipDialog = new TipDialog(this);
		mLoadDialog = new LoadDialog(this);
		// The header is added before setAdapter, which older Android versions require.
		this.mListView.addHeaderView(this.mHeadView);
		adapter = new AuntMainAdapter(this, items);
		this.mListView.setAdapter(adapter);
		// Both requests run at once; only the forecast reply or error hides the loading layout.
		doGetInfos();
		doGetMainItems();
	}

	private TextView mTopTextView;
	private TextView mCenterTextView;
	private TextView mDaysTextView;
	private Button mButton;

	/**
	 * 重新设置后的更新界面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logDebug(TAG, "----onNewIntent----");
		// Takes the entity sent by AuntSetActivity; only the forecast is reloaded, and the list
		// items stay as they are.
		mIndex = (AuntIndexEntity) intent.getSerializableExtra("aunt_set_data");
		doGetInfos();
		// Lets other EventBus subscribers know the period data changed.
		EventBus.getDefault().post(new AuntEvent("aunt"));
	}

	private void showQuestionDialog() {
		// Does nothing until a forecast has been loaded.
		if(mWeek != null){
			this.mQuestionDialog.setTip(mWeek.getDirections());
			this.mQuestionDialog.setType(4);
			this.mQuestionDialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQuestionDialog.dismiss();
				}
			});
			this.mQuestionDialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aunt_sure:
				if(mWeek != null){
					this.mTipDialog = new TipDialog(this); // a TipDialog takes its tip and listener on its first show only
					// btn_show 1 is the state that setData labels as the send-off button, so it
					// goes to sendListener and doButton(1); any other value goes to getListener
					// and doButton(2).
					if(this.mWeek.getBtn_show() == 1){
						this.mTipDialog.setTip("确定欢送姨妈?");
						this.mTipDialog.setSureListener(this.sendListener);
						this.mTipDialog.show();
					}else{
						this.mTipDialog.setTip("确定姨妈驾到?");
						this.mTipDialog.setSureListener(this.getListener);
						this.mTipDialog.show();
					}
					
				}
				break;
				
			case R.id.aunt_text_center:
					showQuestionDialog();
				break;
				
			case R.id.header_tip:
				// Opens settings in modify mode with the current index, and set_visible_data false
				// keeps the date row visible.
				Intent intent = new Intent(this, AuntSetActivity.class);
				intent.putExtra("set_intent_data", "1");
				intent.putExtra("aunt_index_data", mIndex);
				intent.putExtra("set_visible_data", false);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * mTipDialog here is the field, which onClick has just replaced with the dialog being shown.
	 */
	private View.OnClickListener sendListener  = new View.OnClickListener(){	//欢送
		@Override
		public void onClick(View v) {
			doButton(1);
			mTipDialog.dismiss();
		}
	};
	private View.OnClickListener getListener = new View.OnClickListener(){	//驾到
		public void onClick(View v) {
			doButton(2);
			mTipDialog.dismiss();
		}
	};
	private void doButton(final int i) {
		// 2 selects the add-advent-time path; any other value selects the add-end-time path.
		String url = i == 2 ? "http://app.site.example/api/aunt/addadventtime/v/" + 1 + "/" : "http://app.site.example/api/aunt/addendtime/v/"+ 1;
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String result) {
				// Responses that arrive after the activity is finishing are dropped.
				if (isFinishing())
					return;
				// Only "1" counts as success; the load dialog shown here is dismissed by the
				// doGetInfos reply.
				if(!VolleyManager.getInstance().isEmptyResponse(result) && result.equals(String.valueOf(1))){
					ToastUtils.showShortToast("提交成功");
					mLoadDialog.show();
					doGetInfos();
					EventBus.getDefault().post(new AuntEvent("aunt"));
				}else { 
					ToastUtils.showShortToast("数据提交失败");
				}
			}

		}, new ErrorListener() {
			@Override 
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					// Falls back to a generic network message when the error has no text.
					ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
				}
			}
 
		}, TAG);
	}

 
	/**
	 * Called only from onCreate when the intent carries no index entity.
	 */
	public void doGetIndex() {
		   this.mLoadDialog.show();
		   VolleyManager.getInstance().getSimple("http://app.site.example/api/aunt/index/", new ResponseListener<String>() {
				@Override
				public void onResponse(String result) {
					if (isFinishing())
						return;
					mLoadDialog.dismiss();
					if(!VolleyManager.getInstance().isEmptyResponse(result)){
						Gson gson =  new Gson();
						AuntIndexEntity entity = gson.fromJson(result, AuntIndexEntity.class);
						// A null entity or any is_setup other than 1 sends the user to first-time
						// setup; finish removes this screen from the back stack.
						if(entity != null && entity.getIs_setup() == 1){
							mIndex = entity;
							initView();
						}else{ 
							Intent intent = new Intent(AuntWeekActivity.this, AuntSetActivity.class);
							intent.putExtra("set_intent_data", "1");
							intent.putExtra("set_life_data", 1);
							startActivity(intent);
							finish();
						} 
					}else{
						// An empty reply leaves initView uncalled and the loading layout visible.
						ToastUtils.showShortToast("数据加载失败");
					}
				}

			}, new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if (!isFinishing()) {
						mLoadDialog.dismiss();
						// Hides the loading layout so the failed screen is not stuck showing it.
						mLoadLayout.setVisibility(View.GONE);
						ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
					}
				}

			}, TAG);
	   }

	private void doGetMainItems() {
		   // Errors are ignored because no error listener is passed.
		   VolleyManager.getInstance().getSimple("http://app.site.example/api/aunt/forum/v/" + 2 + "/", new ResponseListener<String>() {
				@Override
				public void onResponse(String result) {
					if (isFinishing())
						return;
					if(!VolleyManager.getInstance().isEmptyResponse(result)){
						// TypeToken keeps the List element type that erasure would lose, so Gson
						// builds AuntItemEntity objects.
						Type resultType = new TypeToken<List<AuntItemEntity>>(){}.getType(); 
						List<AuntItemEntity> tmp = new Gson().fromJson(result, resultType);
						if(tmp != null && !tmp.isEmpty()){
							items.addAll(tmp);
							// Clearing tmp after addAll leaves items untouched, because addAll
							// copied the element references.
							tmp.clear();
							adapter.notifyDataSetChanged();
						}
					}
				}

			}, null, TAG);
	   }
	private void doGetInfos() {
		   VolleyManager.getInstance().getSimple("http://app.site.example/api/aunt/forecast/v/" + 2 + "/", new ResponseListener<String>() {
				@Override
				public void onResponse(String result) {
					if (isFinishing())
						return;
					// Both loading indicators are hidden whether or not the reply has content.
					mLoadDialog.dismiss();
					mLoadLayout.setVisibility(View.GONE);
					if(!VolleyManager.getInstance().isEmptyResponse(result)){
						Gson gson =  new Gson();
						mWeek = gson.fromJson(result, AuntWeekEntity.class);
						setData();
					}else{ 
						ToastUtils.showShortToast("获取数据为空");
					}
				}

			}, new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if (!isFinishing()) {
						mLoadDialog.dismiss();
						mLoadLayout.setVisibility(View.GONE);
						// Unlike the other requests, no toast appears when the error has no
						// message.
						if(!TextUtils.isEmpty(error.getErrMsg()))
						ToastUtils.showShortToast(error.getErrMsg());
					}
				}

			}, TAG);
	   }
	
	/**
	 * Copies the forecast into the header views, and does nothing while mWeek is null.
	 */
	private void setData() {
		if(mWeek != null){
			this.mTopTextView.setText(mWeek.getForecast_text());
			this.mCenterTextView.setText(mWeek.getStatus_text() + " ");
			this.mDaysTextView.setText(mWeek.getCountdown_day());
			// Uses the same btn_show test as onClick, so the label matches the action that a tap
			// confirms.
			this.mButton.setText(mWeek.getBtn_show() == 1 ? "欢送姨妈" : "姨妈驾到");
			this.mDayTypeTextView.setText(mWeek.getDay_text());
		}
	}
}
