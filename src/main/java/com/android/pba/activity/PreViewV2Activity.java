/*
 * Shows a swipeable preview of photos and lets the user delete local ones. onCreate reads the TYPE
 * extra and wires the views in initView. initData then loads the list: the application's general
 * photo list for TYPE_LOCAL, or the photo list inside the serialized "serial" extra for TYPE_NET.
 * It hands that same list object to PhotoPagerAdapter and jumps to the "index" extra.
 * onPageSelected keeps current and the "<n/total>" header in step with the pager, and the delete
 * button removes photoes[current] in place, so the adapter sees the change through the shared
 * list.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.Logger;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;
import com.android.pba.module.base.PBABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PreViewV2Activity extends PBABaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = PreViewV2Activity.class.getSimpleName();
    private int type = -1;
    /**
     * Starts empty and is replaced in initData; with an unknown TYPE it stays empty and the pager
     * shows no pages.
     */
    private List<Photo> photoes = new ArrayList<Photo>();
    private PhotoPagerAdapter adapter;
    public static final String TYPE = "type";
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_NET = 2;
    private ViewPager pager;
    /**
     * Index of the page last reported by onPageSelected, starting at 0; the delete button removes
     * the photo at this index.
     */
    private int current = 0;
    private EditText mMatchEdit;// 匹配码
    private TextView mMatchTextView;
    private LinearLayout mTipLayout;
    private String fromUpload;
    private TextView mHeaderTextView;
    private View mBottomLayout;
    private ImageButton mDeleteBtn;


    /**
     * Mode from the TYPE extra, 0 when absent; it decides which buttons initView shows, where
     * initData gets photos, and how each page loads its image.
     */
    private int mType;

    private String uploadPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_v2);
        mType = getIntent().getIntExtra(TYPE,0);
        // initView must run before initData, which uses the pager and header views found there.
        initView(mType);
        // The list is not loaded yet at this point, so the total reads 0 until initData rewrites
        // the header.
        mHeaderTextView.setText("预览照片" + "<" + String.valueOf(1) + "/"
                + String.valueOf(photoes.size()) + ">");
        initData();
    }

    private void initData() {
        switch (mType) {
            case TYPE_LOCAL:
                photoes = UIApplication.getGeneral();
                break;
            case TYPE_NET:
                // The extra must hold a ListPhotoSerialEntity; its photo list becomes the pager's
                // data.
                ListPhotoSerialEntity entity = (ListPhotoSerialEntity) getIntent().getSerializableExtra("serial");
                photoes = entity.getPhotoes();
                break;
            default:
                Logger.logWarn(TAG,"not put extra type");
        }


        // The adapter keeps this same list reference, so removing from photoes in onClick also
        // shrinks the adapter's count.
        adapter = new PhotoPagerAdapter(photoes);
        pager.setAdapter(adapter);
       // The header shows a 1-based position: with index 2 and five photos it reads 预览照片<3/5>.
       int index =  getIntent().getIntExtra("index",0);
        pager.setCurrentItem(index);
        Logger.logDebug("lee","预览照片<---:  "+(index+1));
        mHeaderTextView.setText("预览照片" + "<" + (index+1) + "/"
                + String.valueOf(photoes.size()) + ">");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(int type) {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.sure_text).setOnClickListener(this);
        findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.pba_color_red));
        mDeleteBtn = (ImageButton) findViewById(R.id.collect_btn);

        // Local previews get a working delete button; network previews hide it as INVISIBLE, so it
        // keeps its space, and remove the confirm text entirely.
        switch (type) {
            case TYPE_LOCAL:
                mDeleteBtn.setOnClickListener(this);
                break;
            case TYPE_NET:
                mDeleteBtn.setVisibility(View.INVISIBLE);
                findViewById(R.id.sure_text).setVisibility(View.GONE);
                break;
            default:
                Logger.logWarn(TAG, "not put extra type");
        }
        mHeaderTextView = (TextView) findViewById(R.id.header_name);
        mHeaderTextView.setText("预览照片");
        pager = (ViewPager) findViewById(R.id.preview_pager);
         mTipLayout = (LinearLayout) findViewById(R.id._title_layout);
        pager.setOnPageChangeListener(this);

        mMatchEdit = (EditText) findViewById(R.id.match_edit);
        mMatchTextView = (TextView) findViewById(R.id._now_sum_textview_);
        // The tip layout, the bottom bar and the match code field are all hidden on this screen;
        // the watcher added below only logs.
        mTipLayout.setVisibility(View.GONE);

        mBottomLayout = findViewById(R.id.layout_bottom);
        setBottomGone();

        mMatchEdit.addTextChangedListener(new MatchTextWatcher());// 添加监听
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is created in initData; notifying here rebuilds every page, because
        // getItemPosition returns POSITION_NONE.
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Null and empty text both clear the field.
     */
    private void setEditText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mMatchEdit.setText(text);
        } else {
            mMatchEdit.setText("");
        }
    }

    /**
     * 不显示底部栏
     */
    private void setBottomGone() {
        mBottomLayout.setVisibility(View.GONE);
        mMatchEdit.setVisibility(View.GONE);
    }

    private Photo photo;

    /**
     * Marks a photo as the cover, using the temp list when fromUpload is non-empty and the
     * selected list otherwise. Only when idx is below that list's size does it call setFirst(true)
     * on the element at current and keep that element in photo; each loop pass logs the element's
     * flag.
     */
    private void coverSet(int idx) {

        int size = 0;

        if (!TextUtils.isEmpty(fromUpload)) {
            size = UIApplication.temp.size();
        } else {
            size = UIApplication.mSelectedPhotoes.size();
            Logger.logInfo(TAG, "编辑图片---" + size);
        }

        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(fromUpload)) {
                if (idx == i) {
                    UIApplication.getTemp().get(current).setFirst(true);
                    photo = UIApplication.getTemp().get(current);
                }
                Logger.logInfo(TAG, "----" + UIApplication.getTemp().get(current).isFirst());
            } else {

                if (idx == i) {

                    UIApplication.getSelecteds().get(current).setFirst(true);
                    photo = UIApplication.getSelecteds().get(current);
                }
                Logger.logInfo(TAG, "----" + UIApplication.getSelecteds().get(current).isFirst());

            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = pager.getCurrentItem();
        switch (v.getId()) {
            // Back and confirm both just close the preview.
            case R.id.back_btn:
                finish();

                break;
            case R.id.sure_text:
               finish();

                break;
            case R.id.collect_btn:

                if (mType == TYPE_LOCAL && photoes.size() != 0) {
                    String imgSrc = "file://" + photoes.get(current).get_data();
                    UIApplication.generalPhotoBuff.remove(imgSrc);
                    photoes.remove(current);
                    // POSITION_NONE makes the pager recreate its pages, so the removed image
                    // disappears at once. The header is then rebuilt from the pager's current item
                    // and the new size, so deleting on page 3 of 5 gives <3/4> if the pager stays
                    // on item 2.
                    adapter.notifyDataSetChanged();
                    mHeaderTextView.setText("预览照片" + "<" + String.valueOf(pager.getCurrentItem() + 1) + "/"
                            + String.valueOf(photoes.size()) + ">");
                }

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps current in step with the visible page for later deletes.
        this.current = position;
        mHeaderTextView.setText("预览照片" + "<" + String.valueOf(current + 1) + "/"
                + String.valueOf(photoes.size()) + ">");
    }

    /**
     * Builds each page fresh from the shared list; the page objects are the inflated views
     * themselves, which isViewFromObject relies on.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Photo> photos;

        public PhotoPagerAdapter(List<Photo> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With an empty list it returns null instead of adding a page.
            if (!photos.isEmpty()) {
                View iv = LayoutInflater.from(PreViewV2Activity.this).inflate(R.layout.adapter_preview_pager_v2, null);
                ImageView img = (ImageView) iv.findViewById(R.id.preview_image);
                Photo photo = photos.get(position);

                // Local photos load from a file path with rounded display. Network photos are
                // first sized by setImagViewFixyOriginal and then loaded, and a tap on them closes
                // the preview.
                switch (mType) {
                    case TYPE_LOCAL:
                        ImageLoader.getInstance().displayRoundedFile(PreViewV2Activity.this, photo.get_data(), img, 1f);
                        break;
                    case TYPE_NET:
                        setImagViewFixyOriginal(img, photos.get(position));
                        ImageLoader.getInstance().displayImage(PreViewV2Activity.this,photo.get_data(),img);
                        img.setOnClickListener(closeListener);
                        break;
                    default:
                        break;
                }

                ((ViewPager) container).addView(iv);
                return iv;
            }

            return null;
        }

        // 每次刷新都重建页面，删除后能立即生效
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Shared by every network page; tapping an image ends the activity.
         */
        View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
        };
    }

    /**
     * Sizes the image view from the photo's stored pixel dimensions against
     * UIApplication.ScreenWidth; if either dimension is null it returns and leaves the inflated
     * layout unchanged. The cast requires the image's parent in the page layout to be a
     * RelativeLayout.
     */
    public void setImagViewFixyOriginal(ImageView imageView, Photo photo) {
        if (photo.getPhotoWidth() == null || photo. getPhotoHeight() == null)
            return;
        int imageW = Integer.valueOf(photo. getPhotoWidth());
        int imageH = Integer.valueOf(photo. getPhotoHeight());

        Logger.logError(TAG, "图片长度 ＝ " + imageW);
        Logger.logError(TAG, "图片高度 ＝ " + imageH);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();

        // Narrower images are sized from their own pixel dimensions and centred.
        if(imageW < UIApplication.ScreenWidth) {
            // For example, a 720x480 image on a 1080-wide screen is laid out at exactly 720x480 in
            // the middle of its parent.
            params.width = imageW;
            params.height = imageH;
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            imageView.requestLayout();
            Logger.logDebug("lee", "width:" + params.width + "  height:  " + params.height);
        }else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Height keeps the image's aspect ratio at screen width, e.g. a 2160x1080 image on a
            // 1080-wide screen gives 1080 * 1080 / 2160 = 540.
            params.height = (int) (imageH * UIApplication.ScreenWidth*1.0
                            / imageW);
            imageView.requestLayout();

        }
    }

    /**
     * Only logs each stage of an edit; nothing reacts to the text itself.
     */
    class MatchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Logger.logInfo(TAG, "---beforeTextChanged--");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Logger.logInfo(TAG, "---onTextChanged--");
        }

        @Override
        public void afterTextChanged(Editable s) {

            Logger.logInfo(TAG, "---afterTextChanged--");

        }
    }
}
