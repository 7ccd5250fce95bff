/*
 * Binds a RecyclerView of feed items (the 我的动态 list) from a caller-owned list of
 * DynomicListEntity. onCreateViewHolder inflates one layout for every row, and onBindViewHolder
 * hands off to bindItem. bindItem picks sections and visibilities from the entity's string type
 * code, loads images, reuses nested grid and comment adapters, and attaches click and long-click
 * handlers. Those handlers either start other activities or call doFollow, doDelete or
 * disableMember, which send requests through VolleyManager while a loading dialog is shown.
 * Success callbacks write back into the same list and refresh, using row positions captured at
 * bind time to reach the right entry.
 */
package com.android.pba.module.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DynamicInfoActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.PreViewV2Activity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.DynamicCommentAdapter;
import com.android.pba.adapter.DynamicImageAdapter;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.CopyDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.cutmerchant.CutActivity;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.taskcenter.TaskCenterActivity;
import com.android.pba.module.trycenter.TryCenterActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BriefPopup;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态:列表adapter
 */
public class MineDynamicAdapter extends RecyclerView.Adapter<MineDynamicAdapter.DynamicViewHolder> {

    /**
     * Confirmation dialog for the most recent delete tap. Each tap replaces it, and
     * DeleteClickListener dismisses whichever one is current before deleting.
     */
    private TipDialog tipDialog;
    /**
     * When true, setGridColumns gives the image grid a width derived from the screen width; when
     * false, the grid wraps its content.
     */
    private boolean useFixedGridWidth = false;
    /**
     * Controls the follow button. False hides it on every row; true shows it, styled by the
     * entity's follow flag.
     */
    private boolean followEnabled;

    /**
     * Shared progress dialog, shown during follow and delete requests and dismissed in both their
     * success and error callbacks.
     */
    private LoadDialog loadDialog;
    /**
     * Local database used to turn each row's city id into the address text.
     */
    private SQLiteManager dbManager;
    /**
     * The caller's list, held by reference. Delete removes from it and follow sets its follow
     * flag, so the caller sees both changes.
     */
    private List<DynomicListEntity> dynamicList;
    /**
     * Overwritten on each bind with the bound row's comments, so it only ever holds the last bound
     * row's list.
     */
    private List<DynamicCommentEntity> commentList;
    private Context context;
    private Activity activity;
    /**
     * Handed to each nested comment adapter during binding and called when a comment count is
     * tapped. Rows bound before it is set pick it up on their next bind.
     */
    private PageLoadListener commentListener;
    /**
     * Current user from the application object map. It can be null at construction, and bindItem
     * looks it up again in that case.
     */
    private Mine mine;

