/*
 * Renders a customer-service chat list, one row per CustomerEntity, choosing between a user-side
 * and a staff-side bubble layout by the entity's fut value. getView reuses each row's views
 * through a CustomerViewHolder that initView fills once, then sets a time divider, an optional
 * goods card, and either text or an image for the row. Image messages go through
 * setContentImageView, which pulls the src out of the HTML-like content. Taps go to
 * CustomerClickListener, which resends, previews an image or opens product detail. Resend and
 * preview work through the CustomerFragment given to setFragment, so they do nothing until it is
 * called.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.Logger;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.CustomerEntity;
import com.android.pba.entity.CustomerExtend;
import com.android.pba.fragment.CustomerFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;
import com.android.pba.view.ScrollTextView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.net.URL;
import java.util.List;

/**
 * 客服聊天
 * 
 */
public class CustomerAdapter extends BaseAdapter {
    
    private static final String TAG = CustomerAdapter.class.getSimpleName();
    
    /**
     * Backing list shared with the caller by reference, so the caller's changes show up after
     * notifyDataSetChanged; getCount and the resend handler read it directly.
     */
    private List<CustomerEntity> customers;
    
    private Context context;
    
    /**
     * Stays null until setFragment is called, and both click types that need it check for null
     * first.
     */
    private CustomerFragment mFragment;
    
    public void setFragment(CustomerFragment fragment) {
        this.mFragment = fragment;
    }
    
    public CustomerAdapter(Context context, List<CustomerEntity> customer) {
        super();
        this.context = context;
        this.customers = customer;
    }
    
