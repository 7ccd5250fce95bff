/*
 * Turns the shop home response into the mall screen's tabs and pages, and keeps the page currently
 * shown up to date. The constructor wires both directions: it registers itself on the view and
 * creates a FragmentPresenterImpl that calls back into it, so load only forwards to that fetcher.
 * A full load ends in onBannerLoaded, which builds the titles and one page per nav entry. A
 * partial load ends in onCurrentPageBannerLoaded, which refreshes the selected page. After detach,
 * each callback returns early.
 */
package com.android.pba.module.shopmall;

import android.view.View;

import com.android.pba.entity.FindEntity;
import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.Logger;

import java.util.List;

public class ShopMallPresenter implements ShopMallContract.BannerPresenter {

    private ShopMallContract.MallView view;
    private ShopMallContract.FragmentPresenter bannerPresenter;

    public ShopMallPresenter(PBABaseActivity activity, ShopMallContract.MallView view) {
        this.view = view;
        // The view stores this presenter so it can later call load and detach on it.
        this.view.setPresenter(this);
        this.bannerPresenter = new FragmentPresenterImpl(activity);
        bannerPresenter.setPresenter(this);
    }

    @Override
    public void load(int loadType) {
        bannerPresenter.loadFragmentAndBanner(loadType);
    }

    @Override
    public void detach() {
        // Only the view is dropped; the fetcher keeps this presenter and its responses still
        // arrive, but each callback then returns at once.
        this.view = null;
    }

    /**
     * Renames an entry named "推荐" to "积分" and moves it to the end, changing the list in place.
     * Example: [A, 推荐, B] at i = 1: size() is read as 3 before remove leaves [A, B], then add at
     * index 2 gives [A, B, 积分]. Reading the size before the remove is what puts the entry last.
     */
    private List<FindEntity> renameAndMoveIntegralTab(List<FindEntity> navsEntity){
        int count = navsEntity.size();
        for (int i = 0; i < count; i++) {
            if (navsEntity.get(i).getName().equals("推荐")) {
                navsEntity.get(i).setName("积分");
                navsEntity.add(navsEntity.size() - 1, navsEntity.remove(i));
            }
        }
        return navsEntity;
    }

    @Override
    public void onBannerLoaded(ShopMarkEntity shopMarkEntity) {
        if (view == null) return;
        if (shopMarkEntity == null) return;
        // The renamed list feeds both the titles and the page loop, so tab i and page i describe
        // the same entry.
        List<FindEntity> navsEntity =renameAndMoveIntegralTab(shopMarkEntity.getNavbanner());
        view.setPageTitles(navsEntity);

        int count = navsEntity.size();

        for (int i = 0; i < count; i++) {
            // Index 0 always gets the home page and index 1 the classification page, whatever
            // their names; index 2 uses twopic and every later index uses threepic.
            if (i == 0) {//推荐
                view.addHomePage(shopMarkEntity.getHtompic());
            } else if (i == 1) {//分类
                view.addClassificationPage(shopMarkEntity.getCatpic());
            } else if (i == 2) {//两元
                 dispatchNavItem(navsEntity, i, shopMarkEntity.getTwopic());
            } else if (i ==3){//三元
                dispatchNavItem(navsEntity, i, shopMarkEntity.getThreepic());
            } else if (i ==4){
                dispatchNavItem(navsEntity, i, shopMarkEntity.getThreepic());
            } else {
                dispatchNavItem(navsEntity, i, shopMarkEntity.getThreepic());
            }
        }

        // Refreshing only after all pages are appended lets the adapter and tab strip see the
        // final count in one pass.
        view.refreshPages();
        view.refreshTabs();
        view.setLoadingVisibility(View.GONE);
        view.setBlankVisibility(View.GONE);
    }

    private void dispatchNavItem(List<FindEntity> navsEntity,int i,List<FindEntity> images){
        Logger.logError("ShopMall","=== navbanner == "+navsEntity.get(i).getName());
        // An entry named "积分" becomes the integral page with no images; any other entry becomes a
        // goods list page.
        if( navsEntity.get(i).getName().equals("积分") ){
            view.addIntegralPage(navsEntity.get(i), null);
        } else {
            view.addGoodsListPage(navsEntity.get(i), images);
        }
    }

    @Override
    public void onBannerError(int position, String code, String msg) {

        if (view == null) {
            return;
        }

        // Only a failed full load shows the blank view, and tapping it starts another full load.
        if (position == -1) {
            view.setLoadingVisibility(View.GONE);
            view.setBlankVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCurrentPageBannerLoaded(ShopMarkEntity shopMarkEntity) {
        if (view == null) {
            return;
        }
        if (shopMarkEntity == null) return;
        // This list is used as received, without renaming or moving, and only to check that the
        // current index exists.
        List<FindEntity> navsEntity = shopMarkEntity.getNavbanner();
        int currentIndex = view.getCurrentPage();

        if (currentIndex < navsEntity.size()) {
            // Index 2 uses twopic and indices 3 and 4 use threepic; a selected page above 4 gets
            // no update.
            if (currentIndex == 0) {
                //推荐
                view.updateHomePage(shopMarkEntity.getHtompic());
            } else if (currentIndex == 1) {
                //分类
                view.updateClassificationPage(shopMarkEntity.getCatpic());
            } else if (currentIndex == 2) {
                view.updateGoodsPage(shopMarkEntity.getTwopic());
            }  else if (currentIndex == 3) {
                view.updateGoodsPage(shopMarkEntity.getThreepic());
            }  else if (currentIndex == 4) {
                view.updateGoodsPage(shopMarkEntity.getThreepic());
            }

        }
    }

}
