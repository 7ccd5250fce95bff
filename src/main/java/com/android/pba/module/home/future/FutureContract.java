/*
 * Defines the two callback views that FuturePresenter reports to. FutureShareView supplies the
 * share URL and request parameters and receives share lists. FutureDataView supplies a URL and
 * parameters per int type and receives banners, hot products, integral goods and categories. Each
 * view's showError gets back the same int type that was passed to the presenter's load.
 */
package com.android.pba.module.home.future;

import com.android.pba.entity.AdvertisementEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.ParamsProvider;

import java.util.List;
import java.util.Map;

public interface FutureContract {
    interface FutureShareView extends ParamsProvider {
        void showShares(int type, List<Share> shares,int total);

        String getShareUrl();

        void showError(int type, String error);
    }

    interface FutureDataView {

        void showBanners(final List<FindEntity> list);

        void showHotProducts(List<AdvertisementEntity> list);

        void showIntegralGoods(List<IntegralMallGoodsEntity> list);

        /**
         * The type here is the same code the presenter switches on, so one view can serve several
         * requests.
         */
        Map<String, String> getParams(int type);

        String getUrl(int type);

        void showError(int type, String error);

        void showMessage(String code, String error);

        void showCategories(List<ShareCategory> list);
    }
}