    @Override
    public int getCount() {
        return customers.size();
    }
    
    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids do not stay stable when messages are added or
        // removed.
        return position;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and binds views only for a new row; a recycled row gets its holder back from
        // the tag, which is why every later branch sets visibility both ways.
        CustomerViewHolder customerViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_customer, null);
            customerViewHolder = new CustomerViewHolder();
            initView(customerViewHolder, convertView);
            convertView.setTag(customerViewHolder);
        } else {
            customerViewHolder = (CustomerViewHolder) convertView.getTag();
        }
        
        // 每聊天2分钟（120秒）加时间
        final CustomerEntity customerEntity = customers.get(position);
        // The last row never shows a divider because it has no next message. Otherwise the gap to
        // the next message is compared, and the divider shows the next message's time. For
        // example, at values 1000 and 1130 differ by 130, which is at least 120, so the time for
        // 1130 is shown.
        if (position != customers.size() - 1) {
            CustomerEntity nextmessageEntity = customers.get(position + 1);
            // Both timestamps must be non-empty, since Long.parseLong would throw on an empty
            // string.
            if (!TextUtils.isEmpty(customerEntity.getAt()) && !TextUtils.isEmpty(nextmessageEntity.getAt())) {
                if (Math.abs(Long.parseLong(nextmessageEntity.getAt()) - Long.parseLong(customerEntity.getAt())) >= 60 * 2) {
                    customerViewHolder.centerTime.setVisibility(View.VISIBLE);
                    customerViewHolder.centerTime.setText(TimeFormatUtil.formatRelativeTime(nextmessageEntity.getAt()));
                } else {
                    customerViewHolder.centerTime.setVisibility(View.GONE);
                }
            } else {
                customerViewHolder.centerTime.setVisibility(View.GONE);
            }
        } else {
            customerViewHolder.centerTime.setVisibility(View.GONE);
        }
        CustomerExtend extend = customerEntity.getExtend();
        // The goods card shows whenever extend exists; price and name fall back to empty text when
        // it has no goods. The card's click listener is set only when goods are present.
        if (extend != null) {
            customerViewHolder.goodList.setVisibility(View.VISIBLE);
            customerViewHolder.goodsPrice.setText(extend.getGoods() != null ? "￥" + extend.getGoods().getShop_price() : "");
            customerViewHolder.goodsName.setText(extend.getGoods() != null ? extend.getGoods().getGoods_name() : "");
            if (extend.getGoods() != null) {
                ImageLoader.getInstance().displayImage(context, extend.getGoods().getList_picture(), customerViewHolder.goodsImage);
                // Type 2 passes the goods id, which CustomerClickListener sends to
                // ProductInfoActivity as the "goods_id" extra.
                customerViewHolder.goodList.setOnClickListener(new CustomerClickListener(2, extend.getGoods().getGoods_id()));
            }
        } else {
            customerViewHolder.goodList.setVisibility(View.GONE);
        }
        // A fut of 1 means the user's own message, drawn in customerLayout; any other value is
        // drawn in pbaLayout.
        if (customerEntity.getFut() == 1) {// 用户
            customerViewHolder.pbaLayout.setVisibility(View.GONE);
            customerViewHolder.customerLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayCircleImage(context, customerEntity.getSender_avatar(), customerViewHolder.customerCircleImage);
            String content = customerEntity.getContent();
            Logger.logDebug(TAG, "====图片 == " + content);
            // Content must not be null here. Anything starting with "<img" is treated as an image
            // message and the text view is hidden.
            if (content.startsWith("<img")) {
                // 加载图片
                if (customerEntity.getImageUpload() == 1) {
                    customerViewHolder.imageUploadBar.setVisibility(View.VISIBLE);
                } else {
                    customerViewHolder.imageUploadBar.setVisibility(View.GONE);
                }
                setContentImageView(content, customerViewHolder.customerContentImage);
                customerViewHolder.customerContent.setVisibility(View.GONE);
            } else {
                
                customerViewHolder.imageUploadBar.setVisibility(View.GONE);
                customerViewHolder.customerContentImage.setVisibility(View.GONE);
                customerViewHolder.customerContent.setVisibility(View.VISIBLE);
                customerViewHolder.customerContent.setText(customerEntity.getContent());
            }
            // An error of 1 shows a retry button. Its listener carries this row's position so the
            // resend handler can look up the same entity.
            if (customerEntity.getError() == 1) {
                customerViewHolder.msgErrorButton.setVisibility(View.VISIBLE);
                customerViewHolder.msgErrorButton.setOnClickListener(new CustomerClickListener(0, position, null));
            } else {
                customerViewHolder.msgErrorButton.setVisibility(View.GONE);
            }
        } else {
            customerViewHolder.pbaLayout.setVisibility(View.VISIBLE);
            customerViewHolder.customerLayout.setVisibility(View.GONE);
            ImageLoader.getInstance().displayCircleImage(context, customerEntity.getSender_avatar(), customerViewHolder.pbaCircleImage);
            // 根据内容判断是否为图片
            String content = customerEntity.getContent();
            // Staff messages follow the same image-versus-text rule but have no upload bar or
            // retry button.
            if (content.startsWith("<img")) {
                setContentImageView(content, customerViewHolder.pbaContentImage);
                customerViewHolder.pbaContent.setVisibility(View.GONE);
            } else {
                customerViewHolder.pbaContentImage.setVisibility(View.GONE);
                customerViewHolder.pbaContent.setVisibility(View.VISIBLE);
                customerViewHolder.pbaContent.setText(customerEntity.getContent());
            }
        }
        return convertView;
    }
    
    /**
     * Turns an image source into a Drawable by opening the URL stream directly; it returns null if
     * the stream or decode fails. It then sizes the drawable to its intrinsic dimensions so Html
     * can lay it out.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        
        @Override
        public Drawable getDrawable(final String source) {
            Drawable drawable;
            try {
                drawable = Drawable.createFromStream(new URL(source).openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    
    /**
     * Looks up every child view once per inflated row; the casts must match the view types
     * declared in R.layout.adapter_customer.
     */
    private void initView(CustomerViewHolder customerViewHolder, View convertView) {
        customerViewHolder.pbaCircleImage = (ImageView) convertView.findViewById(R.id.pba_circle_image);
        customerViewHolder.pbaContentImage = (ImageView) convertView.findViewById(R.id.pba_content_image);
        customerViewHolder.pbaContent = (EmojiconTextView) convertView.findViewById(R.id.pba_content);
        customerViewHolder.pbaLayout = (LinearLayout) convertView.findViewById(R.id.pba_layout);
        customerViewHolder.customerCircleImage = (ImageView) convertView.findViewById(R.id.customer_circle_image);
        customerViewHolder.customerContentImage = (ImageView) convertView.findViewById(R.id.customer_content_image);
        customerViewHolder.customerContent = (EmojiconTextView) convertView.findViewById(R.id.customer_content);
        customerViewHolder.customerLayout = (RelativeLayout) convertView.findViewById(R.id.customer_layout);
        customerViewHolder.centerTime = (TextView) convertView.findViewById(R.id.center_time);
        customerViewHolder.msgErrorButton = (ImageButton) convertView.findViewById(R.id.msg_error_btn);
        customerViewHolder.imageUploadBar = (ProgressBar) convertView.findViewById(R.id.image_upload_bar);
        customerViewHolder.goodList = (LinearLayout) convertView.findViewById(R.id.good_list);
        customerViewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_iamge);
        customerViewHolder.goodsName = (ScrollTextView) convertView.findViewById(R.id.name);
        customerViewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.money);
    }
    
    /**
     * The type field picks the action: 0 resends, 1 previews a large image and 2 opens product
     * detail. Each constructor fills only the fields that its action reads.
     */
    class CustomerClickListener implements View.OnClickListener {
        
        int type;
        
        /** 重发数据 */
        int position;
        
        /** 查看图片,url */
        String data;
        
        /** 重发 / 查看图片 **/
        public CustomerClickListener(int type, int position, String data) {
            this.type = type;
            this.position = position;
            this.data = data;
        }
        
        /** 前往商品 **/
        public CustomerClickListener(int type, String data) {
            this.type = type;
            this.data = data;
        }
        
        @Override
        public void onClick(View v) {
            switch (type) {
                case 0:// 重发
                    if (mFragment != null) {
                        // Hides the retry button before handing the entity back to the fragment,
                        // so it cannot be tapped twice while the resend runs.
                        v.setVisibility(View.GONE);
                        mFragment.resendMsg(customers.get(position));
                    }
                    break;
                case 1:// 查看大图
                    // Ignores a null fragment or an empty url; data holds the raw src taken from
                    // the message.
                    if (mFragment != null && !TextUtils.isEmpty(data)) {
                        mFragment.showPopup(data);
                    }
                    break;
                case 2:// 进入商品详情
                    // Opens product detail with whatever goods id the type 2 constructor received.
                    Intent intent = new Intent(context, ProductInfoActivity.class);
                    intent.putExtra("goods_id", data);
                    context.startActivity(intent);
                    break;
            }
            
        }
        
    }
    
    /**
     * Holds the views of both bubble layouts, because one row inflates both and getView switches
     * which one is visible.
     */
    class CustomerViewHolder {
        
        ImageView pbaCircleImage;
        
        ImageView pbaContentImage;
        
        EmojiconTextView pbaContent;
        
        LinearLayout pbaLayout;
        
        ImageView customerCircleImage;
        
        ImageView customerContentImage;
        
        EmojiconTextView customerContent;
        
        RelativeLayout customerLayout;
        
        TextView centerTime;
        
        ImageButton msgErrorButton;
        
        ProgressBar imageUploadBar;
        
        LinearLayout goodList;
        
        ImageView goodsImage;
        
        ScrollTextView goodsName;
        
        TextView goodsPrice;
    }
    
    /** 加载内容中的图片 */
    private void setContentImageView(String content, ImageView contentImage) {
        String url = "";
        if (content.contains("src=\"")) {
            url = content.split("src=\"")[1].split("\"")[0];
            ImageLoader.getInstance().displayImage(context,
                    url.startsWith("file") ? url : url + "!appsharelist", contentImage);
            // Type 1 ignores the position argument; tapping opens the preview popup for this url.
            contentImage.setOnClickListener(new CustomerClickListener(1, 0, url));
            contentImage.setVisibility(View.VISIBLE);
        } else {
            contentImage.setVisibility(View.GONE);
        }
    }
    
} // end class
