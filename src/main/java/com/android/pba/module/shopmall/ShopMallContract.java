/*
 * Groups the interfaces that connect the shop mall screen, its presenters and its data loader.
 * FragmentPresenter fetches the shop home data and reports to a BannerPresenter, which in turn
 * drives a MallView that owns the tabs and pages. CategoryView supplies the request parameters for
 * the category request and receives its rows. DataCallback receives the separate results that
 * ShopMallModel loads. In FragmentPresenter and ShopMallModel, a position of -1 marks a full load
 * rather than a single page.
 */
package com.android.pba.module.shopmall;

import com.android.pba.entity.FindEntity;
import com.android.pba.entity.HomeNewCommendGoods;
import com.android.pba.entity.MainGoodListBean;
import com.android.pba.entity.ShopClassificationEntity;
import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.module.base.ParamsProvider;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

import java.util.List;

public interface ShopMallContract {

    interface FragmentPresenter extends PresenterAware<BannerPresenter> {

        void loadFragmentAndBanner(int position);
    }

    interface CategoryView extends ParamsProvider {

        void onCategoryLoaded(int position, List<ShopClassificationEntity> classificationEntities);

        void onCategoryError(int position, String emsg);


    }

    interface BannerPresenter extends Presenter {
        void onBannerLoaded(ShopMarkEntity shopMarkEntity);

        /**
         * Code and message come from the network error, as empty strings when no error object is
         * given.
         */
        void onBannerError(int position, String code, String msg);

        void onCurrentPageBannerLoaded(ShopMarkEntity shopMarkEntity);
    }

    interface MallView extends PresenterAware<BannerPresenter> {

        void setPageTitles(List<FindEntity> findEntities);

        void refreshPages();

        void refreshTabs();

        /**
         * Read by the presenter to pick which page a partial refresh updates.
         */
        int getCurrentPage();

        void setLoadingVisibility(int visibility);

        void setBlankVisibility(int visibility);

        void addHomePage(List<FindEntity> images);

        void addClassificationPage(List<FindEntity> images);

        void addGoodsListPage(FindEntity findEntity, List<FindEntity> images);

        void updateHomePage(List<FindEntity> images);

        void updateClassificationPage(List<FindEntity> images);

        void updateGoodsPage(List<FindEntity> images);

        void addIntegralPage(FindEntity findEntity, List<FindEntity> images);
    }

    interface DataCallback {
        void onNavLoaded(int position, List<FindEntity> navbanner);

        void onNewGoodsLoaded(int position, List<HomeNewCommendGoods> commendGoods);
        void onAllGoodsLoaded(int position,List<MainGoodListBean> goodListBeans);

    }
}
