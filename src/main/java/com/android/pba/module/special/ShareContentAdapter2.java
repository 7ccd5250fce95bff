/*
 * Shows special-topic share content as rows that hold either one full-width image or two
 * half-width images, chosen per item by its picture count. getItemViewType returns getPic_count,
 * or 1 for a null item. onCreateViewHolder inflates the one-picture layout for type 1 and the
 * two-picture layout for any other value, and the holder attaches click listeners to whichever
 * image views that layout has. Binding loads up to two picture URLs and sizes each one to the
 * screen width divided by the pictures per row. A click opens ProductInfoActivity with the tapped
 * picture's goods id.
 */
package com.android.pba.module.special;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.SpecialDetailBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareContentAdapter2 extends RecyclerView.Adapter<ShareContentAdapter2.ShareViewHolder> {

    /**
     * Replaced wholesale by setShareContents; entries may be null, and both view typing and
     * binding handle that case.
     */
    private List<SpecialDetailBean.ShareContent> shareContents = new ArrayList<>();
    private Context context;

    public ShareContentAdapter2(Context context) {
        this.context = context;
    }

    public void setShareContents(List<SpecialDetailBean.ShareContent> list) {
        // A null or empty list leaves the previous content in place, so a reload returning no
        // items does not clear the list.
        if (list != null && list.size() > 0) {
            shareContents.clear();
            shareContents.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the single layout; every other value, including 0 or 3, falls to
        // the two-picture layout with a holder built for 2 pictures.
        return viewType == 1 ? new ShareViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.adapter_special_details_one_pic, parent, false), 1) :
                new ShareViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.adapter_special_details_two_pic, parent, false), 2);
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
        SpecialDetailBean.ShareContent shareContent = shareContents.get(position);
        // Null items are skipped; getItemViewType maps them to type 1, so they get an unbound
        // single-picture holder.
        if (shareContent == null) return;
        // Re-derives the type from the data so it selects the same holder fields that
        // onCreateViewHolder filled for this position.
        if (getItemViewType(position) == 1) {
            if (shareContent.getPic_list() != null && shareContent.getPic_list().size() > 0) {
                // Sized with imageNumber 1, so the only picture spans the full screen width.
                resizeImage(1, holder.singlePic, shareContent.getPic_list().get(0).getWidth(), shareContent.getPic_list().get(0).getHeight());

                ImageLoader.getInstance().displayImageWithDefaults(context, shareContent.getPic_list().get(0).getUrl(), holder.singlePic);
            }
        } else {
            if (shareContent.getPic_list() != null && shareContent.getPic_list().size() > 0) {
                ImageLoader.getInstance().displayImageWithDefaults(context, shareContent.getPic_list().get(0).getUrl(), holder.firstPic);
                resizeImage(2, holder.firstPic, shareContent.getPic_list().get(0).getWidth(), shareContent.getPic_list().get(0).getHeight());
            }
            // The second slot is filled only when the list has at least two pictures; any pictures
            // past the second are not shown.
            if (shareContent.getPic_list() != null && shareContent.getPic_list().size() > 1) {
                ImageLoader.getInstance().displayImageWithDefaults(context, shareContent.getPic_list().get(1).getUrl(), holder.secondPic);
                resizeImage(2, holder.secondPic, shareContent.getPic_list().get(1).getWidth(), shareContent.getPic_list().get(1).getHeight());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return shareContents.get(position) == null ? 1 : shareContents.get(position).getPic_count();
    }

    @Override
    public int getItemCount() {
        return shareContents.size();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the fields matching the inflated layout are assigned; the others stay null for that
         * holder.
         */
        ImageView singlePic, firstPic, secondPic;

        public ShareViewHolder(View itemView, int pic_num) {
            super(itemView);
            switch (pic_num) {
                case 1:
                    this.singlePic = (ImageView) itemView.findViewById(R.id.iv_special_pic);
                    this.singlePic.setOnClickListener(createItemClickListener(1));
                    break;
                case 2:
                    this.firstPic = (ImageView) itemView.findViewById(R.id.iv_special_pic_one);
                    this.secondPic = (ImageView) itemView.findViewById(R.id.iv_special_pic_two);
                    this.firstPic.setOnClickListener(createItemClickListener(1));
                    this.secondPic.setOnClickListener(createItemClickListener(2));
                    break;
            }
        }

        /**
         * index is the 1-based slot of the tapped picture; the item is looked up at click time so
         * recycled holders use their current position.
         */
        public View.OnClickListener createItemClickListener(final int index) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || shareContents.get(position) == null) return;
                    SpecialDetailBean.ShareContent shareContent = shareContents.get(position);

                    List<SpecialDetailBean.PicList> picLists = shareContent.getPic_list();
                    // Slot 1 needs at least one picture, but slot 2 opens only when the list holds
                    // exactly two pictures.
                    if (picLists != null && picLists.size() > 0 && index == 1) {
                        openProductInfo(picLists.get(0).getGoods_id());
                    } else if (picLists != null && picLists.size() == 2 && index == 2) {
                        openProductInfo(picLists.get(1).getGoods_id());
                    }
                }
            };
        }

        private void openProductInfo(String commodity_id) {
            if (TextUtils.isEmpty(commodity_id) || commodity_id.equals("0")) return;// 无链接
            // The activity is started from the adapter's context, so the context must be able to
            // start activities directly.
            Intent intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", commodity_id);
            context.startActivity(intent);
        }
    }

    private void resizeImage(int imageNumber, ImageView imageView, String width, String height) {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height))
            return;
        int widthInt = Integer.valueOf(width);
        int heightInt = Integer.valueOf(height);
        if (widthInt == 0) return;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Unlike HistoryAdapter no margin is subtracted: at 1080px one picture is 1080 wide, and a
        // 750x500 picture becomes 1080x720; two pictures are 540 wide each, giving 540x360.
        params.width = UIApplication.ScreenWidth / imageNumber;
        // Multiplying before dividing avoids truncating the picture ratio to an integer.
        params.height = params.width * heightInt / widthInt;
        imageView.setLayoutParams(params);
    }
}
