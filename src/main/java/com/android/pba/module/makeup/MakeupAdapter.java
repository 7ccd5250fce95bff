/*
 * Binds daily makeup cards into a RecyclerView from one of two lists: the main feed (makeupList)
 * or search results (searchList), chosen by the searching flag. Row 0 of the main feed can be a
 * placeholder that invites an upload when its entity has no makeup id. Taps on the praise icon
 * update the entity in place and play an animation before sendPraise reaches the server, and the
 * response may open a web page. A long press can delete a card from makeupList and post a
 * MakeupEvent. The host calls updateList, setSearchResults, setSearching, updateFirstItem,
 * praiseById and increaseCommentCount to keep the lists in step with presenter results.
 */
package com.android.pba.module.makeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MakeupEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ColorClickableSpan;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BriefPopup;
import com.joooonho.SelectableRoundedImageView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.MakeupViewHolder> {
    /**
     * Main feed. It is never null, and updateList either appends to it or replaces its contents.
     */
    private List<DailyMakeUpEntity> makeupList = new ArrayList<>();
    /**
     * Stays null until the first setSearchResults call with a non-null list. getItemCount and
     * onBindViewHolder read it whenever searching is true, so results must be set before the flag
     * is turned on.
     */
    private List<DailyMakeUpEntity> searchList;
    private Context context;
    /**
     * The logged-in member, read once from the application object map when the adapter is built.
     * It may be null, and every use checks for that.
     */
    private Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
    /**
     * Selects which list drives the count, the binding and the list sent to the detail screen.
     * Changing it does not refresh the view by itself.
     */
    private boolean searching;


    public MakeupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_makeup_layout, parent, false);
        MakeupViewHolder viewHolder = new MakeupViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MakeupViewHolder holder, int position) {
        // The position is captured at bind time for the click and praise callbacks. The list those
        // callbacks read is picked when they run, from the flag's value at that moment.
        final int layoutPosition = position;
        DailyMakeUpEntity makeUpEntity = null;
        if (searching) {
            makeUpEntity = searchList.get(position);
        } else {
            makeUpEntity = makeupList.get(position);
        }
        final DailyMakeUpEntity currentEntity = makeUpEntity;
        if (currentEntity != null) {
            // The placeholder shows only in the main feed, at row 0, for an entity with no makeup
            // id. This is the slot where the presenter puts the user's own today entry.
            if (position == 0 && currentEntity.getMakeup_id() == null && !searching) {
                holder.noMakeupImage.setVisibility(View.VISIBLE);
                holder.makeupLayout.setVisibility(View.GONE);
                holder.noMakeupImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkLoggedIn gates the upload screen, so signed-out users never reach
                        // it from here.
                        if (AppUtils.checkLoggedIn(context)) {
                            context.startActivity(new Intent(context, UploadMakeUpActivity.class));
                        }
                    }
                });
            } else {
                holder.noMakeupImage.setVisibility(View.GONE);
                holder.makeupLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MakeupDetailActivity.class);
                        intent.putExtra("select_position", layoutPosition);
                        // The whole current list goes to the detail screen as a Serializable
                        // extra, together with the tapped index, so the detail view can page
                        // through neighbours.
                        intent.putExtra("makeup_list",
                                (Serializable) (searching ? searchList : makeupList));
                        context.startActivity(intent);
                    }
                });
                String imgUrl = "", imgWidth = "", imgHeight = "";
                // Each picture entry is a list of strings read by index: 0 is the URL, 2 the width
                // and 3 the height. Only the first picture is used.
                if (currentEntity.getMakeup_pics() != null && !currentEntity.getMakeup_pics().isEmpty()) {
                    imgUrl = currentEntity.getMakeup_pics().get(0).get(0);
                    imgWidth = currentEntity.getMakeup_pics().get(0).get(2);
                    imgHeight = currentEntity.getMakeup_pics().get(0).get(3);
                }
                ViewGroup.LayoutParams layoutParams = holder.photo.getLayoutParams();
                // Width of one card column: half the screen minus 15dp. For example, if the screen
                // is 1080 and 15dp is 45px, the column is 495.
                int photoWidth = UIApplication.ScreenWidth / 2 - ViewUtil.dpToPx(context, 15.0F);
                // The height keeps the image aspect ratio. With a 600 by 800 image and a 495
                // column, the height is 800 * 495 / 600 = 660. Without both sizes, the height
                // falls back to WRAP_CONTENT.
                if (!TextUtils.isEmpty(imgHeight) && !TextUtils.isEmpty(imgWidth)) {
                    layoutParams.height = Integer.parseInt(imgHeight) * photoWidth
                            / Integer.parseInt(imgWidth);
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.photo.setLayoutParams(layoutParams);
                ImageLoader.getInstance().displayImageWithDefaults(context, imgUrl + "!appsharelist", holder.photo);

                String prise_level = currentEntity.getPraise_level();
                // A level of "1", "2" or "3" shows a rank icon. Any other non-empty value is shown
                // as plain text, and an empty value hides both.
                if (!TextUtils.isEmpty(prise_level)) {
                    holder.orderIcon.setVisibility(View.VISIBLE);
                    holder.orderText.setVisibility(View.GONE);
                    if ("1".equals(prise_level)) {
                        holder.orderIcon.setImageResource(R.drawable.icon_no1);
                    } else if ("2".equals(prise_level)) {
                        holder.orderIcon.setImageResource(R.drawable.icon_no2);
                    } else if ("3".equals(prise_level)) {
                        holder.orderIcon.setImageResource(R.drawable.icon_no3);
                    } else {
                        holder.orderIcon.setVisibility(View.GONE);
                        holder.orderText.setVisibility(View.VISIBLE);
                        holder.orderText.setText(prise_level);
                    }
                } else {
                    holder.orderIcon.setVisibility(View.GONE);
                    holder.orderText.setVisibility(View.GONE);
                }
                String content = "";
                if (currentEntity.getMakeup_title() == null) {
                    content = "";
                } else {
                    content = currentEntity.getMakeup_title();
                }
                String userName = "";
                // Row 0 written by the current member is labelled with the localized "me" string
                // instead of a nickname. Otherwise the nickname is used, or nothing when it is
                // null.
                if (position == 0 && mine != null && mine.getMember_id().equals(currentEntity.getMember_id())) {
                    userName = context.getApplicationContext().getResources().getString(R.string.me) + ": ";
                } else {
                    if (currentEntity.getMember_nickname() == null) {
                        userName = "";
                    } else {
                        userName = currentEntity.getMember_nickname() + ": ";
                    }
                }
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());//url链接必须设置
                // Only the userName prefix becomes a red clickable span, which opens that member's
                // home page. The span needs the movement method set just above to receive clicks.
                SpannableStringBuilder span = SpanUtil.createClickableText(userName + content, userName, context.getResources().getColor(R.color.pba_color_red), new ColorClickableSpan.SpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId",
                                currentEntity.getMember_id());
                    }
                });
                holder.contentText.setText(userName + content);
                holder.contentText.setText(span);
                // Tapping the text body opens the same detail screen as tapping the card.
                holder.contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MakeupDetailActivity.class);
                        intent.putExtra("select_position", layoutPosition);
                        intent.putExtra("makeup_list",
                                (Serializable) (searching ? searchList : makeupList));
                        context.startActivity(intent);
                    }
                });

                loadPraiseAvatars(currentEntity.getPraise_member(), holder.avatarView1, holder.avatarView2, holder.avatarView3);
                // The count is shown with a degree suffix, and a null count shows as 0.
                holder.praiseCountText.setText(currentEntity.getPraise_count() == null ? "0℃" : currentEntity.getPraise_count() + "℃");
                // The praise drawable reflects is_praise: 1 means already praised.
                if (currentEntity.getIs_praise() == 1) {
                    holder.praiseButton.setBackgroundResource(R.drawable.day_makeup_parse_p);
                } else {
                    holder.praiseButton.setBackgroundResource(R.drawable.day_makeup_parse_n);
                }
                final ImageView praiseButton = holder.praiseButton;
                holder.praiseIconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.checkLoggedIn(context)) {
                            // Praising happens only once per entity. After addPraise sets
                            // is_praise to 1, later taps do nothing.
                            if (currentEntity.getIs_praise() == 0) {
                                praiseButton.setBackgroundResource(R.drawable.day_makeup_parse_p);
                                praiseButton.startAnimation(
                                        AnimationUtils2.createScaleFadeSet());
                                // Index -1 makes addPraise skip notifyItemChanged, because the
                                // button was already updated directly above and a rebind would
                                // restart the animation.
                                addPraise(currentEntity, -1);
                                sendPraise(currentEntity.getMakeup_id(), layoutPosition);
                            }
                        }
                    }
                });

                // The long-press delete menu is attached only when AppConfig.retryCount equals 1.
                if (AppConfig.retryCount == 1) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final BriefPopup menuPopup = new BriefPopup(context);
                            menuPopup.getContentView().findViewById(R.id.txt_delte).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    menuPopup.dismiss();
                                    deleteMakeup(currentEntity);
                                }
                            });
                            menuPopup.show(view);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Updates the entity in memory. praise_count is parsed and incremented ("12" becomes "13",
     * null becomes "1"), and is_praise is set to 1. When mine is known, the current member is
     * prepended to praise_member so their avatar shows first. A non-negative position also rebinds
     * that row. praise_count must be null or numeric, or parseInt throws.
     */
    public void addPraise(DailyMakeUpEntity currentEntity, int position) {
        currentEntity.setPraise_count(
                String.valueOf((currentEntity.getPraise_count() == null ? 0 : Integer.parseInt(currentEntity.getPraise_count())) + 1));
        currentEntity.setIs_praise(1);
        if (mine != null) {
            DailyMakeUpEntity.PriseUserInfo user = currentEntity.new PriseUserInfo();
            user.setAvatar(mine.getAvatar());
            user.setMember_id(mine.getMember_id());
            user.setMember_nickname(mine.getMember_nickname());
            currentEntity.getPraise_member().add(0, user);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }


    /**
     * Sends a delete request for the entity's makeup id while a loading dialog is shown. The
     * request is tagged with the host class's simple name, and context must be an Activity because
     * the callbacks cast it to one.
     */
    private void deleteMakeup(final DailyMakeUpEntity currentEntity) {
        if (currentEntity != null) {
            final LoadDialog loadDialog = new LoadDialog(context);
            loadDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", currentEntity.getMakeup_id());
            VolleyManager.getInstance().getWithParams("http://app.makeupshare.example/api/makeup/delete/", params, new ResponseListener<String>() {

                @Override
                public void onResponse(String response) {
                    // If the activity is finishing, the callback returns at once so it does not
                    // touch views of a closing screen.
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    // Removal is by entity identity from makeupList only, and the whole list is
                    // then refreshed. The posted MakeupEvent(0) lets other subscribers react to
                    // the deletion.
                    makeupList.remove(currentEntity);
                    loadDialog.dismiss();
                    MakeupAdapter.this.notifyDataSetChanged();
                    de.greenrobot.event.EventBus.getDefault().post(new MakeupEvent(0));
                }
            }, new ErrorListener() {

                @Override
                public void onError(VolleyError error) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    loadDialog.dismiss();
                    // The error message is concatenated onto an empty string before the toast is
                    // shown.
                    ToastUtils.showShortToast("" + error.getErrMsg());
                }
            }, context.getClass().getSimpleName());
        }
    }


    /**
     * Sends a signed praise request with type 2 for the given makeup id. No error listener is
     * passed, so a failed request leaves the local praise state as addPraise set it.
     */
    private void sendPraise(final String sourceId, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(2));
        params.put("source_id", sourceId);
        VolleyManager.getInstance().getSigned("http://app.makeupshare.example/api/member/praise/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        // During a search, the tapped entity lives in searchList, so praiseById
                        // finds the entry with the same id in makeupList and applies the praise
                        // there too. That entry is then correct when the search ends.
                        if (searching) {
                            if (searchList == null || searchList.get(position) == null) {
                                return;
                            }
                            praiseById(searchList.get(position).getMakeup_id());
                        }
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        } else {
                            // A non-empty response is read as JSON. Its webview field is handed to
                            // openWebPage, and an analytics event is tracked with the makeup id.
                            // Any parsing exception is only printed.
                            try {
                                JSONObject object = new JSONObject(response);
                                String webView = object.optString("webview");
                                AppUtils.openWebPage(context, webView);
                                ZhugeAnalytics.trackEventWithProps(R.string.zhuge_makeup_prise, "妆容ID", sourceId + "");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null, context.getClass().getSimpleName());
    }

    /**
     * Scans makeupList for the first entity whose makeup id matches and calls addPraise with its
     * index, which refreshes that row. A null id, or no match, changes nothing.
     */
    public void praiseById(String sourceId) {
        if (sourceId != null) {
            int size = makeupList.size();
            for (int i = 0; i < size; i++) {
                DailyMakeUpEntity itemList = makeupList.get(i);
                if (sourceId.equals(itemList.getMakeup_id())) {
                    addPraise(itemList, i);
                    return;
                }
            }
        }
    }

    /**
     * Shows as many avatar slots as there are praising members, up to three. A list of 2 fills
     * view1 and view2 and hides view3, and 5 or more still shows only the first three. An empty
     * list hides all three. The list must be non-null, because isEmpty is called on it.
     */
    private void loadPraiseAvatars(List<DailyMakeUpEntity.PriseUserInfo> praise_user_list, ImageView view1, ImageView view2, ImageView view3) {
        if (!praise_user_list.isEmpty()) {
            if (praise_user_list.size() == 1) {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(0).getAvatar() + "!appavatar", view1,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
            } else if (praise_user_list.size() == 2) {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(0).getAvatar() + "!appavatar", view1,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(1).getAvatar() + "!appavatar", view2,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
            } else {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(0).getAvatar() + "!appavatar", view1,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(1).getAvatar() + "!appavatar", view2,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
                ImageLoader.getInstance().displayCircleImageWithSize(context,
                        praise_user_list.get(2).getAvatar() + "!appavatar", view3,
                        R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
            }
        } else {
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view once per inflated item, so binding never calls findViewById.
     */
    static class MakeupViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout makeupLayout;
        private final ImageView noMakeupImage;
        private final SelectableRoundedImageView photo;
        private final TextView orderText;
        private final ImageView orderIcon;
        private final ImageView praiseIconButton;
        private final ImageView praiseButton;
        private final TextView praiseCountText;
        private final EmojiconTextView contentText;
        private final ImageView avatarView1;
        private final ImageView avatarView2;
        private final ImageView avatarView3;

        public MakeupViewHolder(View itemView) {
            super(itemView);
            this.photo = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_daily_makeup_img);
            this.orderText = (TextView) itemView.findViewById(R.id.tv_order);
            this.orderIcon = (ImageView) itemView.findViewById(R.id.iv_order);
            this.praiseIconButton = (ImageView) itemView.findViewById(R.id.iv_prise_img);
            this.praiseButton = (ImageView) itemView.findViewById(R.id.iv_prise);
            this.praiseCountText = (TextView) itemView.findViewById(R.id.tv_praise_count);
            this.contentText = (EmojiconTextView) itemView.findViewById(R.id.emoji_tv_content);
            this.avatarView1 = (ImageView) itemView.findViewById(R.id.iv_user_heard_1);
            this.avatarView2 = (ImageView) itemView.findViewById(R.id.iv_user_heard_2);
            this.avatarView3 = (ImageView) itemView.findViewById(R.id.iv_user_heard_3);
            this.noMakeupImage = (ImageView) itemView.findViewById(R.id.iv_no_makeup_img);
            this.makeupLayout = (FrameLayout) itemView.findViewById(R.id.fl_makeup);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list the searching flag selects.
        return searching?searchList.size():makeupList.size();
    }

    /**
     * Increments comment_count on the first makeupList entry with a matching id, for example from
     * "4" to "5". It does not notify the adapter, and comment_count must hold a number.
     */
    public void increaseCommentCount(String sourceId) {
        if (sourceId != null) {
            int size = makeupList.size();
            for (int i = 0; i < size; i++) {
                DailyMakeUpEntity itemList = makeupList.get(i);
                if (sourceId.equals(itemList.getMakeup_id())) {
                    itemList.setComment_count(String.valueOf(Integer.valueOf(itemList.getComment_count()) + 1));
                    return;
                }
            }
        }
    }

    /**
     * A null or empty list is ignored, so an empty refresh keeps the old rows. Modes -1 and -2
     * replace the contents and redraw everything. Any other mode appends and reports only the
     * inserted range: 10 old plus 10 new gives an insert at 10 with count 10.
     */
    public void updateList(int mode, List<DailyMakeUpEntity> list) {
        if (list != null && !list.isEmpty()) {
            if (mode != -1 && mode != -2) {
                makeupList.addAll(list);
                notifyItemRangeInserted(makeupList.size() - list.size(), list.size());
            } else {
                makeupList.clear();
                makeupList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Reuses one results list across searches. Its contents are replaced and the view refreshed,
     * and a null list is ignored.
     */
    public void setSearchResults(List<DailyMakeUpEntity> list) {
        if(list!=null){
            if(searchList==null){
                searchList = new ArrayList<>();
            }
            searchList.clear();
            searchList.addAll(list);
            notifyDataSetChanged();
        }
    }
    /**
     * Only the flag changes here. The caller must trigger a refresh, for example through
     * setSearchResults, for the rows to switch lists.
     */
    public void setSearching(boolean isSearching){
        this.searching = isSearching;
    }
    public boolean getSearching(){
        return  searching;
    }
    /**
     * Copies the given entity's fields into the existing row 0 in place instead of replacing the
     * object. Null counts default to "0". praise_level becomes the list size as text, so with 25
     * rows it reads "25" and is drawn as text, not as a rank icon. Nothing happens on an empty
     * list. upEntity must be non-null.
     */
    public void updateFirstItem(DailyMakeUpEntity upEntity) {
        if(!makeupList.isEmpty()) {
            DailyMakeUpEntity first = makeupList.get(0);
            if (first != null) {
                first.setMakeup_id(upEntity.getMakeup_id());
                first.setComment_count(upEntity.getComment_count() == null ? "0" : upEntity.getComment_count());
                first.setPraise_count(upEntity.getPraise_count() == null ? "0" : upEntity.getPraise_count());
                first.setMakeup_pics(upEntity.getMakeup_pics());
                first.setIs_praise(upEntity.getIs_praise());
                first.setMakeup_title(upEntity.getMakeup_title());
                first.setIs_chest(upEntity.getIs_chest());
                first.setMember_id(upEntity.getMember_id());
                first.setMember_nickname(upEntity.getMember_nickname());
                first.setPraise_level(makeupList.size() + "");
                notifyItemChanged(0);
            }
        }
    }
}
