/*
 * Builds the home feed as a RecyclerView. Positions below sectionKeys.size() are sections, whose
 * kind comes from their key and whose data comes from dataMap. The next position is the share
 * header, and every later position is one share, bound through an internal HomeShareAdapter. A
 * section with no data renders as a bare View. Update methods change dataMap or the held entities
 * and then refresh only the affected row through notifySection, which maps a key back to its
 * position. The fragment reads the sign and task views from public fields and receives reload
 * requests through LoadListener.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoginAwardDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.HomeEntity;
import com.android.pba.entity.HomeShareEntity;
import com.android.pba.entity.SiginEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 首页 adapter. The first rows are the home sections named by sectionKeys (position 0 discover,
 * 1 signin, then the server's order: topic, goods, makeup), read from dataMap under the same key.
 * After them come the share title row and one row per share.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_EMPTY marks a section row with no data. The discover, topic, goods and share-title
     * types all share SectionHolder.
     */
    private static final int TYPE_DISCOVER = 0;
    private static final int TYPE_SIGNIN = 1;
    private static final int TYPE_TOPIC = 2;
    private static final int TYPE_GOODS = 3;
    private static final int TYPE_MAKEUP = 4;
    private static final int TYPE_SHARE_TITLE = 5;
    private static final int TYPE_SHARE = 6;
    private static final int TYPE_EMPTY = 7;

    /** 每行商品个数 */
    private static final int GOODS_SPAN = 2;

    private Context context;
    /**
     * Maps each section's adapter position to its key. notifySection relies on every key in this
     * array being that section's position.
     */
    private SparseArray<String> sectionKeys;
    /**
     * Keyed by the same strings as sectionKeys. onBindViewHolder casts each value to the type its
     * bind method expects, so each key must hold that type.
     */
    private Map<String, Object> dataMap;
    private List<HomeShareEntity> shares;
    /**
     * Built over the same shares list that getItemCount and bindShareTitle read.
     */
    private HomeShareAdapter shareAdapter;

    /** 签到按钮, animated by the fragment while the user has not signed in */
    public View signView;
    /** 发现中摇一摇(link 16)的图标 */
    public View discoverTaskView;

    private LoadListener loadListener;

    public interface LoadListener {
        /** 晒单换一批 */
        void onLoadShare();

        /** 商品换一批, spanCount goods per load */
        void onLoadGoods(int spanCount);
    }

    public HomeAdapter(Context context, SparseArray<String> sectionKeys, Map<String, Object> dataMap,
                       List<HomeShareEntity> shares) {
        this.context = context;
        this.sectionKeys = sectionKeys;
        this.dataMap = dataMap;
        this.shares = shares;
        this.shareAdapter = new HomeShareAdapter(context, shares);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public int getItemCount() {
        // Sections, then one header row, then the shares. Example: five section keys and three
        // shares give nine rows. Positions 0 to 4 are sections, 5 is the header and 6 to 8 are
        // shares.
        return sectionKeys.size() + 1 + shares.size();
    }

    @Override
    public int getItemViewType(int position) {
        int sectionSize = sectionKeys.size();
        if (position == sectionSize) {
            return TYPE_SHARE_TITLE;
        } else if (position > sectionSize) {
            return TYPE_SHARE;
        }
        String key = sectionKeys.get(position);
        // Missing data is checked before the key comparison, so a known key with null data becomes
        // an empty row. A key matching none of the five names also falls through to TYPE_EMPTY.
        if (dataMap.get(key) == null) {
            return TYPE_EMPTY;
        }
        if (HomeEntity.Discover.equals(key)) {
            return TYPE_DISCOVER;
        } else if (HomeEntity.Signin.equals(key)) {
            return TYPE_SIGNIN;
        } else if (HomeEntity.Topic.equals(key)) {
            return TYPE_TOPIC;
        } else if (HomeEntity.Goods.equals(key)) {
            return TYPE_GOODS;
        } else if (HomeEntity.Makeup.equals(key)) {
            return TYPE_MAKEUP;
        }
        return TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_SIGNIN:
                return new SignHolder(inflater.inflate(R.layout.item_home_sign_layout, parent, false));
            case TYPE_MAKEUP:
                return new MakeUpHolder(inflater.inflate(R.layout.item_home_makeup_layout, parent, false));
            case TYPE_SHARE:
                // The share adapter inflates the row here; it is bound later in onBindViewHolder
                // with the real share index. Its layout params are replaced with
                // RecyclerView.LayoutParams, which RecyclerView expects on item views.
                View shareView = shareAdapter.getView(0, null, parent);
                shareView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ShareHolder(shareView);
            case TYPE_EMPTY:
                // A bare View with no content, so a section without data shows nothing.
                return new ShareHolder(new View(context));
            default:
                return new SectionHolder(inflater.inflate(R.layout.item_home_section_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the dataMap value for its key; a value of any other type fails here with
        // a ClassCastException.
        switch (getItemViewType(position)) {
            case TYPE_DISCOVER:
                bindDiscover((SectionHolder) holder, (List<HomeEntity.InsideEntity>) dataMap.get(HomeEntity.Discover));
                break;
            case TYPE_SIGNIN:
                bindSign((SignHolder) holder, (HomeEntity.SignEntity) dataMap.get(HomeEntity.Signin));
                break;
            case TYPE_TOPIC:
                bindTopic((SectionHolder) holder, (List<HomeEntity.InsideEntity>) dataMap.get(HomeEntity.Topic));
                break;
            case TYPE_GOODS:
                bindGoods((SectionHolder) holder, (List<HomeEntity.LoveGoodsEntity>) dataMap.get(HomeEntity.Goods));
                break;
            case TYPE_MAKEUP:
                bindMakeUp((MakeUpHolder) holder, (HomeEntity.MakeUpEntity) dataMap.get(HomeEntity.Makeup));
                break;
            case TYPE_SHARE_TITLE:
                bindShareTitle((SectionHolder) holder);
                break;
            case TYPE_SHARE:
                // The share row is bound by HomeShareAdapter into the holder's own view.
                shareAdapter.getView(position - sectionKeys.size() - 1, holder.itemView, null);
                break;
        }
    }

    private void bindDiscover(SectionHolder holder, List<HomeEntity.InsideEntity> entities) {
        holder.titleText.setVisibility(View.GONE);
        holder.changeText.setVisibility(View.GONE);
        holder.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Holders are reused, so old children are removed before the entries are added again.
        holder.contentLayout.removeAllViews();
        // Cleared before rebuilding so it never points at an icon from an earlier bind. It stays
        // null when no entry matches isTaskEntry.
        discoverTaskView = null;
        for (final HomeEntity.InsideEntity entity : entities) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_home_discover, holder.contentLayout, false);
            ImageView icon = (ImageView) item.findViewById(R.id.iv_discover_icon);
            TextView name = (TextView) item.findViewById(R.id.tv_discover_name);
            TextView badge = (TextView) item.findViewById(R.id.tv_discover_badge);
            ImageLoader.getInstance().displayImage(context, entity.getIcon(), icon);
            name.setText(entity.getName());
            String extension = entity.getExtension();
            // A badge shows only for a non-empty extension other than "0"; onDiscoverTaskDone
            // writes "0" to hide it.
            if (TextUtils.isEmpty(extension) || "0".equals(extension)) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(extension);
            }
            if (isTaskEntry(entity)) {
                discoverTaskView = icon;
            }
            // Zero width with weight 1 splits the row evenly; with four entries, each gets a
            // quarter.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            holder.contentLayout.addView(item, lp);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startLinkActivity(context, entity.getLink(), entity.getType(), entity.getName(), "");
                }
            });
        }
    }

    private void bindSign(SignHolder holder, final HomeEntity.SignEntity signEntity) {
        // Exposed on every bind, including when the user has already signed in.
        signView = holder.signImage;
        // When signed in, shows the continuous day count, using 0 if the server sent none;
        // otherwise shows the sign-in prompt.
        if (signEntity.getIs_signin() == 1) {
            holder.stateText.setText("已连续签到" + (TextUtils.isEmpty(signEntity.getContinue_signin_day()) ? "0"
                    : signEntity.getContinue_signin_day()) + "天");
        } else {
            holder.stateText.setText("签到领积分");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing once signed in. When the user is not signed in, the request is
                // sent only if AppUtils.checkLoggedIn returns true.
                if (signEntity.getIs_signin() != 1 && AppUtils.checkLoggedIn(context)) {
                    doSignIn(signEntity);
                }
            }
        });
    }

    /**
     * 签到, then shows the continuous-login award when the reply carries one.
     */
    private void doSignIn(final HomeEntity.SignEntity signEntity) {
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/member/membersignin/", null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply, even an empty one or "false", marks the entity signed in, so
                        // the row stops reacting to taps. The day count is updated only when the
                        // reply parses into an entity.
                        signEntity.setIs_signin(1);
                        boolean empty = VolleyManager.getInstance().isEmptyResponse(response) || "false".equals(response);
                        SiginEntity entity = empty ? null : new Gson().fromJson(response, SiginEntity.class);
                        if (entity != null) signEntity.setContinue_signin_day(entity.getContinue_signin_day());
                        // Rebinds just the sign-in row before any award dialog or toast is shown.
                        notifySection(HomeEntity.Signin);
                        if (empty) {
                            return;
                        }
                        // The award dialog takes precedence; otherwise a points toast appears only
                        // when the reply carries points.
                        if (LoginAwardDialog.isAble(entity)) {
                            new LoginAwardDialog(context, entity, null, null).show();
                        } else if (entity != null && !TextUtils.isEmpty(entity.getPoint())) {
                            ToastUtils.showPointAndTipToast("积分+" + entity.getPoint() + "\n", entity.getTip());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Shows the server's message when present, else a default failure text.
                        // The entity stays unsigned, so a later tap tries again.
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "签到失败" : error.getErrMsg());
                    }
                }, "HomeAdapter_doSignIn");
    }

    private void bindTopic(SectionHolder holder, List<HomeEntity.InsideEntity> entities) {
        holder.titleText.setVisibility(View.GONE);
        holder.changeText.setVisibility(View.GONE);
        holder.contentLayout.setOrientation(LinearLayout.VERTICAL);
        holder.contentLayout.removeAllViews();
        for (final HomeEntity.InsideEntity entity : entities) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(context, entity.getIcon(), image);
            holder.contentLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startLinkActivity(context, entity.getLink(), entity.getType(), entity.getName(), "");
                }
            });
        }
    }

    private void bindGoods(SectionHolder holder, final List<HomeEntity.LoveGoodsEntity> goods) {
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setText("猜你喜欢");
        holder.changeText.setVisibility(View.VISIBLE);
        holder.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    // Asks for at least GOODS_SPAN goods: with three shown it requests three, and
                    // with none it requests two.
                    loadListener.onLoadGoods(Math.max(GOODS_SPAN, goods.size()));
                }
            }
        });
        holder.contentLayout.setOrientation(LinearLayout.VERTICAL);
        holder.contentLayout.removeAllViews();
        // Each good's view comes from a LoveGoodsAdapter created for this bind, with no view
        // recycling.
        LoveGoodsAdapter goodsAdapter = new LoveGoodsAdapter(context, goods);
        LinearLayout row = null;
        // A new horizontal row starts at every even index, so goods fill rows of two. With five
        // goods the rows hold 2, 2 and 1, and the lone last item spans its whole row because it is
        // the only weighted child. Index 0 always starts a row, so row is set before it is first
        // used.
        for (int i = 0; i < goods.size(); i++) {
            if (i % GOODS_SPAN == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                holder.contentLayout.addView(row);
            }
            View item = goodsAdapter.getView(i, null, row);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void bindMakeUp(MakeUpHolder holder, final HomeEntity.MakeUpEntity makeUp) {
        ImageLoader.getInstance().displayImage(context, makeUp.getMakeup_pics(), holder.makeUpImage);
        // Empty praise and comment counts show as 0.
        holder.praiseText.setText(TextUtils.isEmpty(makeUp.getPraise_count()) ? "0" : makeUp.getPraise_count());
        holder.commentText.setText(TextUtils.isEmpty(makeUp.getComment_count()) ? "0" : makeUp.getComment_count());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Without a makeup id, a tap opens MakeupActivity; otherwise it opens the detail
                // screen for that id.
                if (TextUtils.isEmpty(makeUp.getMakeup_id())) {
                    intent = new Intent(context, MakeupActivity.class);
                } else {
                    intent = new Intent(context, MakeupDetailActivity.class);
                    intent.putExtra(MakeupDetailActivity.MAKEUP_ID, makeUp.getMakeup_id());
                }
                context.startActivity(intent);
            }
        });
    }

    private void bindShareTitle(SectionHolder holder) {
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setText("晒单");
        // The header shows only a title, so content left in a reused section holder is removed.
        holder.contentLayout.removeAllViews();
        // The change button is hidden when there are no shares.
        holder.changeText.setVisibility(shares.isEmpty() ? View.GONE : View.VISIBLE);
        holder.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    loadListener.onLoadShare();
                }
            }
        });
    }

    /**
     * 换一批商品
     */
    public void updateGoods(List<HomeEntity.LoveGoodsEntity> goods) {
        // A null or empty result keeps the current goods on screen.
        if (goods == null || goods.isEmpty()) {
            return;
        }
        dataMap.put(HomeEntity.Goods, goods);
        notifySection(HomeEntity.Goods);
    }

    /**
     * 上传了今日妆容
     */
    public void updateMakeUp(DailyMakeUpEntity dailyMakeUp) {
        HomeEntity.MakeUpEntity makeUp = (HomeEntity.MakeUpEntity) dataMap.get(HomeEntity.Makeup);
        if (makeUp == null) {
            // Created when the section had no data yet, so the row can change from the empty type
            // to the makeup type.
            makeUp = new HomeEntity.MakeUpEntity();
            dataMap.put(HomeEntity.Makeup, makeUp);
        }
        makeUp.setMakeup_id(dailyMakeUp.getMakeup_id());
        if (dailyMakeUp.getMakeup_pics() != null && !dailyMakeUp.getMakeup_pics().isEmpty()) {
            // Uses the first string of the first picture entry as the image.
            makeUp.setMakeup_pics(dailyMakeUp.getMakeup_pics().get(0).get(0));
        }
        makeUp.setPraise_count(dailyMakeUp.getPraise_count());
        makeUp.setComment_count(dailyMakeUp.getComment_count());
        makeUp.setIs_praise(dailyMakeUp.getIs_praise());
        // A full refresh rather than notifySection. It rebinds every row and recomputes view
        // types, so a row that changes from empty to makeup gets a new holder.
        notifyDataSetChanged();
    }

    /**
     * 摇一摇剩余次数
     */
    public void updateDiscover(String typeContent) {
        setTaskExtension(typeContent);
    }

    /**
     * 任务完成, the task entry stops asking for attention
     */
    public void onDiscoverTaskDone() {
        setTaskExtension("0");
    }

    private void setTaskExtension(String extension) {
        // Returns without change when the discover section has no data.
        List<HomeEntity.InsideEntity> entities = (List<HomeEntity.InsideEntity>) dataMap.get(HomeEntity.Discover);
        if (entities == null) {
            return;
        }
        for (HomeEntity.InsideEntity entity : entities) {
            // Only the first task entry is updated, and the discover row is refreshed only when
            // such an entry exists.
            if (isTaskEntry(entity)) {
                entity.setExtension(extension);
                notifySection(HomeEntity.Discover);
                break;
            }
        }
    }

    /**
     * Finds the key among the values and notifies the position stored as its SparseArray key. A
     * key that is not in sectionKeys triggers no refresh.
     */
    private void notifySection(String key) {
        for (int i = 0; i < sectionKeys.size(); i++) {
            if (key.equals(sectionKeys.valueAt(i))) {
                notifyItemChanged(sectionKeys.keyAt(i));
                return;
            }
        }
    }

    private boolean isTaskEntry(HomeEntity.InsideEntity entity) {
        // The task entry is the one with type 1 and link "16"; bindDiscover uses the same test to
        // pick discoverTaskView.
        return entity.getType() == 1 && "16".equals(entity.getLink());
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView changeText;
        LinearLayout contentLayout;

        SectionHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_section_title);
            changeText = (TextView) itemView.findViewById(R.id.tv_section_change);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_section_content);
        }
    }

    static class SignHolder extends RecyclerView.ViewHolder {
        ImageView signImage;
        TextView stateText;

        SignHolder(View itemView) {
            super(itemView);
            signImage = (ImageView) itemView.findViewById(R.id.iv_sign);
            stateText = (TextView) itemView.findViewById(R.id.tv_sign_state);
        }
    }

    static class MakeUpHolder extends RecyclerView.ViewHolder {
        ImageView makeUpImage;
        TextView praiseText;
        TextView commentText;

        MakeUpHolder(View itemView) {
            super(itemView);
            makeUpImage = (ImageView) itemView.findViewById(R.id.iv_makeup_img);
            praiseText = (TextView) itemView.findViewById(R.id.tv_makeup_praise);
            commentText = (TextView) itemView.findViewById(R.id.tv_makeup_comment);
        }
    }

    /**
     * Also used for empty rows, since neither kind keeps view references.
     */
    static class ShareHolder extends RecyclerView.ViewHolder {
        ShareHolder(View itemView) {
            super(itemView);
        }
    }
}
