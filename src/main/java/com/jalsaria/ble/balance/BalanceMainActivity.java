/*
 * Drives the body-fat scale home screen: it resolves the logged-in member, checks whether the
 * scale account is activated, loads the member's people list and then the menu that fills the main
 * list and bottom tabs. A right-side sliding menu lists the people. The selected person's index is
 * shared state: it is persisted in default SharedPreferences under a key built from the member id,
 * and it drives the title, the avatar and the person data passed to the measure, analysis, task
 * and history screens. Registration screens are started for a result, and onActivityResult reloads
 * the people list.
 */
package com.jalsaria.ble.balance;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.BaseFragmentActivity_;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipBriefDialog;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageOptions;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.slidingmenu.lib.SlidingMenu;

import org.zenroro.simplecache.CachedStringRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BalanceMainActivity extends BaseFragmentActivity_ implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Tag passed to every Logger call in this activity.
	 */
	private static final String TAG = "lee";
	private LoadDialog loadDialog;
	
	/**
	 * Request codes are passed to startActivityForResult for the registration screen; result codes
	 * are compared against them in onActivityResult.
	 */
	public final static int REQUEST_REGISTER_MODFY = 1000;
	public final static int REQUEST_REGISTER = 1001;
	public final static int RESULT_REGISTER = 1002;
	public final static int RESULT_REGISTER_CANCEL_MAIN = 1003;
	public final static int RESULT_REGISTER_MODFY = 1004;
	
	private LoadMoreListView mListView;
	/**
	 * Rows of the main list; the same instance is held by mAdapter, so it is cleared and refilled
	 * in place with type 1 menu entries.
	 */
	private List<BalanceMainEntity> mList = new ArrayList<BalanceMainEntity>();
	private BalanceMainAdapter mAdapter;
	private View loadingView;
	
	/**
	 * Shared with BalancePeopleAdapter as the same instance; it is indexed by
	 * balance_main_people_listnum everywhere a person is read.
	 */
	private List<BalancePeopleListEntity> peopleList = new ArrayList<BalancePeopleListEntity>();
	private BalancePeopleAdapter peopleAdapter;
	
	/**
	 * 底部栏文字
	 */
	private TextView tab1TextView;
	private TextView tab2TextView;
	private TextView tab3TextView;
	
	private BlankView blankView;
	private ImageView addImageView;
	private com.android.pba.view.ImageView faceImageView;
	
	private ListView peopleListView;
	private TipBriefDialog tipDialog;
	
	private SlidingMenu slidingMenu;
	private View slidingView;
	
	private Mine mine;
	
	/**
	 * onClick refuses to open registration once peopleList holds this many entries.
	 */
	private static final int PEOPLE_MAX_NUM = 10;// 最大用户数
	
	/**
	 * Index of the selected person in peopleList, saved under member id + "balancePeopleNum";
	 * index 0 is treated as the main account in onItemClick.
	 */
	private int balance_main_people_listnum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_main);
		// Views and listeners must exist before any request starts, because the network callbacks
		// touch blankView, faceImageView and peopleAdapter.
		initTitle();
		initView();
		
		tipDialog = new TipBriefDialog(this);
		// Created before getDefaultFaceData, since the people-list callbacks dismiss loadDialog.
		loadDialog = new LoadDialog(this);

		getDefaultFaceData();
	}
	
	/**
	 * 获取用户信息和记录的选中用户序号
	 */
	private void getDefaultFaceData() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Both branches end in getIsActivateData; when the member is not cached in the application
		// object map, doGetMineInfos fetches it, stores it under "mine" and reads the saved index
		// itself.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if (mine == null) {
			Logger.logInfo(TAG, "- (mine == null) -");
			doGetMineInfos();// 获取用户基本信息
		} else {
			// Example: member id 42 gives the key "42balancePeopleNum"; with nothing saved, the
			// first person (index 0) is selected.
			balance_main_people_listnum = sharedPreferences.getInt(mine.getMember_id() + "balancePeopleNum", 0);
			Logger.logInfo(TAG, "balance_main_people_listnum:    + " + mine.getMember_id() + "balancePeopleNum   "+ balance_main_people_listnum);
			getIsActivateData();
		}
	}
	
	/**
	 * Returns early when the list is empty; otherwise it shows the selected person's name, falls
	 * back to strDefault, and leaves the current title unchanged when both are empty.
	 */
	private void setNameTitle(String strDefault) {
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		
		if (peopleList == null || peopleList.size() == 0) {
			Logger.logError(TAG, "peopleList == null || peopleList.size() == 0");
			return;
		} else {
			String strTitle = peopleList.get(getBalance_main_people_listnum()).getPeople_name();
			if (!TextUtils.isEmpty(strTitle)) {
				txtTitle.setText(strTitle);
			} else if (!TextUtils.isEmpty(strDefault)) {
				txtTitle.setText(strDefault);
			}
		}
	}
	
	/**
	 * Has no empty-list check, so peopleList must be non-empty and the index in range; its caller,
	 * setBalance_main_people_listnum, clamps the index first.
	 */
	private void setNameTitle() {
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		
		String strTitle = peopleList.get(getBalance_main_people_listnum()).getPeople_name();
		if (!TextUtils.isEmpty(strTitle)) {
			txtTitle.setText(strTitle);
		}
		
	}
	
	private void initTitle() {
		((TextView) findViewById(R.id.txt_title)).setText("脂肪秤");
		
		findViewById(R.id.txt_back).setOnClickListener(this);
		
		faceImageView = (com.android.pba.view.ImageView) findViewById(R.id.imageView_face);
		// Hidden until doGetMenuData succeeds and shows it.
		faceImageView.setVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		// 底部栏
		orderView = findViewById(R.id.layout_balance_tab_order);
		discussView = findViewById(R.id.layout_balance_tab_discuss);
		helpView = findViewById(R.id.layout_balance_tab_help);
		
		loadingView = findViewById(R.id.loading_layout);
		
		blankView = (BlankView) findViewById(R.id.blank_view);
		
		// Tapping this area toggles the sliding people menu.
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		
		tab1TextView = (TextView) findViewById(R.id.txt_tab1);
		tab2TextView = (TextView) findViewById(R.id.txt_tab2);
		tab3TextView = (TextView) findViewById(R.id.txt_tab3);
		
		orderView.setOnClickListener(this);
		discussView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		
		mListView = (LoadMoreListView) findViewById(R.id.loadMoreListView);
		
		// mAdapter reads mList directly, so every change to mList must be followed by
		// notifyDataSetChanged.
		mAdapter = new BalanceMainAdapter(this, mList);
		
		mListView.setAdapter(mAdapter);
		
		// 去掉指示线
		mListView.setDividerHeight(0);
		
		// A transparent selector, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));// 去除点击效果
		
		mListView.setOnItemClickListener(this);// 监听
		
		// The menu slides in from the right and can be dragged from anywhere on screen; its width
		// is 210 dp converted to pixels.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setBehindWidth(ViewUtil.dpToPx(this, 210));
		
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		
		slidingView = LayoutInflater.from(this).inflate(R.layout.moudle_sliding_balance_main, null);
		slidingMenu.setMenu(slidingView);
		
		peopleListView = (ListView) slidingView.findViewById(R.id.listView);
		
		// The people menu starts empty and is filled by getDataPeopleList.
		peopleList.clear();
		peopleAdapter = new BalancePeopleAdapter(this, peopleList);
		peopleListView.setAdapter(peopleAdapter);
		
		findViewById(R.id.imageView_add).setOnClickListener(this);
		
		peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The setter persists the index and updates the avatar and title; the adapter
				// highlight is then moved to the same row.
				setBalance_main_people_listnum(position);
				
				BalancePeopleAdapter adapteRef = (BalancePeopleAdapter) parent.getAdapter();
				adapteRef.setIndex(position);
				adapteRef.notifyDataSetChanged();
				
				// 选中用户之后关闭菜单
				slidingMenu.toggle();
			}
		});
		
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				Logger.logInfo(TAG, "slidingMenu.setOnOpenListener(new OnOpenListener() {");
			}
		});
		
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {// 打开的时候
				Logger.logInfo(TAG, "---------opened --------");
				// Rows are redrawn each time the menu finishes opening, so the highlight reflects
				// any index set while it was closed.
				peopleAdapter.notifyDataSetChanged();// 刷新ListView
			}
		});
		
	}
	
	private void getData() {
		BalanceMainEntity balanceMainEntity = new BalanceMainEntity();
		balanceMainEntity.setTitle("每日测试");
		balanceMainEntity.setInfo("遇到要我保重的人，就逼他上称");
		balanceMainEntity.setIcon_info(R.drawable.icon_meiri);
		balanceMainEntity.setIcon_tip(R.drawable.btn_has_next);
		
		mList.add(balanceMainEntity);
		
		BalanceMainEntity balanceMainEntity2 = new BalanceMainEntity();
		balanceMainEntity2.setTitle("详情分析");
		balanceMainEntity2.setInfo("我不是strong,只是虚胖");
		balanceMainEntity2.setIcon_info(R.drawable.icon_fenxi);
		balanceMainEntity2.setIcon_tip(R.drawable.btn_has_next);
		
		mList.add(balanceMainEntity2);
		
		BalanceMainEntity balanceMainEntity3 = new BalanceMainEntity();
		balanceMainEntity3.setTitle("我的任务包");
		balanceMainEntity3.setInfo("完成任务，打倒绿茶婊掳获高富帅，\n从此走向人生的巅峰");
		balanceMainEntity3.setIcon_info(R.drawable.icon_renwu);
		balanceMainEntity3.setIcon_tip(R.drawable.btn_has_next);
		
		mList.add(balanceMainEntity3);
		
		BalanceMainEntity balanceMainEntity4 = new BalanceMainEntity();
		balanceMainEntity4.setTitle("数据记录");
		balanceMainEntity4.setInfo("做一次是一夜情，长期来，才有资格\n说真爱");
		balanceMainEntity4.setIcon_info(R.drawable.icon_jilu);
		balanceMainEntity4.setIcon_tip(R.drawable.btn_has_next);
		
		mList.add(balanceMainEntity4);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 关联左侧图标和右侧跳转图标到mList,mAdapter
	 * 
	 * @param dataList
	 *            菜单数据
	 */
	private void combineList(List<BalanceMainEntity> dataList) {
		// Icons are assigned by position for at most the first four entries; a list of 3 gets the
		// daily, analysis and task icons, and entries past the fourth keep whatever icons they
		// already had. It is called with mList itself, hence the adapter refresh.
		if (dataList.size() >= 1) {
			BalanceMainEntity tempBalanceMainEntity = dataList.get(0);
			tempBalanceMainEntity.setIcon_info(R.drawable.icon_meiri);
			tempBalanceMainEntity.setIcon_tip(R.drawable.btn_has_next);
		}
		
		if (dataList.size() >= 2) {
			BalanceMainEntity balanceMainEntity2 = dataList.get(1);
			balanceMainEntity2.setIcon_info(R.drawable.icon_fenxi);
			balanceMainEntity2.setIcon_tip(R.drawable.btn_has_next);
		}
		
		if (dataList.size() >= 3) {
			BalanceMainEntity balanceMainEntity3 = dataList.get(2);
			balanceMainEntity3.setIcon_info(R.drawable.icon_renwu);
			balanceMainEntity3.setIcon_tip(R.drawable.btn_has_next);
		}
		
		if (dataList.size() >= 4) {
			BalanceMainEntity balanceMainEntity4 = dataList.get(3);
			balanceMainEntity4.setIcon_info(R.drawable.icon_jilu);
			balanceMainEntity4.setIcon_tip(R.drawable.btn_has_next);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 关联底部字体
	 * 
	 * @param balanceMainEntity
	 * @param balanceMainEntity2
	 * @param balanceMainEntity3
	 */
	private void combineBottomBar(BalanceMainEntity balanceMainEntity, BalanceMainEntity balanceMainEntity2,
			BalanceMainEntity balanceMainEntity3) {
		
		tab1TextView.setText(balanceMainEntity.getTitle());
		tab2TextView.setText(balanceMainEntity2.getTitle());
		tab3TextView.setText(balanceMainEntity3.getTitle());
		
	}
	
	/**
	 * 关联底部字体 *
	 * 
	 * @param dataList
	 *            // 没有图标的集合
	 */
	private void combineBottomBar(List<BalanceMainEntity> dataList) {
		// Needs at least three entries, or get throws IndexOutOfBoundsException; entries past the
		// third are ignored.
		tab1TextView.setText(dataList.get(0).getTitle());
		tab2TextView.setText(dataList.get(1).getTitle());
		tab3TextView.setText(dataList.get(2).getTitle());
	}

	/********************************************************
	 * 接口函数实现
	 * 
	 * 获取菜单数据
	 ******************************************************/
	private void doGetMenuData() {
		// Fetches the menu through CachedStringRequest with 86400 as its cache argument; this is
		// called after each successful people-list load.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://scale-api.example:8002/api/index/menu");
		
		new CachedStringRequest(86400, apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				loadingView.setVisibility(View.GONE);
				
				// An empty response shows the blank view and leaves the existing rows and tab
				// labels untouched.
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					Logger.logInfo(TAG, "data is empty");
					blankView.setVisibility(View.VISIBLE);
					blankView.setTipText("暂时没用数据");
					return;
				} else {
					
					Type type = new TypeToken<List<BalanceMainEntity>>() {
					}.getType();// 指定集合对象类型
					
					List<BalanceMainEntity> dataList = new Gson().fromJson(response, type);
					
					// 对数据的type对应进行两次分类
					List<BalanceMainEntity> dataList2 = new ArrayList<BalanceMainEntity>();
					
					// The old rows are cleared before the split below refills mList in place.
					mList.clear();
					
					// Splits by type: "1" goes to main-list rows and "2" to bottom-tab labels, and
					// other types are dropped; a non-numeric type makes Integer.valueOf throw.
					// Example: types 1,1,2,1,2,2,1 give 4 rows and 3 tabs.
					for (BalanceMainEntity mBalanceMainEntity : dataList) {
						if (Integer.valueOf(mBalanceMainEntity.getType()) == 1) {
							mList.add(mBalanceMainEntity);
						} else if (Integer.valueOf(mBalanceMainEntity.getType()) == 2) {
							dataList2.add(mBalanceMainEntity);
						}
					}
					
					// The avatar view becomes visible only after a successful menu load.
					faceImageView.setVisibility(View.VISIBLE);
					// 链表适配
					combineList(mList);
					combineBottomBar(dataList2);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logError(TAG, "error get data");
				// On failure the spinner is hidden and the request's error message shown in the
				// blank view.
				loadingView.setVisibility(View.GONE);
				blankView.setVisibility(View.VISIBLE);
				blankView.setTipText(error.getErrMsg());
			}
		});
	}
	
	/**
	 * Bottom-tab containers, assigned in initView and handled in onClick.
	 */
	private View orderView;
	
	private View discussView;
	
	private View helpView;
	
	/**************************************************************
	 * 获取用户列表
	 * 
	 * @param isAddRequest
	 *            {true 是由注册activity加入}{false 最初加载}
	 * @param isModify
	 *            是否为修改原有用户
	 *************************************************************/
	private void getDataPeopleList(final boolean isAddRequest, final boolean isModify) {
		
		// Cached for CachedStringRequest.ONE_HOUR; a successful load triggers doGetMenuData and
		// then sets the selected index.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://scale-api.example:8002/api/people/list");
		
		new CachedStringRequest(CachedStringRequest.ONE_HOUR,
				apiRequest.buildUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// Dismissed in both callbacks, matching the show in onActivityResult; it
						// is a no-op on the initial load.
						loadDialog.dismiss();
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							Logger.logInfo(TAG, "data is empty");
						} else {
							
							Type type = new TypeToken<List<BalancePeopleListEntity>>() {
							}.getType();// 指定集合对象类型
							
							List<BalancePeopleListEntity> peopleListEntity = new Gson().fromJson(response, type);
							
							// Refilled in place instead of reassigned, because peopleAdapter holds
							// this same list instance.
							peopleList.clear();
							peopleList.addAll(peopleListEntity);
							
							// The title falls back to the member nickname, which needs mine to be
							// set; each path into this method sets it first.
							setNameTitle(mine.getMember_nickname());
							
							// 加载菜单数据
							doGetMenuData();
							
							// After a new person is added, the last entry is selected; example: 3
							// people after the add selects index 2 and scrolls to it.
							if (isAddRequest && !isModify) {// 加入新成员,但是不是修改原有数据时
								setBalance_main_people_listnum(peopleList.size() - 1);
								peopleAdapter.setIndex((peopleList.size() - 1));
								peopleListView.setSelection(peopleList.size() - 1);
							} else {
								// A saved index can exceed a shorter list; example: saved 5 with 3
								// people resets to 0 before the avatar is loaded.
								if (balance_main_people_listnum > peopleList.size() - 1) {
									setBalance_main_people_listnum(0);
								}
								peopleAdapter.setIndex(balance_main_people_listnum);
								
								ImageLoader.getInstance().displayCircleImage(BalanceMainActivity.this, peopleList.get(balance_main_people_listnum).getPeople_avatar(), faceImageView);
							}
							
							peopleAdapter.notifyDataSetChanged();
							
							// Scrolls the menu to the row for the current index after either
							// branch.
							peopleListView.setSelection(balance_main_people_listnum);// 加载的时候选中记录的用户
							
							// Refreshes the people rows again one second later through a Handler
							// on the current thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									peopleAdapter.notifyDataSetChanged();
								}
							}, 1000);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError(TAG, "error get data");
						loadDialog.dismiss();
						// The blank view covers the screen only on the initial load; after a
						// registration the existing content stays visible.
						if (!isAddRequest) {
							loadingView.setVisibility(View.GONE);
							blankView.setVisibility(View.VISIBLE);
							blankView.setTipText(error.getErrMsg());
						}
					}
				});
		
	}
	
	/**
	 * A new person (REQUEST_REGISTER) reloads and selects the last entry, while a modification
	 * (REQUEST_REGISTER_MODFY) reloads and keeps the saved index. RESULT_REGISTER_CANCEL_MAIN
	 * closes this screen whatever the request code was, and any other combination is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/* 数据有更改 */
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_REGISTER) {
			getDataPeopleList(true, false);
			Logger.logInfo(TAG, "(requestCode == REQUEST_REGISTER------------)");
			// The dialog is shown after the request is queued and is dismissed by whichever
			// callback runs.
			loadDialog.show();
		} else if (requestCode == REQUEST_REGISTER_MODFY && resultCode == RESULT_REGISTER) {
			getDataPeopleList(true, true);
			
			loadDialog.show();
		} else if (resultCode == RESULT_REGISTER_CANCEL_MAIN) {// 如果是主动放弃了，则跳出
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Some branches fill this shared intent with setClass; others replace it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.imageView_add:
			
			// Example: with 10 people, a tap shows the limit tip and registration does not open.
			if (peopleList.size() >= PEOPLE_MAX_NUM) {
				tipDialogShow("亲，可添加人数最多为10人，你已经达到上限啦。想要继续添加可以删除原有的用户哦。");
				return;
			}
			
			intent = new Intent(BalanceMainActivity.this, BalanceRegisterActivity.class);
			// ACCOUNT_SUB mode adds an extra person; using REQUEST_REGISTER means a successful
			// result selects the newly listed last entry.
			intent.putExtra("mode", BalanceRegisterActivity.ACCOUNT_SUB);
			startActivityForResult(intent, REQUEST_REGISTER);
			// Closes the sliding menu 500 ms after the registration screen is started.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slidingMenu.toggle();
				}
			}, 500);
			
			break;
		case R.id.linearLayout2:
			
			Logger.logInfo(TAG, "--------");
			this.slidingMenu.toggle();
			
			break;
		case R.id.layout_balance_tab_order:
			// Each bottom tab opens its screen with a fixed id extra.
			intent.setClass(this, ProductInfoActivity.class);
			intent.putExtra("goods_id", "153");
			startActivity(intent);
			
			break;
		case R.id.layout_balance_tab_discuss:
			intent = new Intent(this, SharePlateDetailsActivity.class);
			intent.putExtra("plateid", "14");
			startActivity(intent);
			
			break;
		case R.id.layout_balance_tab_help:
			intent.setClass(this, ShareInfoActivity.class);
			intent.putExtra("share_id", "46948");
			startActivity(intent);
			
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.logInfo(TAG, "onItemClick: " + position);
		Intent intent;
		switch (position) {
		case 1:// 每日称重
			intent = new Intent(this, BalanceMeasureActivity.class);
			intent.putExtra("entity", peopleList.get(balance_main_people_listnum));
			startActivity(intent);
			
			break;
		case 2:// 详情分析
			
			intent = new Intent(this, BalanceAnalysisReportActivity.class);
			intent.putExtra("peopleId", peopleList.get(balance_main_people_listnum).getPeople_id());
			// 是否为主账号
			if (getBalance_main_people_listnum() == 0) {
				intent.putExtra("isMainPeople", true);
			} else {
				intent.putExtra("isMainPeople", false);
			}
			startActivity(intent);
			break;
		case 3:// 我的任务包
			intent = new Intent(this, BalanceTaskActivity.class);
			
			// Only index 0 opens the task screen; any other selection gets a toast instead.
			if (getBalance_main_people_listnum() == 0) {
				intent.putExtra("peopleId", peopleList.get(balance_main_people_listnum).getPeople_id());
				startActivity(intent);
			} else {
				
				ToastUtils.showShortToast("亲爱的，只有主账号才有任务咯");
			}
			
			break;
		case 4:// 数据记录
			intent = new Intent(this, BalanceHistoryActivity.class);
			intent.putExtra("peopleId", peopleList.get(balance_main_people_listnum).getPeople_id());
			intent.putExtra("addTime", peopleList.get(balance_main_people_listnum).getAdd_time());
			startActivity(intent);
			break;
		}
	}
	
	public int getBalance_main_people_listnum() {
		return balance_main_people_listnum;
	}
	
	/**
	 * 保证不超限制;保存选中序号,并更新头像和标题
	 * @param balance_main_people_listnum
	 */
	public void setBalance_main_people_listnum(int balance_main_people_listnum) {
		// Any index at or beyond the list size falls back to 0; example: size 3 and 3 passed gives
		// 0. The value is saved with commit, which writes synchronously, and then the avatar and
		// title are updated. This needs mine and a non-empty peopleList.
		if (balance_main_people_listnum >= peopleList.size()) {
			this.balance_main_people_listnum = 0;
		} else {
			this.balance_main_people_listnum = balance_main_people_listnum;
		}
		
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = share.edit();
		
		editor.putInt(mine.getMember_id() + "balancePeopleNum", this.balance_main_people_listnum);
		editor.commit();// 提交
		
		// 改变头像
		ImageLoader.getInstance().displayCircleImage(BalanceMainActivity.this, peopleList.get(this.balance_main_people_listnum).getPeople_avatar(), faceImageView);
		
		setNameTitle();
	}
	
	/**
	 * Shows a single-button tip; if the dialog is already visible, the new text is not shown.
	 */
	private void tipDialogShow(final String txt1) {
		if (!tipDialog.isShowing()) {
			tipDialog.getmCancleButton().setVisibility(View.GONE);
			tipDialog.getmLineView().setVisibility(View.GONE);
			tipDialog.getmContentTextView().setText(txt1);
			tipDialog.getmSureButton().setBackgroundResource(R.drawable.round_white_selector);
			tipDialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		}
	}
	
	/**
	 * First selects the given position (saving it and moving the highlight), then offers OK and
	 * Cancel. OK always opens registration in ACCOUNT_MAIN_MODIFY mode for peopleList entry 0, not
	 * the chosen position, and reloads through REQUEST_REGISTER_MODFY.
	 */
	public void mainTipDialogShow(final String txt1, int position, final String userid) {
		peopleListView.setSelection(position);
		setBalance_main_people_listnum(position);
		peopleAdapter.setIndex(position);
		peopleAdapter.notifyDataSetChanged();
		
		if (!tipDialog.isShowing()) {
			tipDialog.getmCancleButton().setVisibility(View.VISIBLE);
			tipDialog.getmLineView().setVisibility(View.VISIBLE);
			tipDialog.getmContentTextView().setText(txt1);
			tipDialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					Intent intent = new Intent(BalanceMainActivity.this, BalanceRegisterActivity.class);
					intent.putExtra("peopleId", peopleList.get(0).getPeople_id());
					intent.putExtra("mode", BalanceRegisterActivity.ACCOUNT_MAIN_MODIFY);
					intent.putExtra("sourcePeople", (Serializable) peopleList.get(0));
					startActivityForResult(intent, REQUEST_REGISTER_MODFY);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							slidingMenu.toggle();
						}
					}, 500);
					
				}
			});
			
			tipDialog.getmCancleButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			
			tipDialog.show();
		}
	}
	
	private void openBle() {
		// 准备打开蓝牙
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			new Handler().postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					if (mBluetoothAdapter != null) {
						mBluetoothAdapter.enable();// 打开蓝牙
					}
				}
			}, 100);
		}
	}
	
	/**
	 * Uses the shared Volley RequestQueue with no cache. On success it parses Mine, reads the
	 * saved index for that member, caches the member in the application map and continues to the
	 * activation check. On error it only sets the blank view's text.
	 */
	private void doGetMineInfos() {
		RequestQueue requestQueue = RequestManager.getQueue();
		
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app-api.example/api/my/info/v/2/");
		
		StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							Logger.logInfo(TAG, "data is empty");
						} else {
							mine = new Gson().fromJson(response, Mine.class);
							balance_main_people_listnum = PreferenceManager.getDefaultSharedPreferences(BalanceMainActivity.this).getInt(mine.getMember_id() + "balancePeopleNum", 0);
							UIApplication.getInstance().getObjMap()
									.put("mine", mine);
							getIsActivateData();// 获取是否第一次注册
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						String errorString = "获取数据失败";
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorString = error.getErrMsg();
						}
						blankView.setTipText(errorString);
					}
				});
		
		requestQueue.add(stringRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 是否使用过脂肪称
	 */
	private void getIsActivateData() {
		// Uses CachedStringRequest.NONE, so the activation count is requested fresh. A positive
		// count loads the people list and "0" runs a second check; a negative value or a zero
		// written another way matches neither branch, and non-numeric text makes Integer.valueOf
		// throw.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://scale-api.example:8002/api/people/isactivate");
		
		new CachedStringRequest(
				CachedStringRequest.NONE, apiRequest.buildUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							Logger.logInfo(TAG, "data is empty");
						} else {
							Logger.logInfo(TAG, "isActivate: " + response);
							if (!TextUtils.isEmpty(response)) {
								
								if (Integer.valueOf(response) > 0) {
									getDataPeopleList(false, false);// 非第一次称重，获取用户列表
								} else if (response.equals("0")) {
									// 第一次称重，再次确认
									getIsActivateData2nd();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError(TAG, "error get data" + error.getErrMsg());
						String errorString = "获取数据失败";
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorString = error.getErrMsg();
						}
						blankView.setTipText(errorString);
						blankView.setVisibility(View.VISIBLE);
					}
				});
	}
	
	private void getIsActivateData2nd() {
		// Queries the same endpoint with the ONE_DAY and NONE cache arguments. On "0" it opens
		// registration in ACCOUNT_MAIN mode with REQUEST_REGISTER, so a completed registration
		// reloads the people list and a RESULT_REGISTER_CANCEL_MAIN result closes this screen.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://scale-api.example:8002/api/people/isactivate");
		
		new CachedStringRequest(
				CachedStringRequest.ONE_DAY, CachedStringRequest.NONE, apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							Logger.logInfo(TAG, "data is empty");
						} else {
							Logger.logInfo(TAG, "isActivate: " + response);
							if (!TextUtils.isEmpty(response)) {
								
								if (Integer.valueOf(response) > 0) {
									getDataPeopleList(false, false);// 非第一次称重，获取用户列表
								} else if (response.equals("0")) {
									// 第一次称重，添加新用户
									Intent intent = new Intent(BalanceMainActivity.this, BalanceRegisterActivity.class);
									intent.putExtra("mode", BalanceRegisterActivity.ACCOUNT_MAIN);
									startActivityForResult(intent, REQUEST_REGISTER);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError(TAG, "error get data" + error.getErrMsg());
						String errorString = "获取数据失败";
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorString = error.getErrMsg();
						}
						blankView.setTipText(errorString);
						blankView.setVisibility(View.VISIBLE);
					}
				});
	}
}
