/*
 * Links the circle screen to its loader. The presenter starts separate banner, category and
 * hot-share loads, and the view gets a success or failure callback for each one.
 */
package com.android.pba.module.circle;

import com.android.pba.entity.FindEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;

import java.util.List;

public interface CircleContract {
    interface View {
        void showCategories(List<ShareCategory> categoriesList);
        void onCategoryFailed(String errorNo, String errorMessage);

        /**
         * idType is the value passed to loadHotList, returned so the view can tell load types
         * apart.
         */
        void onShareListLoaded(List<Share> cases, int idType);
        void onShareListFailed(String errorNo, String errorMessage);

        void showBanner(List<FindEntity> bannerList);
        void onBannerFailed(String errorNo, String errorMessage);
    }

    interface Presenter {
        void loadBanner();
        void loadCategories();

        void loadHotList(int idType, String page, String count);
    }
}
