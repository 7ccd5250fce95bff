package com.android.pba.module.mine;

import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

/**
 * 我的: the signed-in user's info, order counts, account bindings, unread messages and the image
 * cache size.
 */
public interface MineContract {

    /**
     * load(-1) first load, load(0) reload after login or a change elsewhere.
     */
    interface MinePresenter extends Presenter {
    }

    interface MineView extends PresenterAware<MinePresenter> {
        // 展示个人信息
        void showMine(Mine mine);

        // 未登录
        void showLoggedOut();

        // 各状态订单数
        void showOrderCount(MineListEntity.OrderNumBean orderNum);

        // 第三方账号绑定状态
        void showThirdAccountStatus(ThirdAccountStatusEntity status);

        // 未读消息总数
        void showUnreadCount(String count);

        // 图片缓存大小
        void showCacheSize(String size);
    }
}
