package com.android.pba.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewFinder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class PhotoPopupWindow extends PopupWindow {

    private CirclePageIndicator mIndicator;
    private PhotoPagerAdapter mPhotoAdapter;
    /**
     * Held by reference, not copied; the adapter reads it on every call, so the owner's edits
     * appear after notifyDataSetChanged.
     */
    private List<Photo> mQuestionPhotos;
    private Context mContext;
    private View deleteView;
    /**
     * Index of the last selected page, starting at 0. It is updated only by the page-change
     * callback and passed to the delete listener.
     */
    private int mIndexPosition;
    private OnDeletePhotoListener onDeletePhoto;

    public PhotoPopupWindow(Context context,List<Photo> questionPhotos) {
        this(context, LayoutInflater.from(context).inflate(R.layout.pop_photo_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,questionPhotos);
    }

    public PhotoPopupWindow(Context context, View layoutView,
            int widthDp, int heightDp, List<Photo> questionPhotos) {
        super(layoutView,widthDp,heightDp);

        mContext = context;
        mQuestionPhotos = questionPhotos;
        initView(layoutView);
        setListener();
    }

    private void setListener() {

        // Delete only reports the index; removing the photo and refreshing are left to the
        // listener.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeletePhoto!=null){
                    onDeletePhoto.deletePhoto(mIndexPosition);
                }
            }
        });

        // After setViewPager the indicator receives the pager's page callbacks, so the current
        // page is tracked here.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndexPosition = position;
            }
        });
    }

    private void initView(View layoutView) {
        setAnimationStyle(R.style.anim_popup_photo);

        ViewPager viewPager = (ViewPager) layoutView.findViewById(R.id.vp_photo);
        mPhotoAdapter = new PhotoPagerAdapter();
        mIndicator = (CirclePageIndicator) layoutView.findViewById(R.id.circle_indicator);
        viewPager.setAdapter(mPhotoAdapter);
        mIndicator.setViewPager(viewPager);
        deleteView =  layoutView.findViewById(R.id.iv_delete);
    }

    public void notifyDataSetChanged(){
        if(mPhotoAdapter!=null){
            mPhotoAdapter.notifyDataSetChanged();
        }

        // 远程图片不可删除
        if(mQuestionPhotos!=null && !mQuestionPhotos.isEmpty()){
            Photo photo = mQuestionPhotos.get(0);
            if(photo!=null && deleteView.getVisibility()==View.VISIBLE &&
                    photo.get_data().startsWith("http://")){
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the start page through the indicator, then shows the popup at the given gravity and
     * offset.
     */
    public void show(int indexPosition,View parentView,int gravity,int x, int y){
        mIndicator.setCurrentItem(indexPosition);
        showAtLocation(parentView, gravity, x, y);
    }

    public void setOnDeletePhoto(OnDeletePhotoListener listener){
        onDeletePhoto = listener;
    }
    public interface OnDeletePhotoListener {
        void deletePhoto(int i);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mQuestionPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A new page is inflated on each call. Tapping either the image or the surrounding layout
         * closes the popup.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View item = null;
            if(item==null){
                item = LayoutInflater.from(mContext).inflate(R.layout.item_question_photo_pop, container, false);
            }

            ImageView photoImage = (ImageView) ViewFinder.findViewCached(item, R.id.iv_photo);
            LinearLayout llMain = (LinearLayout) ViewFinder.findViewCached(item, R.id.ll_main);

            String url = mQuestionPhotos.get(position).get_data();
            ImageLoader.getInstance().displayImage(mContext, url, photoImage);
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            container.addView(item);
            return item;
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
         * a removed photo doesn't leave a stale page behind.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Swaps the list the adapter reads; call notifyDataSetChanged afterwards to refresh the pages.
     */
    public void setmQuestionPhotos(List<Photo> questionPhotos){
        mQuestionPhotos = questionPhotos;
    }
}