    @Override
    public void onBindViewHolder(DynamicViewHolder dynamicViewHolder, int i) {
        bindItem(dynamicViewHolder,i);

    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    /**
     * The context must be an Activity, because it is cast to one for dialogs and dp conversion;
     * any other context throws ClassCastException here.
     */
    public MineDynamicAdapter(Context context, List<DynomicListEntity> dynamicList) {
        this.context = context;
        this.dynamicList = dynamicList;
        activity = (Activity) context;
        // The database and the loading dialog are created once here and shared by every row and
        // request.
        dbManager = new SQLiteManager(context);
        loadDialog = new LoadDialog(context);
        this.mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
    }

    /**
     * The listener is copied into comment adapters only while rows bind, so it takes effect on
     * rows bound after this call.
     */
    public void setCommentListener(PageLoadListener listener){
        this.commentListener = listener;
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    public DynamicViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View placeHolderView = LayoutInflater.from(context).inflate(R.layout.adapter_dynomic_item,null);
        DynamicViewHolder dynamicHolder = new DynamicViewHolder(placeHolderView);
        dynamicHolder.setIsRecyclable(true);
        return dynamicHolder;
    }

    public void bindItem(final DynamicViewHolder holder, final int position) {

        // The entity and position are captured by the listeners created below, so each click acts
        // on the row as it was when last bound.
        final DynomicListEntity entity = dynamicList.get(position);

        //白金会员勋章
        if(entity.getIs_platinum().equals("1")) { // 白金
            holder.platinumBadge.setVisibility(View.VISIBLE);
        }else{
            holder.platinumBadge.setVisibility(View.GONE);
        }
        //明星达人勋章 & 荣誉管理员勋章
        ViewUtil.setVisibleFlag(holder.beautyBadge, entity.getIs_beauty());
        ViewUtil.setVisibleFlag(holder.adminBadge,entity.getIs_honour_admin());

        // One listener serves both the praise and comment-count views; it tells them apart by view
        // id.
        CommentClickListener clickListener = new CommentClickListener(entity, position);
        holder.praiseText.setOnClickListener(clickListener);
        holder.commentCountText.setOnClickListener(clickListener);



        // 荣誉管理员删除按钮
        if (AppConfig.retryCount == 1
                || (mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())
                && mine.getIs_honour_admin().equals("1"))) {
            // Shown when AppConfig.retryCount equals 1 or the current user's honour-admin flag is
            // "1". The second setOnClickListener replaces the first, so a tap opens a confirmation
            // dialog and only its sure button runs the admin deletion.
            holder.managerDeleteButton.setVisibility(View.VISIBLE);
            holder.managerDeleteButton.setOnClickListener(new DeleteClickListener(entity.getDynamic_id(),
                    position,
                    "http://service.example/api/dynamic/deleteadmin/"));
            holder.managerDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog = new TipDialog(context);
                    tipDialog.setTip(context.getResources().getString(R.string.system_notifi));
                    tipDialog.setSureListener(new DeleteClickListener(entity.getDynamic_id(),
                            position,
                            "http://service.example/api/dynamic/deleteadmin/"));
                    tipDialog.show();
                }
            });
        } else {
            // The field may have been null at construction. Look it up again so a user stored
            // later is picked up, and keep it in the field for later binds.
            if (mine == null) mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
            if (mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())&&mine.getIs_honour_admin().equals("1")) {
                holder.managerDeleteButton.setVisibility(View.VISIBLE);
                holder.managerDeleteButton.setOnClickListener(new DeleteClickListener(entity.getDynamic_id(),position,"http://service.example/api/dynamic/deleteadmin/"));
                holder.managerDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog = new TipDialog(context);
                        tipDialog.setTip(context.getResources().getString(R.string.system_notifi));
                        tipDialog.setSureListener(new DeleteClickListener(entity.getDynamic_id(),position,"http://service.example/api/dynamic/deleteadmin/"));
                        tipDialog.show();
                    }
                });
            } else {
                // Hides the admin button on recycled holders that showed it for a previous row.
                holder.managerDeleteButton.setVisibility(View.GONE);
            }
        }

        //自己的动态才显示
        Mine mine = (Mine) (UIApplication.getInstance().getObjMap().get("mine"));
        // The local mine declared just above shadows the field for the rest of this method,
        // including the long-click check at the end. member_id must be non-null because equals is
        // called on it.
        final String member_id = entity.getMember_id();
        final String dynamic_id = entity.getDynamic_id();
        if (mine != null && member_id.equals(mine.getMember_id())) {
            // For the user's own posts, the admin button's listener is replaced with the same
            // confirmation flow. The delete button gets its own confirmation that calls the
            // ordinary delete URL instead of the admin one.
            holder.deleteButton.setVisibility(View.VISIBLE);

            holder.managerDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog = new TipDialog(context);
                    tipDialog.setTip(context.getResources().getString(R.string.system_notifi));
                    tipDialog.setSureListener(new DeleteClickListener(entity.getDynamic_id(),
                            position,
                            "http://service.example/api/dynamic/deleteadmin/"));
                    tipDialog.show();
                }
            });
            //删除自己的动态
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog = new TipDialog(context);
                    tipDialog.setTip("您确定要删除吗？");
                    tipDialog.setSureListener(new DeleteClickListener(dynamic_id, position, "http://service.example/api/dynamic/delete/"));
                    tipDialog.show();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the layout, whereas GONE would remove it.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        if (entity != null) {

            holder.userName.setText(entity.getMember_nickname());
            // Adds a level icon to the name view, chosen from the rank string.
            LevelBadgeUtils.setLevelIconFromString(context, holder.userName, entity.getMember_rank());
            holder.userAction.setText(entity.getDynamic_title());
            holder.timeText.setText(TimeFormatUtil.formatRelativeTime(entity.getAdd_time()));
            holder.contentText.setText(entity.getDynamic_content());
            holder.ageText.setText(entity.getAge_period());
            // 地址名称
            holder.addressText.setText(dbManager.getAddressNameById(entity.getCity_id()));

            // Type codes 1 and 6 with at least one picture use the multi-image grid; every other
            // case hides both the grid and the big image here. The type 4 and 5 block below may
            // show the big image again, so the order of these two blocks matters.
            if ((entity.getType().equals("1") || entity.getType().equals("6"))
                    && entity.getDynamic_pics() != null && !entity.getDynamic_pics().isEmpty() && entity.getDynamic_pics().size() > 0) {
                holder.bigImage.setVisibility(View.GONE);
                // Only a screen of exactly 1080x1800 gets 7 dp spacing; every other size gets 5
                // dp.
                if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080){
                    holder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context,7));
                }else{
                    holder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 5));
                }
                holder.imageGrid.setVisibility(View.VISIBLE);
                // Column count follows picture count. For example, 2 pictures give 2 columns,
                // while 5 pictures give 3 columns in two rows.
                setGridColumns(holder.imageGrid, entity.getDynamic_pics().size());

                // The grid's adapter is created once per holder and refilled on later binds, so a
                // recycled holder does not build a new adapter each time.
                if(holder.imageGrid.getAdapter() == null){
                    DynamicImageAdapter imageAdapter = new DynamicImageAdapter(context, entity.getDynamic_pics(), entity);
                    holder.imageGrid.setAdapter(imageAdapter);
                }else{
                    DynamicImageAdapter adapter = (DynamicImageAdapter)holder.imageGrid.getAdapter();
                    adapter.updateData(entity.getDynamic_pics(), entity);
                    adapter.notifyDataSetChanged();
                }
                setListMargin(holder.commentListView, holder.commentCountText, 10);
            } else {
                // Type 1 without pictures keeps the 10 dp list margin. Other types get 0 dp on
                // both the comment list and the comment-count text.
                if(entity.getType().equals("1")){
                    setListMargin(holder.commentListView, holder.commentCountText, 10);
                }else{
                    setListWithTextMargin(holder.commentListView, holder.commentCountText, 0);
                }

                holder.bigImage.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            }

            // Type 4 with exactly one picture shows it at half the screen width. Each picture
            // entry is a list of strings: index 0 is the URL, 2 the width and 3 the height.
            if (entity.getType().equals("4")
                    && entity.getDynamic_pics() != null && !entity.getDynamic_pics().isEmpty()
                    && entity.getDynamic_pics().size()==1) {
                holder.bigImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(entity.getDynamic_pics().get(0).get(0))) {
                    // Width and height are parsed from strings. Non-numeric text throws
                    // NumberFormatException, and a width of 0 throws ArithmeticException in the
                    // division below.
                    int W = Integer.valueOf(entity.getDynamic_pics().get(0).get(2));
                    int H = Integer.valueOf(entity.getDynamic_pics().get(0).get(3));
                    //原始图片的高度
                    LinearLayout.LayoutParams layoutParams_eImg = (LinearLayout.LayoutParams) holder.bigImage.getLayoutParams();
                    //通过比例关系获取到最终高度
                    int p_h = H * ((UIApplication.ScreenWidth/2)-ViewUtil.dpToPx(context,20)) / W;
                    // The height keeps the picture's aspect ratio against half the screen width
                    // minus 20 dp, while the view width is the full half screen. Example: a 1080
                    // px screen at 3x density gives 540 - 60 = 480, so an 800x600 picture becomes
                    // 600*480/800 = 360 px high and 540 px wide. Multiplying before dividing keeps
                    // integer precision.
                    layoutParams_eImg.height = p_h;
                    layoutParams_eImg.width = UIApplication.ScreenWidth/2;
                    holder.bigImage.setLayoutParams(layoutParams_eImg);
                    String imgStr = entity.getDynamic_pics().get(0).get(0)+"!appsharelist";
                    ImageLoader.getInstance().displayImage(context,imgStr,holder.bigImage);
                    setListMargin(holder.commentListView, holder.commentCountText, 10);
                }else{
                    // An empty URL shows a gray placeholder and drops the list margin to 0 dp.
                    holder.bigImage.setImageResource(R.color.pba_color_bg_gray);
                    setListMargin(holder.commentListView, holder.commentCountText, 0);
                }

            }else if (entity.getType().equals("5")
                    && entity.getDynamic_pics() != null && !entity.getDynamic_pics().isEmpty()
                    && entity.getDynamic_pics().size()==1) {
                // Type 5 with one picture gets a full-width image and a fixed comment label;
                // unlike type 4, the stored width and height are not read.
                holder.bigImage.setVisibility(View.VISIBLE);
                ViewUtil.setFullWidthImage(holder.bigImage);
                holder.commentCountText.setText(" 评论  ");
                if (!TextUtils.isEmpty(entity.getDynamic_pics().get(0).get(0))) {
                    String imgStr = entity.getDynamic_pics().get(0).get(0);
                    ImageLoader.getInstance().displayImage(context, imgStr, holder.bigImage);

                } else {
                    holder.bigImage.setImageResource(R.color.pba_color_bg_gray);

                }
            } else {
                // Resets the big image for all other rows, since holders are recycled.
                holder.bigImage.setVisibility(View.GONE);
            }

            // These type codes render as a shared item: the content moves into the share block and
            // the plain content text is hidden. Only types 2 and 7 show a thumbnail, taken from
            // the first picture's URL or a default icon when the list is empty.
            if(entity.getType().equals("2")
               || entity.getType().equals("7")
               || entity.getType().equals("8")
               || entity.getType().equals("9")
               || entity.getType().equals("10")
               || entity.getType().equals("12")
               || entity.getType().equals("13")
               || entity.getType().equals("14")
               || entity.getType().equals("15")
               || entity.getType().equals("18")
               || entity.getType().equals("19")
               || entity.getType().equals("20")
               || entity.getType().equals("21")
               || entity.getType().equals("22")
               || entity.getType().equals("23")
               || entity.getType().equals("24")){
                setListMargin(holder.commentListView, holder.commentCountText, 10);
                holder.shareUserAction.setVisibility(View.VISIBLE);
                holder.officialUserAction.setVisibility(View.GONE);
                holder.shareUserActionText.setText(entity.getDynamic_content());
                holder.contentText.setVisibility(View.GONE);
                if(entity.getType().equals("2")
                   || entity.getType().equals("7")){//图片
                    holder.shareImage.setVisibility(View.VISIBLE);
                    if (entity.getDynamic_pics() != null
                        && !entity.getDynamic_pics().isEmpty()
                        && entity.getDynamic_pics().size() > 0) {

                        ImageLoader.getInstance().displayImage(context,entity.getDynamic_pics().get(0).get(0),holder.shareImage);
                    } else {
                        holder.shareImage.setImageResource(R.drawable.dynamic_default_icon);
                    }
                }else{
                    holder.shareImage.setVisibility(View.GONE);
                }
            }else{
                // Other types restore the plain content text that the share branch hides.
                holder.shareUserAction.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
            }


            // 官方活动
            if(entity.getType().equals("11")){
                // Type 11 swaps in the official block and badge. It hides the share block, content
                // text, time, comment count and comment list, and drops the bottom divider; the
                // else branch restores these for recycled holders.
                holder.bottomDivider.setVisibility(View.GONE);
                holder.officialUserAction.setVisibility(View.VISIBLE);
                holder.shareUserAction.setVisibility(View.GONE);
                holder.officialUserActionText.setText(entity.getDynamic_content());
                holder.contentText.setVisibility(View.GONE);
                holder.officialBadge.setVisibility(View.VISIBLE);
                holder.officialImage.setVisibility(View.VISIBLE);

                if (entity.getDynamic_pics() != null
                    && !entity.getDynamic_pics().isEmpty()
                    && entity.getDynamic_pics().size() > 0) {
                    // Scales the first picture to the screen width minus 80 dp, keeping its aspect
                    // ratio. Example: 1080 px at 3x density gives 1080 - 240 = 840 px wide, so a
                    // 1000x500 picture becomes 500*840/1000 = 420 px high. The same parsing rules
                    // as for type 4 apply.
                    int W = Integer.valueOf(entity.getDynamic_pics().get(0).get(2));
                    int H = Integer.valueOf(entity.getDynamic_pics().get(0).get(3));
                    int width = UIApplication.ScreenWidth - ViewUtil.dpToPx(activity,80);
                    LinearLayout.LayoutParams layoutParams_eImg = (LinearLayout.LayoutParams) holder.officialImage.getLayoutParams();
                    int p_h = H * (width) / W;
                    layoutParams_eImg.height = p_h;
                    layoutParams_eImg.width = width;
                    holder.officialImage.setLayoutParams(layoutParams_eImg);
                    ImageLoader.getInstance().displayImage(context, entity.getDynamic_pics().get(0).get(0), holder.officialImage);
                    holder.officialImage.setVisibility(View.VISIBLE);
                } else {
                    holder.officialImage.setVisibility(View.GONE);
                }
                holder.commentCountText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.commentListView.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.commentListView.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.officialBadge.setVisibility(View.GONE);
                holder.officialUserAction.setVisibility(View.GONE);
                holder.commentCountText.setVisibility(View.VISIBLE);
            }

            //头像
            if (!TextUtils.isEmpty(entity.getAvatar())) {
                // A suffix is appended to the avatar URL; an empty avatar falls back to a default
                // round face.
                ImageLoader.getInstance().displayCircleImage(context, entity.getAvatar() + "!appavatar", holder.userHeader);
            } else {
                holder.userHeader.setImageResource(R.drawable.no_face_circle);
            }
            holder.userHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's home page, keyed by their member id.
                    Navigator.startActivityWithExtras(context, UserHomePageActivity.class,"memberId",entity.getMember_id());
                }
            });

            // Stored in the shared field, then passed to this row's comment adapter.
            commentList = entity.getComment_list();
            // Type 11 is excluded again so this branch does not re-show a list that the official
            // branch hid.
            if (commentList != null && commentList.size() > 0 && !entity.getType().equals("11")) {
                holder.commentListView.setVisibility(View.VISIBLE);

                // As with the image grid, the comment adapter is created once per holder. Later
                // binds update its data, parent position and listener.
                if (holder.commentListView.getAdapter() == null) {
                    DynamicCommentAdapter adapter = new DynamicCommentAdapter(context,commentList,entity);
                    adapter.setFatherPosition(position);
                    holder.commentListView.setAdapter(adapter);
                    adapter.setCommentListener(commentListener);
                }else{
                    DynamicCommentAdapter adapter = (DynamicCommentAdapter) holder.commentListView.getAdapter();
                    adapter.setFatherPosition(position);
                    adapter.updateData(commentList, entity);
                    adapter.notifyDataSetChanged();
                    adapter.setCommentListener(commentListener);
                }
            } else {
                holder.commentListView.setVisibility(View.GONE);
            }

        }

        // 点击动态详情
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // link_type is parsed as an integer, so a non-numeric value throws
                // NumberFormatException on tap. Codes with no matching case leave intent null, and
                // the tap does nothing.
                switch (Integer.valueOf(entity.getLink_type())) {
                    case 1:// 动态
                        intent = new Intent(context, DynamicInfoActivity.class);
                        intent.putExtra("dynamic_id", entity.getDynamic_id());
                        break;
                    case 2:
                        intent = new Intent(context, ShareInfoActivity.class);
                        intent.putExtra("share_id", entity.getLink());
                        break;
                    case 4:// 彩妆
                        // Link type 4 opens the makeup list for type 11 rows, and otherwise the
                        // makeup detail keyed by source id.
                        if (entity.getType().equals("11")) {   // 官方活动
                            intent = new Intent(context, MakeupActivity.class);
                        } else {
                            intent = new Intent(context, MakeupDetailActivity.class);
                            intent.putExtra("makeup_id", entity.getSource_id());
                        }
                        break;
                    case 5:// 试用中心
                        Logger.logWarn("tester","minedynamic ");
                        intent = new Intent(context, TryCenterActivity.class);
                        break;
                    case 6:// 商品
                        intent = new Intent(context, ProductInfoActivity.class);
                        intent.putExtra("goods_id", entity.getLink());
                        break;
                    case 9://免单推荐
                        intent = new Intent(context, RecommentActivity.class);
                        break;
                    case 10://摇一摇
                        intent = new Intent(context, ShakeActivity.class);
                        break;
                    case 12://砍价
                        intent = new Intent(context, CutActivity.class);
                        break;
                    case 13://分享红包
                        intent = new Intent(context, SplitRedEnvelopeActivity.class);
                        break;
                    case 14://白金会员
                        intent = new Intent(context, PlatinumActivity.class);
                        break;
                    case 21://任务
                        intent = new Intent(context, TaskCenterActivity.class);
                        break;
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
        //动态图片大图显示
        holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //晒照片到产品
                if (entity.getType().equals("6")&&entity.getLink_type().equals("6")) {
                    // Here position is the tapped grid cell, not the row. Type 6 with link type 6
                    // opens the product whose id is at index 1 of that picture's entry.
                    Intent intent = new Intent(context, ProductInfoActivity.class);
                    intent.putExtra("goods_id", entity.getDynamic_pics().get(position).get(1));
                    context.startActivity(intent);

                } else if (entity.getType().equals("1")) {
                    // Type 1 rows open the post detail instead of a photo viewer.
                    Intent intent = new Intent(context, DynamicInfoActivity.class);
                    intent.putExtra("dynamic_id", entity.getDynamic_id());
                    context.startActivity(intent);
                } else {
                    // All other rows open the network photo previewer at the tapped index, passing
                    // every picture as a Photo with its URL, width and height.
                    Intent intent = new Intent(context, PreViewV2Activity.class);
                    intent.putExtra("type", PreViewV2Activity.TYPE_NET);
                    intent.putExtra("index", position);
                    ArrayList<Photo> pList = new ArrayList<>();
                    List<List<String>> dicList =  entity.getDynamic_pics();
                    for (List<String> list : dicList) {
                        String pathStr = list.get(0);
                        Photo photo = new Photo();
                        photo.set_data(pathStr);
                        photo.setPhotoWidth(list.get(2));
                        photo.setPhotoHeight(list.get(3));
                        pList.add(photo);
                    }
                    intent.putExtra("serial", new ListPhotoSerialEntity(pList));
                    context.startActivity(intent);
                }
            }
        });

        // 关注
        if(followEnabled){
            // A follow flag of 1 shows the followed style and attaches no listener. Any other
            // value shows the follow style and attaches FollowClickListener.
            if (entity.getIs_follow() == 1) {
                holder.focusButton.setText("已关注");
                holder.focusButton.setBackgroundResource(R.drawable.dynamic_focued_btn);
                holder.focusButton.setTextColor(context.getResources().getColor(R.color.new_share_type));
            } else {
                holder.focusButton.setText("关注");
                holder.focusButton.setBackgroundResource(R.drawable.upload_bg);
                holder.focusButton.setTextColor(context.getResources().getColor(R.color.pba_color_red));
                holder.focusButton.setOnClickListener(new FollowClickListener(position, entity, holder.focusButton));
            }
            holder.focusButton.setVisibility(View.VISIBLE);
        }else{
            holder.focusButton.setVisibility(View.GONE);
        }


        // Long-pressing the content opens a copy dialog with the view's current text.
        final EmojiconTextView contentView = holder.contentText;
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new CopyDialog(context, contentView.getText().toString()).show();
                return false;
            }
        });

        // 长按禁用用户
        if (AppConfig.retryCount == 1) {
            // The disable-user long press on the whole row uses the same conditions as the admin
            // delete button, checked against the local mine lookup.
            holder.mainLayout.setOnLongClickListener(new ForbidLongClickListener(entity));
        } else if (mine != null && "1".equals(mine.getIs_honour_admin())) {
            holder.mainLayout.setOnLongClickListener(new ForbidLongClickListener(entity));
        }

    }

    @Override
    public int getItemCount() {
        // Row count is the live size of the caller's list, so a removal in doDelete shrinks it at
        // once.
        return dynamicList.size();
    }

    // 禁用用户
    class ForbidLongClickListener implements View.OnLongClickListener{
        /**
         * Stored as Object and cast back to DynomicListEntity when the disable item is tapped.
         */
        Object entity;

        public ForbidLongClickListener(Object entity) {
            this.entity = entity;
        }

        @Override
        public boolean onLongClick(View v) {
            // Builds a popup with the default delete entry hidden, plus one added "禁用" row that
            // disables the poster and closes the popup.
            final BriefPopup popup = new BriefPopup(context);
            popup.getContentView().findViewById(R.id.txt_delte).setVisibility(View.GONE);
            LinearLayout contentView = popup.getOperateLayout();
            View itemView = LayoutInflater.from(context).inflate(R.layout.mode_item_popup_operate, null);
            ((TextView) itemView.findViewById(R.id.txt_info)).setText("禁用");
            contentView.addView(itemView);
            popup.getContentView().invalidate();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableMember(((DynomicListEntity) entity).getMember_id());
                    popup.dismiss();
                }
            });
            popup.show(v);
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Releases the database opened in the constructor. Address lookups in bindItem need it open,
     * so call this only once rows are no longer bound.
     */
    public void closeDatabase() {
        if (dbManager != null) {
            dbManager.close();
        }
    }

    //listView设置margin
    private void setListWithTextMargin(UnScrollListView listView, TextView textView, int itemMargin) {
        // Converts the dp margin to pixels (10 dp is 30 px at 3x density) and applies it as the
        // right margin of the comment list, then of the text view through setTextMargin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.rightMargin = ViewUtil.dpToPx(activity, itemMargin);
        listView.setLayoutParams(layoutParams);
        setTextMargin(textView, itemMargin);
    }

    /**
     * Sets the right margin on the comment list only; the text view's margin is left as it is.
     */
    private void setListMargin(UnScrollListView listView, TextView textView, int itemMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.rightMargin = ViewUtil.dpToPx(activity, itemMargin);
        listView.setLayoutParams(layoutParams);
    }

    private void setTextMargin(TextView textView, int itemMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.rightMargin = ViewUtil.dpToPx(activity, itemMargin);
        textView.setLayoutParams(layoutParams);
    }

    private void setGridColumns(GridView gridView, int size) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        if (size == 1) {
            gridView.setNumColumns(1);
        } else if (size == 2) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }
        // The fixed width is the screen width less 100 dp above 240 dpi, or less 75 dp otherwise.
        // For example, 1080 px at 480 dpi (3x) gives 1080 - 300 = 780 px.
        if (useFixedGridWidth) {
            layoutParams.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(context, UIApplication.densityDpi > 240 ? 100 : 75);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Follows the row's poster. Success needs the exact body "1"; it restyles the button and sets
     * the list entry's follow flag, so a rebind shows the followed state. Any other body shows a
     * failure toast.
     */
    private void doFollow(final int position, final DynomicListEntity entity, final Button button) {
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("follow_member_id", entity.getMember_id());
        VolleyManager.getInstance().getSigned("http://service.example/api/member/follow/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                loadDialog.dismiss();
                if (!VolleyManager.getInstance().isEmptyResponse(response) && response.equals("1")) {
                    button.setText("已关注");
                    button.setBackgroundResource(R.drawable.dynamic_focued_btn);
                    button.setTextColor(context.getResources().getColor(R.color.new_share_type));
                    dynamicList.get(position).setIs_follow(1);
                } else {
                    ToastUtils.showShortToast("获取资料为空，关注失败");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                // Error number 100404 is handled as already followed and applies the same
                // restyling. A toast with the error message, or a network fallback text, is shown
                // on every error.
                if(!TextUtils.isEmpty(error.getErrNo()) && error.getErrNo().equals("100404")){ //已关注
                    button.setText("已关注");
                    button.setBackgroundResource(R.drawable.dynamic_focued_btn);
                    button.setTextColor(context.getResources().getColor(R.color.new_share_type));
                    dynamicList.get(position).setIs_follow(1);
                }
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
            }
        }, "MineDynamicAdapter_doFollow");

        // Registers the request's tag string with the hosting activity when that activity is a
        // PBABaseActivity.
        if (context instanceof PBABaseActivity) {
            ((PBABaseActivity) context).addVolleyTag("MineDynamicAdapter_doFollow");
        }
    }

    /**
     * Deletes through the given URL, own or admin. Any success response removes the row at the
     * position captured at bind time. It then refreshes the whole list, and the rebind gives the
     * remaining rows positions that match the shortened list.
     */
    private void doDelete(String dynamic_id, final int position, String url) {
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("dynamic_id", dynamic_id);
        VolleyManager.getInstance().getWithParams(
                url, params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String t) {
                        loadDialog.dismiss();
                        dynamicList.remove(position);
                        notifyDataSetChanged();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        loadDialog.dismiss();
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                }, "MineDynamicAdapter_deleteDy");

        if (context instanceof PBABaseActivity) {
            ((PBABaseActivity) context).addVolleyTag("MineDynamicAdapter_deleteDy");
        }

    }

    //禁用用户
    private void disableMember(String sourceMemberId) {
        // Uses its own LoadDialog rather than the shared one. The success body is not read. The
        // error toast uses getMessage, and concatenating with an empty string turns a null message
        // into the text "null".
        final LoadDialog loadDialog = new LoadDialog(activity);
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", sourceMemberId);
        VolleyManager.getInstance().getSigned("http://service.example/api/member/forbidmember/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                loadDialog.dismiss();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadDialog.dismiss();
                ToastUtils.showShortToast(error.getMessage() + "");
            }
        }, "MineDynamicAdapter_disableUser");
        if (context instanceof PBABaseActivity) {
            ((PBABaseActivity) context).addVolleyTag("MineDynamicAdapter_disableUser");
        }
    }

    /**
     * Holds the id, bind-time position and URL for one deletion, and serves as the confirmation
     * dialog's sure listener.
     */
    class DeleteClickListener implements View.OnClickListener {

        private String url;
        private int position;
        private String dynamicId;

        public DeleteClickListener(String dynamic_id, int position, String url) {
            this.dynamicId = dynamic_id;
            this.position = position;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // Closes the current confirmation dialog before the request shows the loading dialog.
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            doDelete(dynamicId, position, url);

        }
    }

    /**
     * Carries the row's position, entity and button, so the request callbacks can restyle that
     * button and update that list entry.
     */
    class FollowClickListener implements View.OnClickListener {
        private int position;
        private DynomicListEntity entity;
        private Button button;

        public FollowClickListener(int position, DynomicListEntity entity, Button button) {
            this.position = position;
            this.entity = entity;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            if (entity != null) {
                doFollow(position, entity, button);
            }
        }

    }

    /**
     * Looks up every child view once per inflated row, so bindItem can set them without repeated
     * findViewById calls.
     */
    static class DynamicViewHolder extends  RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        ImageView userHeader;
        TextView userName;
        TextView userAction;
        TextView timeText;
        TextView ageText;
        TextView addressText;
        EmojiconTextView contentText;
        TextView praiseText;
        TextView commentCountText;
        UnScrollGridView imageGrid;
        UnScrollListView commentListView;//评论列表
        ImageView bigImage;

        LinearLayout shareUserAction;
        EmojiconTextView shareUserActionText;
        ImageView shareImage;

        LinearLayout officialUserAction;
        ImageView officialImage;
        EmojiconTextView officialUserActionText;
        ImageView officialBadge;

        Button focusButton;//关注
        TextView deleteButton;// 删除
        View bottomDivider;
        TextView managerDeleteButton;//管理员删除
        ImageView platinumBadge;//白金会员
        ImageView beautyBadge;
        ImageView adminBadge;



        public DynamicViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.ll_dynomic_main);
            userHeader = (ImageView) view.findViewById(R.id.user_header);
            userName = (TextView) view.findViewById(R.id.user_name);
            userAction = (TextView) view.findViewById(R.id.user_action);
            timeText = (TextView) view.findViewById(R.id.dynomic_time);
            ageText = (TextView) view.findViewById(R.id.user_age);
            addressText = (TextView) view.findViewById(R.id.user_address);
            contentText = (EmojiconTextView) view.findViewById(R.id.dynomic_content);
            praiseText = (TextView) view.findViewById(R.id.dynomic_praise);
            commentCountText = (TextView) view.findViewById(R.id.dynomic_comments);
            imageGrid = (UnScrollGridView) view.findViewById(R.id.image_layout_);
            commentListView = (UnScrollListView) view.findViewById(R.id.dynamic_comment_list);
            bigImage = (ImageView)view.findViewById(R.id.big_image);
            shareUserAction = (LinearLayout)view.findViewById(R.id.share_user_action);
            shareUserActionText = (EmojiconTextView)view.findViewById(R.id.share_user_action_tv);
            shareImage = (ImageView) view.findViewById(R.id.share_image);

            officialUserAction = (LinearLayout)view.findViewById(R.id.offcial_user_action);
            officialImage = (ImageView) view.findViewById(R.id.offcial_image);
            officialUserActionText = (EmojiconTextView) view.findViewById(R.id.offcial_user_action_tv);
            officialBadge = (ImageView)view.findViewById(R.id.is_offico_iamge);

            focusButton = (Button) view.findViewById(R.id.dynamic_focus_btn);
            deleteButton = (TextView) view.findViewById(R.id.delete_dynamic);
            bottomDivider = view.findViewById(R.id.bottom_ten_view);
            managerDeleteButton = (TextView) view.findViewById(R.id.manager_delete_dynamic);
            platinumBadge = (ImageView) view.findViewById(R.id.bai_hunyuan);
            beautyBadge = (ImageView)view.findViewById(R.id.beauty_image);
            adminBadge = (ImageView)view.findViewById(R.id.guanli_image);
        }
    }

    /**
     * Only the comment-count id is handled, passing this row's position to the listener along with
     * false and 0. Any other view id, such as the praise text, falls through the switch without
     * action.
     */
    private class CommentClickListener implements View.OnClickListener {

        private DynomicListEntity entity;
        private int position;

        public CommentClickListener(DynomicListEntity entity, int position) {
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dynomic_comments:
                    // Nothing happens if no listener has been set.
                    if(commentListener != null){
                        commentListener.onScrollChanged2(false,position,0);
                    }
                    break;

            }
        }
    }



}
