/*
 * Shows a list of alarm types, each holding its alarm times, and keeps three copies of them in
 * step: the in-memory alarms list behind the adapter, local SQLite rows, and broadcasts scheduled
 * through AlarmManagerInstance, while reporting changes to the server. On creation it asks the
 * server whether system types exist, has default types created when they don't, then loads all
 * types, rewrites the local rows from them and schedules or cancels each time by its type's
 * switch; if that load fails it rebuilds the list from the database instead. Long presses, the
 * per-type switch and results from the add and edit screens each update the list, the database,
 * the scheduled broadcasts and the server in turn, then reload the timeline fragment in the list
 * header. Every response and error listener returns early once the activity has been destroyed.
 */
package com.android.pba.game;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.StringCallback;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AlarmDBEntity;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;
import com.android.pba.fragment.AlarmTimeLineFragment;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ChoicePopupView;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both add controls in the list footer and as the list's
 * pull-to-refresh listener, whose refresh reloads the timeline fragment.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener,LoadMoreListView.OnRefreshListener{


    /**闹钟添加**/
    public static final int ALARM_ADD_REQUESTCODE = 901;
    /**闹钟删除**/
    public static final int ALARM_DELETE_REQUESTCODE = 902;
    /**闹钟更新**/
    public static final int ALARM_UPDATE_REQUESTCODE = 903;
    /**类别添加**/
    public static final int ALARM_ADD_TYPE_REQUESTCODE = 904;
    
    /**用于判断闹钟是否重复一周的设置**/
    public static final long ALARM_REPEAT_TIME = 7 * 24 * 60 * 60 * 1000;
    
    /**main panel**/
    private LoadMoreListView mListView;
    
    /**
     * Backed by the same alarms list the activity edits in place, so after editing that list the
     * code calls notifyDataSetChanged to redraw the rows.
     */
    private AlarmAdapter adapter;
    
    /**
     * Inflated once in initFooter and added below the type rows; it holds the add button and the
     * add row, both routed to onClick.
     */
    private View mFooterView;
    /**
     * The add row inside the footer; it and the alarm_add button share one click case.
     */
    private LinearLayout mFootLayout;
    /**闹钟数据集合**/
    private List<AlarmEntity> alarms = new ArrayList<AlarmEntity>();
    
    /**
     * Created in onCreate and closed in onDestroy; network callbacks that would write to it return
     * early once isDestory is set, so they never reach it after it is closed.
     */
    private DataBaseSQLiteManager sqliteManager;
    
    /**
     * Per-time long-press menu with labels for delete and close; showPopupWindow also handles a
     * third choice that reopens a closed time.
     */
    private ChoicePopupView popupwindow;
    
    /**闹钟管理**/
    private AlarmManagerInstance alarmInstance;
    
    /**闹钟类别PopupWindow**/
    private ChoicePopupView typePopupWindow;
    
    /**加载视图**/
    private LinearLayout mLoadLayout;
    
    /**闹钟时间解析格式**/
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**logcat tag**/
    private static final String TAG = AlarmActivity.class.getSimpleName();
    /**change改变闹钟类别,打开或关闭的回调信息**/
    private String changeMsg;
    /**闹钟时间线界面**/
    private AlarmTimeLineFragment fragment;
    
    /**加载dialog**/
    private LoadDialog mLoadDialog;
    
    /**提示dialog**/
    private TipDialog mTipDialog;
    
    /**界面是否已销毁**/
    private boolean isDestory = false;
    
    /**
     * Closes the database and marks the activity destroyed, so network responses that still arrive
     * return before touching views or the database.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	sqliteManager.colos();
    	isDestory = true;
    	System.gc();
    }
    /**首次进入时提示保持后台运行**/
   private void checkTelPhone(){
    	// The tip shows only while the application-wide first-entry flag is set; clearing it at
    	// the end keeps later visits from showing it again while the flag stays false.
    	if(UIApplication.isFirstIntoAlarm){
    		mTipDialog = new TipDialog(this);
    		
    		mTipDialog.setTip("小主：为避免您错过重要的闹钟提醒，请保持Lumo助手在后台运行哦，Lumo美丽闹钟所有设置均在本地运行，将不会耗用流量和内存，么么哒！");
    		mTipDialog.setType(4);
    		mTipDialog.setSureListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mTipDialog.dismiss();
				}
			});
    		mTipDialog.show(); 
    		
    		UIApplication.isFirstIntoAlarm = false;
    	}
    }

    /**
     * Order matters: the database and alarm manager must exist before the server load starts,
     * since its callbacks write rows and schedule broadcasts, and initView must run before
     * initFooter because the footer is added to the list that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        
        sqliteManager = new DataBaseSQLiteManager(this);
        
        // Obtained from a static getter; every schedule and cancel in this class goes through this
        // one object.
        alarmInstance = AlarmManagerInstance.getAlarManagerInstance(this);
        
        initView();
        
        initFooter();
        
        // Starts the network chain that fills the list; the chain's listeners hide the loading
        // layout when it ends or fails.
        doCheckIsFirstUse();
        
        // Used by adapterCloseALarms, which runs on user action after this point.
        mLoadDialog = new LoadDialog(this);
        
        checkTelPhone();
    }
    
    private void initView(){
        mListView = (LoadMoreListView)findViewById(R.id.alarm_list);
        ((TextView) findViewById(R.id.header_name)).setText("美丽闹钟");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadLayout.setBackgroundResource(android.R.color.transparent);
        
        // The header, and the timeline fragment placed inside it, are set up before the adapter is
        // attached.
        initHeader();
        
        adapter = new AlarmAdapter(this, alarms);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.setCanRefresh(true);
        
        // Both popups anchor on the root view R.id.main and use the key and value labels; this one
        // is the per-time menu.
        popupwindow = new ChoicePopupView(this, "key", "value", findViewById(R.id.main));
        popupwindow.setChoices(1, "删除", "关闭");
        popupwindow.refreshChoices();
        
        // Per-type popup; showTypePopupWindow acts only on its first choice, which deletes the
        // type.
        typePopupWindow = new ChoicePopupView(this, "key", "value", findViewById(R.id.main));
        typePopupWindow.setChoiceType(1);
    }
    
    private void initFooter(){
        mFooterView = LayoutInflater.from(this).inflate(R.layout.alarm_footer_layout, null);
        mFootLayout = (LinearLayout) mFooterView.findViewById(R.id.add_new_layout);
        mFooterView.findViewById(R.id.alarm_add).setOnClickListener(this);
        mFootLayout.setOnClickListener(this);
        // The footer sits below the type rows and opens the new-type screen.
        mListView.addFooterView(mFooterView);
    }
    
    private void initHeader(){
        // This header holds the frame that initFragment fills, and it is added to the list before
        // initFragment is called.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_alarm_timeline, null);
        mListView.addHeaderView(headerView);
        initFragment();
    }
    
    private void initFragment(){
    	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    	fragment = AlarmTimeLineFragment.newInstance("timeline");
    	// replace with the tag timeline keeps one timeline fragment in the frame;
    	// commitAllowingStateLoss lets the commit run even after the activity state was saved,
    	// with that transaction then not restored.
    	fragmentTransaction.replace(R.id.alarm_line_frame_layout, fragment, "timeline");
        fragmentTransaction.commitAllowingStateLoss();

    }
    
    /**
     * 展示闹钟类别长按弹框
     * @param entity
     * @param position
     */
    public void showTypePopupWindow(final AlarmEntity entity,final int position){
    	// System types (isSystem 1) cannot be deleted, so the menu never opens for them; a null
    	// entity also opens nothing.
    	if(entity != null && entity.getIsSystem() == 1){
    		return;
    	}
    	if(entity != null){
    		typePopupWindow.show();
    		typePopupWindow.setOnItemSelectListener(new ChoicePopupView.OnItemSelectListener() {
    			
    			@Override
    			public void onItemSelected(int sel) {
    				switch(sel){
    				// Choice 0 deletes the type: each of its times has its broadcasts cancelled
    				// and its row removed, then the type row, then the list entry at position, and
    				// last the server copy; position must still index this type in alarms when the
    				// choice is made.
    				case 0:
    					/**删除**/
    					List<AlarmTimeEntity> times = entity.getTimes();
    					int m = times.size();
    					for(int k = 0; k < m; k++){
    						try {							
								deleteAlarmAction(entity,times.get(k));
							} catch (ParseException e) {
								e.printStackTrace();
							}
    						sqliteManager.deletaAlarmByAlarmId(times.get(k).getAlarmID());
    					}
    					
    					AlarmDBEntity typeEntity = new AlarmDBEntity();
    					typeEntity.setType(entity.getType());
    					sqliteManager.deleteAlarmType(typeEntity);
    					// Removal by position shifts later types up by one, so positions held for
    					// them elsewhere no longer point at the same type.
    					alarms.remove(position);
    					adapter.notifyDataSetChanged();
    					
    					// The server request is sent after all local changes, so the list and
    					// database are already updated whatever the request returns.
    					changeType("http://app.example/api/clock/delclocktype/", entity.getClock_type_id());
    					break;
    				}
    			}
    		});
    	}
    }
    
    /**
     * 展示闹钟删除、关闭长按弹框
     * @param entity
     * @param type
     * @param typeid
     * @param position
     */
    public void showPopupWindow(final AlarmEntity entity,final AlarmTimeEntity type,final String typeid,final int position){
        
        // The chosen time is handed to the popup before showing it, and the listener is set again
        // on each call so its closure holds this entity, time, type id and position.
        popupwindow.setAlarmTime(type);
        popupwindow.show();
        popupwindow.setOnItemSelectListener(new ChoicePopupView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int sel) {
                switch (sel) {
                case 0:
                    
                    // Delete: the flag is cleared, then deleteDataByChoice removes the time from
                    // the list and database and cancels its broadcasts, and the server drops it by
                    // alarm id.
                    type.setOnOrOff(0);
                    deleteDataByChoice(type,typeid,position);
                    doLongClick("http://app.example/api/clock/deltime/", type.getAlarmID());
                    break;
                case 1:
                    /**取消闹钟**/
                	 try {
                         // Close keeps the time in the list and database with flag 0, unlike
                         // delete; only its scheduled broadcasts go away.
                         deleteAlarmAction(entity,type);
                         uploadSqliteDataByOnorOff(0, entity, type, typeid, position);
                         doLongClick("http://app.example/api/clock/closetime/", type.getAlarmID());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                    
                case 2:
                    /**重新开启闹钟**/
                    try {
                    	// The flag must be 1 before startAlamAction, which schedules nothing for a
                    	// time whose flag is anything else.
                    	type.setOnOrOff(1);
                    	adapter.notifyDataSetChanged();
                        startAlamAction(entity,type);
                        uploadSqliteDataByOnorOff(1, entity, type, typeid, position);
                        doLongClick("http://app.example/api/clock/opentime/", type.getAlarmID());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void uploadSqliteDataByOnorOff(int id,final AlarmEntity entity,final AlarmTimeEntity type,final String typeid,final int position){
    	// Sets the flag on the shared time object, writes a full row for it with type fields
    	// copied from entity, and finally puts the time back at position in its type's list via
    	// updateDataByResult.
    	type.setOnOrOff(id);
        AlarmDBEntity entity3 = new AlarmDBEntity();
        entity3.setAlarmID(type.getAlarmID());
        entity3.setForce(type.getForce());
        entity3.setPiRequestCode(type.getPiRequestCode());
        entity3.setRemindString(type.getRemindString());
        entity3.setTime(type.getTime());
        entity3.setType(entity.getType());
        entity3.setTypeName(entity.getTypeName());
        // Weeks are stored as one comma-joined string, e.g. the list 1, 3, 5 becomes 1,3,5; when
        // the list is null the row's weeks are left unset.
        if(type.getWeeks() != null){
            int size = type.getWeeks().size();
            StringBuilder sb = new StringBuilder();
            for(int j = 0 ;j < size; j++){
                sb.append(type.getWeeks().get(j));
                if(j != size - 1){
                    sb.append(",");
                }
            }
            entity3.setWeeks(sb.toString());
        }
        entity3.setOnOrOff(type.getOnOrOff());
        entity3.setTypeSwitch(entity.getTypeSwitch());
        sqliteManager.updateAlarmByAlarmId(entity3);
        // position here is the time's index within its type's times, not a type index in alarms.
        updateDataByResult(type, typeid, position);
    }
    /**
     * 长按关闭或删除闹钟
     * @param url
     * @param alarmId
     */
    private void doLongClick(String url,final String alarmId){
        // Sends the alarm id as clock_data_id; delete, close and reopen all use this call and
        // differ only in the endpoint passed in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("clock_data_id", alarmId);
        VolleyManager.getInstance().getWithListener(url, params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
            	if(isDestory){
            		return;
            	}
                
                // successMsg is a field filled by the StringCallback below and shared by every
                // doLongClick call; it is toasted only when non-empty, and the timeline reloads on
                // every response either way.
                if(!TextUtils.isEmpty(successMsg)){
                	
                	ToastUtils.showShortToast(successMsg);	
                }
                if(fragment != null){
                	fragment.loadTimeline(null);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
            	if(isDestory){
            		return;
            	}
                // Falls back to a fixed message when the error carries none.
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
            }
        }, new StringCallback() {

			@Override
			public void onSuccess(String msg) {
				successMsg = msg;
			}
		}, TAG);
    }
    
    private void doCheckIsFirstUse(){
        // First step of the startup chain: an empty response or any status other than 1 leads to
        // doAddMarkWhenFirst, which has defaults created and then loads; status 1 loads directly.
        VolleyManager.getInstance().getSimple("http://app.example/api/clock/isexistystemtype/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
            	if(isDestory){
            		return;
            	}
                // The empty case is decided before any JSON parsing, so an empty body never
                // reaches the JSONObject constructor.
                boolean hasException = VolleyManager.getInstance().isEmptyResponse(response);
                if(hasException){
                    doAddMarkWhenFirst();
                }else{
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.optString("status");
                        if(!TextUtils.isEmpty(status) && status.equals("1")){
                            doGetAlarmTypeDatas();
                        }else{
                            /**本地添加一些闹钟类别**/
                            doAddMarkWhenFirst();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON ends the chain here, without loading types.
                        e.printStackTrace();
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
            	if(isDestory){
            		return;
            	}
                // On a network error nothing is loaded, neither from the server nor from the
                // database; only the loading view is hidden.
                mLoadLayout.setVisibility(View.GONE);
            }
        }, TAG);
    }
    /**
     * 自动生成一些默认闹钟来替代标记
     */
    private void doAddMarkWhenFirst(){
        // Any response, whatever its content, continues to doGetAlarmTypeDatas; only a network
        // error stops the chain.
        VolleyManager.getInstance().getSimple("http://app.example/api/clock/autoclocktype/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
            	if(isDestory){
            		return;
            	}
                doGetAlarmTypeDatas();
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
            	if(isDestory){
            		return;
            	}
            	mLoadLayout.setVisibility(View.GONE);
            }
        }, TAG);
    }
    
    private void doGetAlarmTypeDatas(){
        // Loads all types with their times: a parsed list is appended to alarms and rewritten into
        // the database, while an error rebuilds alarms from the database instead.
        VolleyManager.getInstance().getSimple("http://app.example/api/clock/showclock/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
            	if(isDestory){
            		return;
            	}
                boolean hasException = VolleyManager.getInstance().isEmptyResponse(response);
                if(!hasException){
                    List<AlarmEntity> list = AlarmJsonDao.parseAlarmTypes(response);
                    // A null parse result leaves the database and list unchanged.
                    if(list != null){
                        // Alarm rows are dropped first and each type is deleted and re-added, so
                        // the rewritten rows come only from this response.
                        sqliteManager.dropAllAlarms();
                        AlarmDBEntity entity;
                        // addAll appends, and the loop then walks every entry in alarms, including
                        // any that were already present before this response.
                        alarms.addAll(list);
                        int size = alarms.size();
                        for(int i = 0; i < size; i++){
                            entity = new AlarmDBEntity();
                            entity.setIsSystem(alarms.get(i).getIsSystem());
                            entity.setRemindString(alarms.get(i).getTypeDefaultTip());
                            entity.setType(alarms.get(i).getType());
                            entity.setTypeName(alarms.get(i).getTypeName());
                            entity.setTypeSwitch(alarms.get(i).getTypeSwitch());
                            entity.setClock_type_id(alarms.get(i).getClock_type_id());
                            entity.setDescription(alarms.get(i).getDescription());
                            
                            sqliteManager.deleteAlarmType(entity);
                            sqliteManager.addAlarmType(entity);
                            // The type row just written is reused as a template for that type's
                            // time rows.
                            changedAlarm(alarms.get(i), entity);
                        }
                        adapter.notifyDataSetChanged();
                        // Scheduling runs after the database is rewritten and reads the in-memory
                        // times and switches.
                        makeAlarms();
                    }
                    
                }
                // Also reached for empty responses: the list stays as it was and only the loading
                // view is hidden.
                mLoadLayout.setVisibility(View.GONE);
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
            	if(isDestory){
            		return;
            	}
                mLoadLayout.setVisibility(View.GONE);
                // Error fallback: the type query runs first, then queryDataFromDatabase appends
                // the custom type and attaches stored times before scheduling.
                queryTypeFromDatabase();
                queryDataFromDatabase();
            }
        }, TAG);
    }
    /**修改闹钟类别及闹钟**/
    private void changedAlarm(AlarmEntity entity,AlarmDBEntity entity2){
    	
    	// Writes one row per time of the type: the same entity2, already holding the type fields,
    	// is overwritten with each time's fields, and the existing row for that alarm id is
    	// deleted before the add.
    	List<AlarmTimeEntity> list = entity.getTimes();
    	if(list == null || list.isEmpty()){
    		return;
    	}
    	int size = list.size();
    	for(int i = 0; i < size; i++){
    		entity2.setAlarmID(list.get(i).getAlarmID());
    		entity2.setForce(list.get(i).getForce());
    		entity2.setIsTip(list.get(i).getIsTip());
    		entity2.setOnOrOff(list.get(i).getOnOrOff());
    		entity2.setTime(list.get(i).getTime());
    		entity2.setWeeks(ListWeeks2StringWeeks(list.get(i).getWeeks()));
    		sqliteManager.deletaAlarmByAlarmId(entity2.getAlarmID());
    		sqliteManager.addAlarm(entity2);
    	}
    }
    
    /**把集合转换成字段串**/
    private String ListWeeks2StringWeeks(List<String> weeks){
    	// Null or empty input gives an empty string and a list 2, 4 gives 2,4, unlike
    	// getWeekString, which returns null for a null list.
    	StringBuilder sb = new StringBuilder();
    	if(weeks == null || weeks.isEmpty())
    		return sb.toString();
    	
    	int size = weeks.size();
    	for(int i = 0; i < size; i++){
    		sb.append(weeks.get(i));
    		if(i != size - 1){
    			sb.append(",");
    		}
    	}
    	return sb.toString();
    }
    /**
     * 访问本地数据库
     */
    private void queryTypeFromDatabase(){

        // Builds an AlarmEntity for each stored type row, taking the default tip from the row's
        // remind string.
        List<AlarmDBEntity> entities = sqliteManager.queryAlarmType();
        int size = entities.size();
        AlarmEntity entity = null;
        for(int i = 0; i < size; i++){
            entity = new AlarmEntity();
            entity.setIsSystem(entities.get(i).getIsSystem());
            entity.setType(entities.get(i).getType());
            entity.setTypeDefaultTip(entities.get(i).getRemindString());
            // Codes without a case of their own, including 0, which refreshDataByResult gives to
            // new custom types, fall to the generic clock icon.
            switch (entity.getType()) {
                case 1:
                    /**起床闹钟**/
                    entity.setTypeImage(R.drawable.alarm_icon_getup);
                    break;
                case 2:
                    /**睡眠闹钟**/
                    entity.setTypeImage(R.drawable.alarm_icon_sleep);
                    break;
                case 3:
                    /**面膜/护肤**/
                    entity.setTypeImage(R.drawable.alarm_icon_mianmo);
                    break;
                case 4:
                    /**喝水**/
                    entity.setTypeImage(R.drawable.alarm_icon_drink);
                    break;
                case 5:
                    /**喷雾**/
                    entity.setTypeImage(R.drawable.alarm_icon_penwu);
                    break;
                default:
                    /**自定义**/
                    entity.setTypeImage(R.drawable.alarm_icon_clock);
                    break;
            }
            entity.setTypeName(entities.get(i).getTypeName());
            entity.setTypeSwitch(entities.get(i).getTypeSwitch());
            entity.setClock_type_id(entities.get(i).getClock_type_id());
            entity.setDescription(entities.get(i).getDescription());
        }
    }
    
    private void queryDataFromDatabase(){

        List<AlarmTimeEntity> times;
        AlarmTimeEntity entity;
        
        // A custom type with the clock icon is appended before the loop, so it too is looked up
        // and given any stored times.
        AlarmEntity entity2 = new AlarmEntity();
        entity2.setType(5);
        entity2.setTypeImage(R.drawable.alarm_icon_clock);
        entity2.setTypeName("自定义");
        entity2.setTypeDefaultTip("自定义闹钟");
        alarms.add(entity2);
        int size = alarms.size();
        for(int i = 0; i < size; i++){
        	AlarmEntity alarmType = alarms.get(i);
        	if(alarmType == null){
        		continue;
        	}
        	times = new ArrayList<AlarmTimeEntity>();
            // Rows are looked up by clock_type_id, and the first row's stored switch is taken as
            // the switch for the whole type.
            List<AlarmDBEntity> list = sqliteManager.queryAlarmByType(alarmType.getClock_type_id());
            if(!list.isEmpty()){
                alarms.get(i).setTypeSwitch(list.get(0).getTypeSwitch());
                int len = list.size();
                for(int j = 0; j < len; j++){
                    entity = new AlarmTimeEntity();
                    entity.setAlarmID(list.get(j).getAlarmID());
                    entity.setForce(list.get(j).getForce());
                    entity.setPiRequestCode(list.get(j).getPiRequestCode());
                    entity.setRemindString(list.get(j).getRemindString());
                    entity.setTime(list.get(j).getTime());
                    entity.setOnOrOff(list.get(j).getOnOrOff());
                    // A row with no weeks is skipped entirely: it is not added to times, so it is
                    // neither shown nor scheduled.
                    if(TextUtils.isEmpty(list.get(j).getWeeks())){
                        continue;
                    }
                    
                    // A one-character string such as 3 becomes a one-element list; longer strings
                    // are split on commas, so 1,3,5 gives 1, 3 and 5.
                    if(list.get(j).getWeeks().length() == 1){
                        List<String> weekList = new ArrayList<String>();
                        weekList.add(list.get(j).getWeeks());
                        entity.setWeeks(weekList);
                        
                    }else{
                        String[] weeks = list.get(j).getWeeks().split(",");
                        int length = weeks.length;
                        List<String> weekList = new ArrayList<String>();
                        for(int k = 0; k < length; k++){
                            weekList.add(weeks[k]);
                        }
                        if(!weekList.isEmpty()){
                            entity.setWeeks(weekList);
                        }
                    }
                    
                    times.add(entity);
                }
                
            }
            // Stored times are appended to whatever the type already holds.
            if(!times.isEmpty()){
            	alarms.get(i).getTimes().addAll(times);
            }	
        
        }
        /**设置闹钟 **/
        makeAlarms();
    }
    
    /**设置闹钟**/
    private void makeAlarms(){
    	// Brings scheduled broadcasts in line with each type's switch: switch 0 cancels every time
    	// of the type, switch 1 schedules each, any other value leaves them alone, and types
    	// without times are skipped.
    	int size = alarms.size();
    	for(int i = 0; i < size; i++){
    		List<AlarmTimeEntity> alarmTimes = alarms.get(i).getTimes();
    		if(alarmTimes == null || alarmTimes.isEmpty()){
    			continue;
    		}
    		int length = alarmTimes.size();
    		for(int j = 0; j < length; j++){
    			if(alarms.get(i).getTypeSwitch() == 0){
    				try {
                        deleteAlarmAction(alarms.get(i), alarmTimes.get(j));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
    			}else if(alarms.get(i).getTypeSwitch() == 1){
    				try {
						startAlamAction(alarms.get(i), alarmTimes.get(j));
					} catch (ParseException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The footer row and the add button share this case: both open AlarmNewActivity, whose new
        // type returns under ALARM_ADD_TYPE_REQUESTCODE.
        case R.id.add_new_layout:
        case R.id.alarm_add:
            /**新增**/
                Intent intent = new Intent(this,AlarmNewActivity.class);
                startActivityForResult(intent, ALARM_ADD_TYPE_REQUESTCODE);
            break;
        default:
            break;
        }
    }
    
    /**
     * @param position
     * @param entity
     * @param onOrOff 0是关  1是开
     **/
    public void adapterCloseALarms(final int position,final AlarmEntity entity,final int onOrOff){
        // Called with the new state of a type's switch; a null entity does nothing.
        if(entity == null){
            return;
        }
        
        mLoadDialog.show();
        
        List<AlarmTimeEntity> times = entity.getTimes();
        int size = times.size();
        for(int i = 0; i < size; i++){
            AlarmTimeEntity timeEntity = times.get(i);
            if(timeEntity == null){
                continue;
            }
            // Switching off cancels each time's broadcasts; switching on schedules nothing here,
            // because queryFromDbByAlarm below schedules the reloaded times.
            if(onOrOff == 0){
            	try {
                    deleteAlarmAction(entity, timeEntity);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            
            // Each non-null time is written back with its own flag and the entity's switch as it
            // is now, before the in-memory switch changes below, so the rows survive while the
            // type is off.
            AlarmDBEntity entity2 = new AlarmDBEntity();
            entity2.setAlarmID(timeEntity.getAlarmID());
            entity2.setForce(timeEntity.getForce());
            entity2.setPiRequestCode(timeEntity.getPiRequestCode());
            entity2.setRemindString(timeEntity.getRemindString());
            entity2.setTime(timeEntity.getTime());
            entity2.setType(entity.getType());
            entity2.setWeeks(getWeekString(timeEntity.getWeeks()));
            entity2.setTypeName(entity.getTypeName());
            Logger.logVerbose(TAG,"---onOrOff--- " + timeEntity.getOnOrOff());
            entity2.setOnOrOff(timeEntity.getOnOrOff());
            entity2.setTypeSwitch(entity.getTypeSwitch());
            entity2.setClock_type_id(entity.getClock_type_id());
            
            sqliteManager.updateAlarmByAlarmId(entity2);
            
        }
        
        /**用于判断闹钟的开或者关**/
    	if(onOrOff == 0){
    		// Off with times: the in-memory times are cleared but the rows remain, so switching on
    		// later reloads them from the database; position must index this type in alarms.
    		if(position >= 0 && position < alarms.size() && !alarms.get(position).getTimes().isEmpty()){
    			/**如果闹钟是开的状态且列表有数据**/
    			alarms.get(position).getTimes().clear();
    			alarms.get(position).setTypeSwitch(0);
    			adapter.notifyDataSetChanged();
    			
    			changeType("http://app.example/api/clock/closeclocktype/", alarms.get(position).getClock_type_id());
    		}else{
    			// Off with no times, or with a position outside the list, opens the edit screen
    			// with type value 3 to add a time instead; its result returns under
    			// ALARM_ADD_REQUESTCODE.
    			Logger.logInfo(TAG,"----数据为空跳转到新增界面----");
    			/**如果闹钟是开的状态且列表无数据**/
                Intent intent = new Intent(this, AlarmEditActivity.class);
                intent.putExtra("Intent_AlarmEntity_Data", entity);
                intent.putExtra("Intent_Type_Data", 3);
                startActivityForResult(intent, ALARM_ADD_REQUESTCODE);
    		}
    	}else if(onOrOff == 1){
    		// On: times are rebuilt from the database, which also schedules them; an empty result
    		// sends the user to add a time rather than turning the switch on, and an out-of-range
    		// position changes nothing beyond the rows written above.
    		if(position >= 0 && position < alarms.size()){
    			alarms.get(position).getTimes().clear();
    			List<AlarmTimeEntity> times2 = queryFromDbByAlarm(entity);
    			if(times2 != null && !times2.isEmpty()){
    				Logger.logInfo(TAG,"----数据不为空的时候张开类别----");
    				/**如果闹钟是关闭的状态且列表有数据**/
        			alarms.get(position).getTimes().addAll(times2);
        			alarms.get(position).setTypeSwitch(1);
        			adapter.notifyDataSetChanged();
        			changeType("http://app.example/api/clock/openclocktype/", alarms.get(position).getClock_type_id());
    			}else{
    				Logger.logInfo(TAG,"----数据为空跳转到新增界面----");
    				/**如果闹钟是关闭的状态且列表无数据**/
    	            Intent intent = new Intent(this, AlarmEditActivity.class);
    	            intent.putExtra("Intent_AlarmEntity_Data", entity);
    	            intent.putExtra("Intent_Type_Data", 3);
    	            startActivityForResult(intent, ALARM_ADD_REQUESTCODE);
    			}
    		}
    	}
        
        mLoadDialog.dismiss();
        
    }
    /**修改闹钟类别闹钟开关**/
    private void changeType(String url,String typeId){
    	// Sends a type's clock_type_id to the endpoint for deleting, closing or opening the whole
    	// type; no error listener is given, so failures show nothing, and the message handling
    	// mirrors doLongClick but uses its own field changeMsg.
    	Map<String, String> params = new HashMap<String, String>();
        params.put("clock_type_id", typeId);
        VolleyManager.getInstance().getWithListener(url, params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
            	if(isDestory){
            		return;
            	}
                
                if(!TextUtils.isEmpty(changeMsg)){
                	
                	ToastUtils.showShortToast(changeMsg);	
                }
                if(fragment != null){
                	fragment.loadTimeline(null);
                }
            }
        }, null, new StringCallback() {

			@Override
			public void onSuccess(String msg) {
				changeMsg = msg;
			}
		}, TAG);
    	
    }
    
    /**
     * 把星期集合转换成指定格式的字符串
     * @param times
     * @return
     */
    private String getWeekString(List<String> times){
        // Returns null for a null list but an empty string for an empty one; the list 1, 7 gives
        // 1,7.
        String str = null;
        if(times == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = times.size();
        for(int i = 0; i < size; i++){
            sb.append(times.get(i));
            if(i != size - 1){
                sb.append(",");
            }
        }
        str = sb.toString();
        return str;
    }
    
    private List<AlarmTimeEntity> queryFromDbByAlarm(AlarmEntity entity){
    	// Rebuilds a type's times from its rows; each row is passed to startAlamAction while
    	// building, and rows with empty weeks are left out of the returned list.
    	List<AlarmTimeEntity> times = new ArrayList<AlarmTimeEntity>();
    	 List<AlarmDBEntity> list = sqliteManager.queryAlarmByType(entity.getClock_type_id());
         if(!list.isEmpty()){
             int len = list.size();
             for(int j = 0; j < len; j++){
                 AlarmTimeEntity entity2 = new AlarmTimeEntity();
                 entity2.setAlarmID(list.get(j).getAlarmID());
                 entity2.setForce(list.get(j).getForce());
                 entity2.setPiRequestCode(list.get(j).getPiRequestCode());
                 entity2.setRemindString(list.get(j).getRemindString());
                 entity2.setTime(list.get(j).getTime());
                 entity2.setOnOrOff(list.get(j).getOnOrOff());
                 
                 if(!TextUtils.isEmpty(list.get(j).getWeeks())){
                     // Same week parsing as queryDataFromDatabase: a single character stays whole,
                     // longer strings are split on commas.
                     if(list.get(j).getWeeks().length() == 1){
                         List<String> weekList = new ArrayList<String>();
                         weekList.add(list.get(j).getWeeks());
                         entity2.setWeeks(weekList);
                         
                     }else{
                         String[] weeks = list.get(j).getWeeks().split(",");
                         int length = weeks.length;
                         List<String> weekList = new ArrayList<String>();
                         for(int k = 0; k < length; k++){
                             weekList.add(weeks[k]);
                         }
                         if(!weekList.isEmpty()){
                             entity2.setWeeks(weekList);
                         }
                     }
                     times.add(entity2);
                 }
                 
                 try {
                     startAlamAction(entity, entity2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
             }
         }
    	
    	return times;
    }
    
    /**
     * 新增闹钟后把结果加入对应类别，找不到类别时新建自定义类别
     * @param type
     * @param typeId
     */
    private void refreshDataByResult(AlarmTimeEntity type,String typeId){
    	/**需要找出位置position**/
    	
    	int position = -1;
    	// Finds the type by trimmed clock_type_id, so ids that differ only in surrounding spaces
    	// still match.
    	int size = alarms.size();
    	AlarmEntity entity = null;
    	for(int i = 0; i < size; i++){
    		entity = alarms.get(i);
    		if(entity.getClock_type_id().trim().equals(typeId.trim())){
    			position = i;
    			break;
    		}
    	}
    	
    	// No match appends a new custom type (code 0, switch on) to hold the time; a match only
    	// turns that type's switch on.
    	if(position == -1){
    		entity = new AlarmEntity();
    		entity.setType(0);
            entity.setTypeImage(R.drawable.alarm_icon_clock);
            entity.setTypeName("自定义");
            entity.setTypeDefaultTip("自定义闹钟");
            entity.setTypeSwitch(1);
            alarms.add(entity);
    	}else{
    		/**给类别相应调制为开的状态**/
            entity.setTypeSwitch(1);
    	}
    	
    	// The new time goes to the end of the type's times.
    	List<AlarmTimeEntity> list = new ArrayList<AlarmTimeEntity>();
    	list.add(type);
    	if(entity != null)
    		entity.getTimes().addAll(list);
    	
    	adapter.notifyDataSetChanged();
    	
    }
    
    /**
     * 重新设置时间后需要的操作
     * @param type
     * @param typeId
     * @param position
     */
    private void updateDataByResult(AlarmTimeEntity type,String typeId,int position){
    	Logger.logDebug(TAG, "----修改数据----");
    	int index = -1;AlarmEntity entity2 = null;
    	int size = alarms.size();
    	for(int i = 0; i < size; i++){
    		entity2 = alarms.get(i);
    		if(entity2.getClock_type_id().trim().equals(typeId.trim())){
    			index = i;
    			break;
    		}
    	}
    	// position must be a valid index in the type's times: the old entry there is removed and
    	// the new one inserted at the same place, so for position 1 in a list of three only the
    	// middle item is replaced and the order is kept.
    	if(index != -1){
    		List<AlarmTimeEntity> list = entity2.getTimes();
    		if(list != null && !list.isEmpty()){
    			list.remove(position);
    		}
    		
    		list.add(position,type);
    		adapter.notifyDataSetChanged();
    	}
    }

    private void deleteDataByChoice(AlarmTimeEntity type,String typeId,int position){
    	Logger.logDebug(TAG, "----删除数据----");
    	int index = -1;AlarmEntity entity = null;
    	int size = alarms.size();
    	for(int i = 0; i < size; i++){
    		entity = alarms.get(i);
    		if(entity.getClock_type_id().trim().equals(typeId.trim())){
    			index = i;
    			break;
    		}
    	}
    	// After the list entry at position is removed, the row is deleted only when the time has
    	// an alarm id, and broadcasts are cancelled with the type found here.
    	if(index != -1){
    		List<AlarmTimeEntity> list = entity.getTimes();
    		if(list != null && !list.isEmpty()){
    			list.remove(position);
    		}
    		/**局部刷新**/
    		adapter.notifyDataSetChanged();
    		if(!TextUtils.isEmpty(type.getAlarmID())){
    			Logger.logVerbose(TAG,"====delete=== " + type.getAlarmID());
    			sqliteManager.deletaAlarmByAlarmId(type.getAlarmID());
    		}
    		
	    	try {
	    		deleteAlarmAction(entity,type);
			} catch (ParseException e) {
				e.printStackTrace();
			}
     	}
    	
    }
    
    /**
     * 拿到当前时间的分钟的时间戳
     * @return
     */
    private long getCurrentMillis(){
        // Current time with seconds and milliseconds zeroed, e.g. 07:30:45.123 becomes
        // 07:30:00.000, so it compares at whole-minute precision with alarm times parsed from
        // HH:mm.
        long result = 0;
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        result = c.getTimeInMillis();
        
        Logger.logVerbose(TAG,"---当前时间的时间戳=== " + result);
        Logger.logWarn(TAG,"Second == " + c.get(Calendar.SECOND));
        Logger.logWarn(TAG,"Second2 == " + c.get(Calendar.MILLISECOND));
        return result;
    }
    
    /**按星期设置闹钟，每周重复一次**/
    private void startAlamAction(AlarmEntity entity,AlarmTimeEntity type) throws ParseException{
        // A null time does nothing; a time with no time string, or with its flag other than 1,
        // schedules nothing.
        if(type == null){
            return;
        }
        Logger.logDebug(TAG,"----开启闹钟----");
        Logger.logVerbose(TAG, "---alarm switch === " + type.getOnOrOff());
        String hourString = type.getTime();
        
        if(!TextUtils.isEmpty(hourString) && type.getOnOrOff() == 1){
            Calendar cal = Calendar.getInstance();  
            long currentMillis = getCurrentMillis();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 is 0 for Sunday
            // through 6 for Saturday, the scale the stored week strings are compared on.
            int week = cal.get(Calendar.DAY_OF_WEEK) ;
            Logger.logVerbose(TAG,"----今天是星期几====" + (week - 1));   
            StringBuilder sb = new StringBuilder();
            // Today's date joined with the HH:mm time is parsed back with sdf to give today's fire
            // time; unpadded month and day numbers parse because numeric pattern fields accept
            // fewer digits.
            sb.append(year).append("-").append(month).append("-").append(day).append(" ").append(hourString);
            
            Logger.logVerbose(TAG,"===闹钟时间=== " + sb.toString());
            cal.setTime(sdf.parse(sb.toString()));  
            cal.add(Calendar.SECOND, 0);
            cal.add(Calendar.MILLISECOND, 0);
            
            // Each entry in weeks is parsed as an integer weekday and gets its own scheduled
            // broadcast.
            int len = type.getWeeks().size();
            Logger.logWarn(TAG, "--时间戳值为=== " + cal.getTimeInMillis());
            /**设置间隔是一周**/
            for(int i = 0; i < len; i++){
                int setOnWeek = Integer.parseInt(type.getWeeks().get(i));
                long millis = 0;
                // Later this week: add the day gap, e.g. today Wednesday (3) and target 5 give 2
                // days ahead, Friday.
                if(setOnWeek > week - 1){
                  //----在今日之后
                    int len2 = setOnWeek - (week - 1);
                    Logger.logVerbose(TAG, "---日历相差几天1=== " + len2);
                    // Day gaps here are at most 7, so len2*24*60*60*1000 stays within int range (7
                    // days is 604,800,000 ms) before being added to the long time.
                    millis = cal.getTimeInMillis() + (len2*24*60*60*1000);
                    Logger.logWarn(TAG, "--时间戳1=== " + millis);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String timestring1 = formatter.format(new Date(millis));
                    Logger.logWarn(TAG, "在今日之后的闹钟 == " + timestring1);
                    }else if(setOnWeek == week - 1){
                      //----在今日
                      if((cal.getTimeInMillis() - currentMillis) > 0){
                          millis = cal.getTimeInMillis();
                      }else{
                          int len2 = 7 - ((week - 1) - setOnWeek);
                          Logger.logVerbose(TAG, "---日历相差几天3=== " + len2);
                          millis = cal.getTimeInMillis() + (len2*24*60*60*1000);
                          Logger.logWarn(TAG, "--时间戳3=== " + millis);
                          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                          String timestring1 = formatter.format(new Date(millis));
                          Logger.logWarn(TAG, "在今日的闹钟 == " + timestring1);
                      }
                      
                  }else{
                  //-----小于今日
                    int len2 = 7 - ((week - 1) - setOnWeek);
                    Logger.logVerbose(TAG, "---日历相差几天2=== " + len2);
                    // Earlier in the week: wrap to next week, e.g. today Wednesday (3) and target
                    // Monday (1) give 7 - 2 = 5 days ahead.
                    millis = cal.getTimeInMillis() + (len2*24*60*60*1000);
                    Logger.logWarn(TAG, "--时间戳2=== " + millis);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String timestring1 = formatter.format(new Date(millis));
                    Logger.logWarn(TAG, "在今日之前的闹钟 == " + timestring1);
                }
                
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("Receiver_Intent_AlarmData", entity);
                intent.putExtra("Receiver_Intent_AlarmTimeData", type);
                // The fire time cast to int (its low 32 bits) is the request code, so each weekday
                // of a time gets its own PendingIntent, while equal fire times share one.
                PendingIntent contentIntent = PendingIntent.getBroadcast(this, (int)millis, intent, 0);
                // Registered with ALARM_REPEAT_TIME, 7*24*60*60*1000 = 604,800,000 ms, so each
                // weekday entry repeats once a week.
                alarmInstance.addAlarm("0", contentIntent, millis, ALARM_REPEAT_TIME);
            }
        }
    }
    
    private void deleteAlarmAction(AlarmEntity entity,AlarmTimeEntity type) throws ParseException{
        /**删除某个了闹钟**/
        
      Logger.logDebug(TAG,"----删除闹钟----");
        
        // Rebuilds PendingIntents the way startAlamAction does and cancels them; a cancel reaches
        // a scheduled broadcast only when the fire time computed here, and so the request code,
        // equals the one used when it was scheduled.
        String hourString = type.getTime();
        if(!TextUtils.isEmpty(hourString)){
            Calendar cal = Calendar.getInstance();  
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            int week = cal.get(Calendar.DAY_OF_WEEK) ;
            Logger.logVerbose(TAG,"----今天是星期几====" + (week - 1));
            
            
            StringBuilder sb = new StringBuilder();
            sb.append(year).append("-").append(month).append("-").append(day).append(" ").append(hourString);
            
            Logger.logVerbose(TAG,"===删除的闹钟时间=== " + sb.toString());
            cal.setTime(sdf.parse(sb.toString()));
            cal.add(Calendar.SECOND, 0);
            cal.add(Calendar.MILLISECOND, 0);
            
            
            int len = type.getWeeks().size();
            
            for(int i = 0;i < len; i++){
                
                int setUpWeek = Integer.parseInt(type.getWeeks().get(i));
                long millis = 0;
                // Target today or later: offset forward within this week, e.g. today Wednesday (3)
                // and target 5 give 2 days, and today's own weekday gives 0.
                if(setUpWeek >= week - 1){
                    //在今日之后
                    int len2 = setUpWeek - (week - 1);
                    
                    Logger.logVerbose(TAG, "---日历相差几天1=== " + len2);
                    
                    millis = cal.getTimeInMillis() + (len2*24*60*60*1000);
                }else{
                    //小于今日
                    int len2 = (week - 1) - setUpWeek;
                    
                    Logger.logVerbose(TAG, "---日历相差几天2=== " + len2);
                    
                    // Earlier target: offset backward within this week, e.g. today Wednesday (3)
                    // and target Monday (1) give 2 days before today.
                    millis = cal.getTimeInMillis() - (len2*24*60*60*1000);
                }
                
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("Receiver_Intent_AlarmData", entity);
                intent.putExtra("Receiver_Intent_AlarmTimeData", type);
                PendingIntent contentIntent = PendingIntent.getBroadcast(this, (int)millis, intent, 0);
                alarmInstance.cancleAlarmByPendingIntent(contentIntent);
            }
        }
    }
    
    private void changedAlarmAction(String typeId,int position){
        /**修改某个闹钟**/
        Logger.logDebug(TAG,"----修改闹钟----");
        // Cancels the broadcasts of the time currently at position in the matching type, before
        // onActivityResult replaces that entry; position must index that type's times.
        AlarmTimeEntity alarmTime = null;
        int index = -1;AlarmEntity alarmType = null;
        int sizeL = alarms.size();
        for(int i = 0; i < sizeL; i++){
        	if(alarms.get(i).getClock_type_id().trim().equals(typeId.trim())){
        		alarmType = alarms.get(i);
        		index = i;
        		break;
        	}
        }
        if(index != -1){
        	List<AlarmTimeEntity> list = alarms.get(index).getTimes();
        	if(list == null || list.isEmpty()){
        		return;
        	}
        	
        	alarmTime = list.get(position);
        	
        	if(alarmType == null || alarmTime == null){
        		return;
        	}
        	int size = list.size();
        	for(int i = 0; i < size; i++){
        		/**按照以前的设置删除闹钟**/
        		try {
					deleteAlarmAction(alarmType,alarmTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
        	}
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored for every request code.
        if(data == null){
            return;
        }
        if(requestCode == ALARM_ADD_REQUESTCODE){
            /**在服务器数据添加成功后做回调**/
            AlarmTimeEntity entity = (AlarmTimeEntity) data.getSerializableExtra("Intent_AlarmEntity_Result_Data");
            AlarmEntity entityType = (AlarmEntity) data.getSerializableExtra("Intent_Alarm_Result_Data");
            String typeId = data.getStringExtra("Intent_AlarmEntity_Result_Type");
            // The list and schedule are updated only when the time, its type and the type id all
            // came back.
            if(entity != null && entityType != null && !TextUtils.isEmpty(typeId)){
            	Logger.logVerbose(TAG,"====新加个闹钟成功====");
                /**需要刷新列表中的数据**/
                refreshDataByResult(entity, typeId);
                try {
                    startAlamAction(entityType,entity);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            
            /**后台改变类别的开关**/
            changeType("http://app.example/api/clock/openclocktype/", entityType.getClock_type_id());
            
            // The timeline is reloaded after every add result that carries data.
            if(fragment != null){
            	fragment.loadTimeline(null);
            }
            
        }else if(requestCode == ALARM_UPDATE_REQUESTCODE){
            /**在服务器数据更新成功后做回调**/
            AlarmTimeEntity entity = (AlarmTimeEntity) data.getSerializableExtra("Intent_AlarmEntity_Result_Data");
            AlarmEntity entityType = (AlarmEntity) data.getSerializableExtra("Intent_Alarm_Result_Data");
            String typeId = data.getStringExtra("Intent_AlarmEntity_Result_Type");
            // position defaults to -1 when the extra is absent.
            int position = data.getIntExtra("Intent_AlarmEntity_Result_position", -1);
            
            Logger.logWarn(TAG,"====更新个闹钟====");
            if(entity != null && entity != null && !TextUtils.isEmpty(typeId)){
                /**需要刷新列表中的数据**/
                changedAlarmAction(typeId, position);
                // Runs after changedAlarmAction because that call reads the old time still at
                // position to cancel it; the new time is swapped in here and scheduled next.
                updateDataByResult(entity, typeId, position);
                try {
                    startAlamAction(entityType,entity);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(fragment != null){
            	fragment.loadTimeline(null);
            }
        }else if(requestCode == ALARM_ADD_TYPE_REQUESTCODE){
            // A new type from AlarmNewActivity is appended, then the edit screen opens right away
            // to add its first time, which comes back under ALARM_ADD_REQUESTCODE.
            AlarmEntity entity = (AlarmEntity) data.getSerializableExtra("Intent_Type_Result_Data");
            if(entity != null){
               alarms.add(entity);
               adapter.notifyDataSetChanged();
               Logger.logDebug(TAG,"---新加了个类别成功---");
               Intent intent = new Intent(this, AlarmEditActivity.class);
               intent.putExtra("Intent_AlarmEntity_Data", entity);
               intent.putExtra("Intent_Type_Data", 3);
               startActivityForResult(intent, ALARM_ADD_REQUESTCODE);
            }
        }
        
    }
    /**
     * Message from the StringCallback of the latest doLongClick request, read by that request's
     * response listener.
     */
    private String successMsg;
    
	@Override
	public void onRefresh() {
		// Pull-to-refresh passes the list itself to loadTimeline, while every other reload in this
		// class passes null.
		if(fragment != null){
        	fragment.loadTimeline(mListView);
        }
	}
    
}
