/*
 * Declares the cart screen's contract as three interfaces: CartPresenter for user actions on the
 * cart, CartView for what the screen renders, and CartDataPresenter for loads whose results are
 * delivered to a CartView. CartDataPresenter receives its view through Attachable, which
 * ShopCartPresenter implements as attach.
 */
package com.android.pba.module.shopcart;

import com.android.pba.entity.CarPromotionsEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.Attachable;
import com.android.pba.module.base.PresenterAware;
import com.android.pba.module.base.Presenter;

import java.util.List;
import java.util.Map;

/**
 * 购物车功能
 */

public interface ShopCartContract {
    interface CartPresenter extends PresenterAware<CartView> {
        // 从服务器端数据,并刷新界面
        void refreshCart();
        // 结算
        void checkout();
        // 清空购物车
        void clearCart();
        // 再次获取可用优惠券,并存储
        void setPromotions(List<CarPromotionsEntity> lists);
        // 再次获取可用优惠券
        void loadPromotions();
        // 刪除选中商品
        void deleteGoods(String tag);
        // 选中商品(前端数据,不必请求服务器)
        void selectGoods(List<GoodsList> selectedList);
        // 更新商品数量
        void updateGoodsNum(String id, int num);
        // 移除服务器端商品
        void removeGoods(String id, String type);
        // 移除商品
        void removeGoodsList(List<GoodsList> dropped);
    }

    interface CartView extends Presenter {
        void showEmpty();
        // 展示选中商品
        void showSelectedGoods(Map<String, GoodsList> selectedGoods);
        // 展示可用优惠券(包括商品和购物车优惠券)
        void showPromotions(List<CarPromotionsEntity> list);
        // 展示错误界面
        void showError(int errId);
        // 无网络浮层
        void showNetError(int errId);
        // 展示推荐数据
        void showRecommend(String recommend);
        // 展示购物指南
        void showInstructions(String title,String desc);
        // 购物指南和推荐没有数据
        void showEmptyInstructions();

        /**
         * position is passed unchanged from loadGoodsList, so the view can tell which load this
         * list answers; on failure, the same number goes to showError or showNetError.
         */
        void showGoodsList(int position, List<GoodsList> goodsList);
    }

    interface CartDataPresenter extends Attachable<CartView> {
        // 获取商品列表数据
        void loadGoodsList(int position);
        // 从服务器端获取可用优惠券等数据
        void loadCartPromotions();
        // 获取购物指南
        void loadInstructions();
        // 获取推荐数据
        void loadRecommend();
    }
}
