/*
 * Runs a keyword search over evaluated goods and shows the results in a paged list. The header
 * button reads as cancel until text is typed, then as search; a tap on it sends one GET request
 * whose JSON array fills the shops list that backs the adapter. A delayed handler message opens
 * the soft keyboard shortly after the views are built. The response and error callbacks branch on
 * a request type (-1 first load, 0 load more, 1 refresh) to choose between the blank view, the
 * list and the list's paging footer. Each callback returns at once after onDestroy has set the
 * destroyed flag.
 */
package com.android.pba.skinsteward;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.SkinSquareShopAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinSquareShopEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.LoadMoreListView.OnLoadMoreListener;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SkinSquareSearchActivity extends BaseFragmentActivity_ implements OnClickListener, OnLoadMoreListener{
	private TextView titleView;
	private EditText searchEdit;
	private LoadMoreListView resultList;
	/**
	 * Backing list handed to the adapter. A first load or a refresh clears it and refills it, and
	 * a load-more appends to it. onDestroy clears it and sets it to null.
	 */
	private List<SkinSquareShopEntity> shops = new ArrayList<SkinSquareShopEntity>();
	private SkinSquareShopAdapter adapter;
	/**
	 * Sent as the page query parameter. onLoadMore only increments it, and the new value is sent
	 * by the next loadSearchResults call.
	 */
	private int page = 1;
	/**
	 * Sent as count. A response with fewer items than this is treated as the last page.
	 */
	private final int pageSize = 10;
	
	private RequestQueue requestQueue;
	private SkinMainEntity evaluate;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	
	private Button searchButton;
	
	/**
	 * Set in onDestroy so that Volley callbacks arriving after the screen has closed skip every
	 * view update.
	 */
	private boolean destroyed = false;
	
	/**
	 * Ignores the message contents and opens the keyboard for any message. initViews posts the
	 * only one it receives.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showKeyboard();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_square_search);
		
		requestQueue = RequestManager.getQueue();
		evaluate = (SkinMainEntity) getIntent().getSerializableExtra("evaluate");
		// Clears the application-wide goods cache each time this screen is created.
		UIApplication.goodsCache.clear();
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.header_name);
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		titleView.setText("搜索");
		searchEdit = (EditText) findViewById(R.id.search_et);
		
		searchButton = (Button)findViewById(R.id.search_btn);
		resultList = (LoadMoreListView) findViewById(R.id.load_search_list);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		// The blank view's action reruns the search as a first load through retryListener.
		blankView.setOnActionClickListener(retryListener);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// The button label also serves as state: onClick compares it with the search label to
		// decide between running a search and closing the screen.
		searchButton.setText("取消");
		
		adapter = new SkinSquareShopAdapter(this, shops);
		resultList.setAdapter(adapter);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only switches the label to search. Clearing the field afterwards leaves the
				// label as it is.
				if(null!=s){
					if(s.length()>0){
						searchButton.setText("搜索");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// A what value of 1 is posted with a 100 ms delay, so showKeyboard runs after onCreate has
		// returned and not during view setup.
		handler.sendEmptyMessageDelayed(1, 100);
	}
	
	/**隐藏键盘*/
	private void hideKeyboard() {
		// 隐藏系统虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so this works only while that field is attached to
		// a window.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); 
	}
	/**显示键盘*/
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// toggleSoftInput flips the keyboard state rather than forcing it open. With
			// HIDE_IMPLICIT_ONLY as the hide flag, a keyboard the user opened explicitly is left
			// up. The field is focused afterwards so typing goes into it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			searchEdit.requestFocus();
		}
	}
	
	/**
	 * @param type，-1表示重新获取数据，0表示加载更多，1表示刷新
	 */
	private void loadSearchResults(final int type) {
		// A blank keyword stops here with a toast. The loading overlay that onClick or the retry
		// listener turned on is hidden again, because no callback will follow to hide it.
		if (TextUtils.isEmpty(searchEdit.getText().toString())) {
			ToastUtils.showShortToast("请输入搜索关键字");
			loadingLayout.setVisibility(View.GONE);
			return;
		}
		
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.skinsteward.example/api/share/evaluategoodslist/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		// Sends the raw field text as keyword, so a search with the same text and page produces
		// the same query.
		apiRequest.addParam("keyword", searchEdit.getText().toString());
		StringRequest stringRequest = new StringRequest(Method.GET,
				apiRequest.buildUrl(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // Checked before any view or list access, because shops is null after
                        // onDestroy.
                        if (destroyed) return;
                        loadingLayout.setVisibility(View.GONE);
                        if (!VolleyManager.getInstance().isEmptyResponse(s)) {
                            Type listType = new TypeToken<List<SkinSquareShopEntity>>() {
                            }.getType();
                            List<SkinSquareShopEntity> skinShopList = new Gson()
                                    .fromJson(s, listType);
                            if (skinShopList != null
                                    && !skinShopList.isEmpty()) {
                                resultList.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.GONE);
                                // Example: 7 items with pageSize 10 turn auto and manual load-more
                                // off and show the no-more footer. Exactly 10 items leave paging
                                // as it was.
                                if (skinShopList.size() < pageSize) {
                                    resultList.setCanLoadMore(false);
                                    resultList.setAutoLoadMore(false);
                                    resultList.setNoMoreData();
                                }
                                // Types -1 and 1 replace the current results, while type 0 appends
                                // to them. Every branch ends the matching list spinner before the
                                // adapter is notified.
                                switch (type) {
                                    case -1:
                                    case 1:
                                        resultList.onRefreshComplete();
                                        shops.clear();
                                        shops.addAll(skinShopList);
                                        break;
                                    case 0:
                                        resultList.onLoadMoreComplete();
                                        shops.addAll(skinShopList);
                                        break;

                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A parsed null or empty list changes the screen only on a first
                                // load. For load-more or refresh, neither the list nor its spinner
                                // is touched here.
                                if (type == -1) {
                                    blankView.setTipText("获取数据为空");
                                    blankView.setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // An empty body shows the empty tip on a first load. On load-more or
                            // refresh it shuts paging off and ends the matching spinner.
                            switch (type) {
                                case -1:
                                    blankView.setTipText("获取数据为空");
                                    blankView.setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.GONE);
                                    break;
                                case 0:
                                    ToastUtils.showShortToast("无更多数据");
                                    resultList.setCanLoadMore(false);
                                    resultList.setAutoLoadMore(false);
                                    resultList.setNoMoreData();
                                    resultList.onLoadMoreComplete();
                                    break;
                                case 1:
                                    resultList.setCanLoadMore(false);
                                    resultList.setAutoLoadMore(false);
                                    resultList.setNoMoreData();
                                    resultList.onRefreshComplete();
                                    break;
                            }
                        }
                    }
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (destroyed) return;
						loadingLayout.setVisibility(View.GONE);
						// The failure toast appears only when the error carries a message. The
						// per-type handling below runs in every case.
						if(!TextUtils.isEmpty(volleyError.getErrMsg())){
							ToastUtils.showShortToast("获取数据失败");
						}
						switch (type) {
						case -1:
							blankView.setTipText("获取数据失败");
							blankView.setVisibility(View.VISIBLE);
							resultList.setVisibility(View.GONE);
							break;
						case 0:
							resultList.onLoadMoreComplete();
							break;
						case 1:
							resultList.onRefreshComplete();
							break;
						}
					}
				});
		requestQueue.add(stringRequest);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			// Compares against the same literal that the text watcher sets, so the two strings
			// must stay identical.
			if(searchButton.getText().toString().equals("搜索")){
				loadingLayout.setVisibility(View.VISIBLE);
				loadSearchResults(-1);
				// The request is already queued when the keyboard is hidden, because
				// loadSearchResults returns without waiting for the response.
				hideKeyboard();
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private OnClickListener retryListener = new OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Shows the loading overlay and hides the blank tip before the search is reissued as a
			// first load.
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			loadSearchResults(-1);
		}
	};

	@Override
	public void onLoadMore() {
		// Only advances the page number. No request is sent from here.
		page++;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy and before the list is released, so any callback delivered
		// later finds the flag already true.
		destroyed = true;
		if (shops != null) {
			shops.clear();
			shops = null;
		}
		System.gc();
	}
}
