/*
 * Collects a star rating, a text comment and photos for each goods item of one order, then posts
 * them together as a single JSON list. Photos arrive as PhotoEvent messages and are stored in the
 * static mImages map under the row in selectPosition, which the row's choose button sets before it
 * opens the picker dialog. The popup window shows a row's photos and deletes them from the same
 * map. On commit, each row with photos starts its own upload, rows without photos are counted at
 * once, and when toUpLoadNum reaches the number of goods, parseToJson builds the JSON and
 * commitComment posts it.
 */
package com.android.pba.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderCommentEntity;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.entity.event.PhotoEvent;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.PhotoPopupWindow;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderCommentActivity extends PBABaseActivity {
    public static final String Order_Id  = "order_id";
    public static final String Goods_List  = "goods_list";
    private RecyclerView mRecyclerView;
    private List<GoodsList> mGoods;
    private OrderCommentAdapter mCommentAdapter;
    /**
     * Keyed by adapter position, which is also the index into mGoods; each value maps a photo key
     * to its Photo in insertion order, so the popup lists photos in the order they were added. The
     * same instance is handed to the adapter, and being static it outlives the activity until
     * onDestroy clears it.
     */
    public static SparseArray<LinkedHashMap<String, Photo>> mImages = new SparseArray<>();   //某个位置对应的图片关系
    /**
     * The row that the next PhotoEvent is stored under and that popup deletions apply to.
     */
    public static int selectPosition = 0;   //当前位置
    private PhotoPopupWindow mShowPhotoPopupWindow;
    private PhotoSelectDialog photoSelectDialog;
    /**
     * Backs the popup window and is refilled from mImages each time a photo is tapped, so an index
     * passed to deletePhoto matches an entry here.
     */
    private List<Photo> photoList = new ArrayList<>(); //照片队列
    /**
     * Counts goods whose picture list is ready, either empty for no photos or uploaded;
     * parseToJson runs once it equals mGoods.size().
     */
    private int toUpLoadNum;
    /**
     * Goods id to the image lists from AppUtils.toImageLists, read by parseToJson for comment_pic.
     */
    private Map<String, List<List<String>>> picContentMap = new HashMap<>();
    private LoadDialog mLoadDialog;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        // initView must run first because setListener attaches listeners to the adapter and popup
        // window created there.
        initView();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        mCommentAdapter.setItemClickListener(new OrderCommentAdapter.OnItemClickListener() {
            @Override
            public void onChooseClick(int position) {
                AppUtils.hideSoftInput(OrderCommentActivity.this);
                // The dialog is built on first use and reused afterwards.
                if (photoSelectDialog == null) {
                    photoSelectDialog = new PhotoSelectDialog(OrderCommentActivity.this, "from_order_comment","yes");
                }
                // Set before the dialog opens so that a PhotoEvent received afterwards is stored
                // under this row.
                selectPosition = position;
                photoSelectDialog.show();
            }

            @Override
            public void onPhotoClick(int position, int selectPosition) {
                // Here position is the row and the parameter selectPosition is the tapped photo's
                // index passed to show, which is why the static field must be written with its
                // class name.
                if (mImages.indexOfKey(position) >= 0) {
                    OrderCommentActivity.selectPosition = position;
                    LinkedHashMap<String, Photo> photoMaps = mImages.get(position);
                    // Rebuilt in the map's insertion order so that popup indices line up with
                    // photoList.
                    photoList.clear();
                    if (photoMaps!=null) {
                        Iterator itr = photoMaps.values().iterator();
                        while(itr.hasNext()) {
                            photoList.add((Photo) itr.next());
                        }
                        mShowPhotoPopupWindow.setmQuestionPhotos(photoList);
                        mShowPhotoPopupWindow.notifyDataSetChanged();
                        mShowPhotoPopupWindow.show(selectPosition, findViewById(R.id.ll_main), 17, 0, 0);
                    }
                }
            }
        });

        mShowPhotoPopupWindow.setOnDeletePhoto(new PhotoPopupWindow.OnDeletePhotoListener() {
            @Override
            public void deletePhoto(int pos) {
                if (pos < photoList.size()){
                    Photo photo = photoList.get(pos);
                    LinkedHashMap<String, Photo> photoMap = OrderCommentActivity.mImages.get(OrderCommentActivity.selectPosition);
                    if (photoMap == null || photoMap.size() == 0) {
                        return;
                    }
                    photoMap.remove("file://"+photo.get_data());
                    // Removing from both the map and the list keeps them aligned for the next
                    // deletion.
                    photoList.remove(pos);
                    mShowPhotoPopupWindow.notifyDataSetChanged();

                    mCommentAdapter.notifyItemChanged(selectPosition);

                    // Closes the popup once its last photo is deleted.
                    if(photoList.size() == 0) {
                        mShowPhotoPopupWindow.dismiss();
                    }
                }
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideSoftInput(OrderCommentActivity.this);
                // Returning false leaves the touch to the RecyclerView, so scrolling still works
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Shows the loading dialog and starts one upload per row that has photos; rows without photos
     * are counted on the spot. For example, with three goods where only row 1 has photos, the loop
     * leaves toUpLoadNum at 2 and the upload callback raises it to 3, which equals the goods count
     * and triggers parseToJson.
     */
    private void commit() {
        if (mCommentAdapter != null) {
            if (mLoadDialog == null) {
                mLoadDialog = new LoadDialog(this);
                mLoadDialog.show();
                mLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the first back-key event is consumed, with a toast, while the
                        // dialog is up; repeated events return false.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            ToastUtils.showShortToast("评价还未上传完成，亲，再等等吧！");
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                mLoadDialog.show();
            }
            // Records whether any upload was started; if none, every row was counted in the loop
            // and the JSON can be built at once.
            boolean flag = false;
            int itemCount = mGoods.size();  // 商品个数
            for (int i=0; i<itemCount; i++) { // 遍历商品
              LinkedHashMap<String, Photo> photoMaps = mImages.get(i);  // 对应商品的图片
               if (photoMaps != null && !photoMaps.isEmpty()) {
                    upLoadImgs(mGoods.get(i).getGoods_id(), photoMaps);
                    flag = true;
                } else {
                   // Rows without photos get an empty list, so Gson writes comment_pic as an empty
                   // array instead of leaving it out.
                   toUpLoadNum++;
                   picContentMap.put(mGoods.get(i).getGoods_id(), new ArrayList<List<String>>());
                }
            }

            if(!flag){
                parseToJson();
            }
        }
    }

    //将图片上传到又拍云获取返回的地址上传
    private void upLoadImgs(final String goodsId, LinkedHashMap<String, Photo> photoMaps) {
        // Each goods item gets its own task; the callback receives the uploaded UpyunBean list, or
        // null when the upload failed.
        PhotoUploadTask tUploadTask = new PhotoUploadTask();
        tUploadTask.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> list, EditText et) {
                // A failed upload abandons the whole commit: the dialog closes and the shared
                // counters are reset so a new commit starts from zero.
                if (list == null) {
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast("提交出异常了哦,请稍后重试！");
                    picContentMap.clear();
                    toUpLoadNum = 0;
                }
                else{
                    List<List<String>> images = AppUtils.toImageLists(list);
                    if (images != null && !images.isEmpty()) {
                        picContentMap.put(goodsId, images);
                        // Only the callback that brings the count up to the number of goods builds
                        // and posts the JSON.
                        toUpLoadNum++;
                        if (toUpLoadNum == mGoods.size())
                            parseToJson();
                    } else {
                        // An upload that yields no image lists is handled the same way as a failed
                        // one.
                        ToastUtils.showShortToast("提交出异常了哦,请稍后重试！");
                        mLoadDialog.dismiss();
                        picContentMap.clear();
                        toUpLoadNum = 0;
                    }
                }
            }
        });
        // The photo map is passed as the only element of the argument array.
        tUploadTask.execute(new Map[]{photoMaps});
    }

    /**
     * Builds one OrderCommentEntity per goods item in mGoods order, taking rating and text from
     * the adapter by index and pictures from picContentMap by goods id.
     */
    private void parseToJson() {
        List<OrderCommentEntity> commentLists = new ArrayList<>();
        for (int i=0, size=mGoods.size(); i<size; i++) {
            OrderCommentEntity entity = new OrderCommentEntity();
            entity.setGoods_id(mGoods.get(i).getGoods_id());
            // A row with no stored rating is sent with level "5".
            entity.setComment_level(String.valueOf(mCommentAdapter.getRatings().get(i)==null?"5":mCommentAdapter.getRatings().get(i)));
            entity.setComment_content(mCommentAdapter.getComments().get(i)==null?"":mCommentAdapter.getComments().get(i));
            // Picture lists are looked up by goods id, so two rows with the same id share one
            // entry.
            entity.setComment_pic(picContentMap.get(mGoods.get(i).getGoods_id()));
            commentLists.add(entity);
        }

        // The TypeToken keeps the generic element type, so Gson serializes the list as
        // OrderCommentEntity objects.
        java.lang.reflect.Type type = new TypeToken<List<OrderCommentEntity>>() {}.getType();
        Gson gson = new Gson();
        String contentJson = gson.toJson(commentLists, type);
        Logger.logError("contentJson", "" + contentJson);
        commitComment(contentJson);
    }

    private void initView() {
        initToolbar("");
        // The goods list comes from a Serializable extra; if it is null, the adapter is created
        // but not attached.
        mGoods = (List<GoodsList>) getIntent().getSerializableExtra(Goods_List);
        mOrderId = getIntent().getStringExtra(Order_Id);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_order_comment);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL,
                ViewUtil.dpToPx(this, 10.0F), getResources().getColor(R.color.pba_color_high_light_gray)));
        mCommentAdapter = new OrderCommentAdapter(this, mGoods, mImages);
        if (mGoods != null) {
            mRecyclerView.setAdapter(mCommentAdapter);
        }

        // The popup shares the photoList instance that onPhotoClick refills.
        mShowPhotoPopupWindow = new PhotoPopupWindow(this, photoList);
        // 注册
        EventBus.getDefault().register(OrderCommentActivity.this);
    }

    private void commitComment(String contentJson) {
        // Without an order id or JSON nothing is sent, and the commit state is reset as if it had
        // failed.
        if (mOrderId == null || contentJson == null) {
            mLoadDialog.dismiss();
            picContentMap.clear();
            toUpLoadNum = 0;
            Logger.logError("postContent", "mOrderId:" + mOrderId + " content:" + contentJson);
            ToastUtils.showShortToast("出异常了哦,请稍后重试!");
            return;
        }
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("goods_order_id", mOrderId);
        requestMap.put("post_content", contentJson);

        String url = "http://app.shop.example/api/order/ordercommentsave/";
        VolleyManager.getInstance().post(url, requestMap, new ResponseListener<String> () {

            @Override
            public void onResponse(String response) {
                // A reply that arrives while the activity is finishing is ignored.
                if (isFinishing())
                    return;
                mLoadDialog.dismiss();
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    picContentMap.clear();
                    toUpLoadNum = 0;
                    return;
                }
                // Only a body that is exactly "true" counts as success; any other body resets the
                // state without a message.
                if ("true".equals(response)) {
                    ToastUtils.showShortToast("已经收到了哦，感谢您的评价！");
                    picContentMap.clear();
                    toUpLoadNum = 0;
                    // 返回
                    EventBus.getDefault().post(new OrderEvent(4));
                    finish();
                    // Analytics receive the goods names joined by commas, as built by
                    // getGoodsName.
                    ZhugeAnalytics.trackEventWithProps(R.string.zhuge_comment_order, "", getGoodsName());
                } else {
                    picContentMap.clear();
                    toUpLoadNum = 0;
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (isFinishing())
                    return;
                mLoadDialog.dismiss();
                picContentMap.clear();
                toUpLoadNum = 0;
                ToastUtils.showShortToast("" + error.getErrMsg());
            }
        }, "OrderCommentActivity_commitComment");
        // Registers the same tag string that was given to the request.
        addVolleyTag("OrderCommentActivity_commitComment");
    }

    /**
     * 读取商品标题
     */
    private String getGoodsName() {
        // Joins the names with commas and drops the trailing one, so "A" and "B" give "A,B,",
        // which becomes "A,B"; a null or empty list gives "".
        String str = "";
        if (mGoods != null && !mGoods.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (GoodsList goods : mGoods) {
                builder.append(goods.getGoods_name()+",");
            }
            str = builder.toString().substring(0, builder.length() - 1);
        }
        return str;
    }

    /**
     * 接收图片事件后更新适配器
     */
    public void onEventMainThread(PhotoEvent event) {
        if (event != null) {
            Logger.logDebug("dev_user", "---- onEventMainThread == "+event.toString());
            if (event.getPhoto()!=null) {
                LinkedHashMap<String, Photo> photoMaps = mImages.get(selectPosition);
                if (photoMaps == null) {
                    photoMaps = new LinkedHashMap<>();
                    mImages.put(selectPosition, photoMaps);
                }

                photoMaps.put(event.getKey(), event.getPhoto());
                mCommentAdapter.notifyItemChanged(selectPosition);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(OrderCommentActivity.this);
        // mImages and selectPosition are static, so they are reset here; otherwise the next
        // instance would start with this order's photos and row.
        mImages.clear();
        selectPosition = 0;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open photo popup and only leaves the screen when no popup is
        // showing.
        if (mShowPhotoPopupWindow != null && mShowPhotoPopupWindow.isShowing()) {
            mShowPhotoPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
