/*
 * Shows a list of related shares, each row holding the poster's avatar, the share title, the first
 * picture of each picture group and the member nickname. Picture loading is handed to
 * FourImageLayout through a listener that asks for the URL for each image slot. Tapping a row
 * opens ShareInfoActivity for that share. If the hosting context is itself a ShareInfoActivity, it
 * is finished first, so the new detail screen replaces it.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.Share;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewFinder;
import com.android.pba.view.FourImageLayout;

import java.util.ArrayList;
import java.util.List;

public class PBeanTryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Caller-owned list read directly by getCount and getItem; changes appear only after
     * notifyDataSetChanged.
     */
    private List<Share> relationShares;

    public PBeanTryAdapter(Context mContext, List<Share> relationShares) {
        this.mContext = mContext;
        this.relationShares = relationShares;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_p_bean_try, parent, false);
        }

        // The typed getItem returns the list element itself, and a null element leaves a recycled
        // row showing its previous share.
        final Share share = getItem(position);
        if (share != null) {
            final ImageView iv_user_img = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_user_img);
            TextView tv_share_content = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_share_content);
            FourImageLayout four_img_layout = (FourImageLayout) ViewFinder.findViewCached(convertView, R.id.four_img_layout);
            TextView tv_consignee = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_consignee);

            // 头像
            ImageLoader.getInstance().displayImage(mContext, share.getAvatar(), iv_user_img); 

            // 分享标题
            tv_share_content.setText(share.getShare_title() == null ? "" : share.getShare_title());

            // 图片
            List<List<String>> share_pics = share.getShare_pics();
            // Only the first URL of each non-empty inner list is kept, so [[a, b], [], [c]]
            // becomes [a, c]; a null share_pics list would throw in the loop.
            final List<String> imageUrls = new ArrayList<>();
            for (List<String> strings : share_pics) {
                if (!strings.isEmpty())
                    imageUrls.add(strings.get(0));
            }

            four_img_layout.setImagesData(imageUrls);
            four_img_layout.setImageDisplayListener(new FourImageLayout.ImageDisplayListener() {
                @Override
                public void onImageDisplay(ImageView imageView, int position) {
                    // The bounds check skips slots beyond the collected URLs. Each loaded URL gets
                    // the "!appsharesmall" suffix appended.
                    if (imageView != null && position < imageUrls.size()) {
                        ImageLoader.getInstance().displayImage(mContext, imageUrls.get(position) + "!appsharesmall", imageView);
                    }
                }
            });

            // 收货人
            tv_consignee.setText(share.getMember_nickname() == null ? "" : share.getMember_nickname());

            // A new listener is set on every bind so a recycled row opens the share it currently
            // shows, not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转分享详情，并关闭当前
                    if (mContext instanceof ShareInfoActivity) {
                        ((FragmentActivity) mContext).finish();
                    }
                    Intent intent = new Intent(mContext, ShareInfoActivity.class);
                    // A null share id is sent as "", so the receiving screen always gets a
                    // non-null string extra.
                    String share_id = share.getShare_id() == null ? "" : share.getShare_id();
                    intent.putExtra("share_id", share_id);
                    intent.putExtra("is_praise", share.getIs_praise());
                    intent.putExtra("first_url", share.getShare_cover());
                    intent.putExtra("hot", share.getIs_hot());
                    // The custom action string is set in addition to the explicit target class.
                    intent.setAction("com.shareInfo_action");
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return relationShares.size();
    }

    @Override
    public Share getItem(int position) {
        return relationShares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
