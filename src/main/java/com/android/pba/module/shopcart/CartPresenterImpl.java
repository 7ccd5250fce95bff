/*
 * Turns the data callbacks of a ShopCartPresenter into calls on the view field. The constructor
 * creates that object as model and attaches this instance to it. load(flag) starts three model
 * requests, for the goods list, instructions and cart promotions, and their results return through
 * the show methods. Each forwarding method checks view for null, so after detach() those results
 * are dropped. showSelectedGoods is the only method that computes something: the item count and
 * the price total of the selected goods.
 */
package com.android.pba.module.shopcart;

import android.text.TextUtils;

import com.android.pba.entity.CarPromotionsEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.PBABaseActivity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CartPresenterImpl implements ShopCartContract.CartView {
    private ShopCartContract.CartPresenter view;
    private ShopCartContract.CartDataPresenter model;


    public CartPresenterImpl(PBABaseActivity activity, ShopCartContract.CartPresenter shopCartPresenter) {
        view = shopCartPresenter;
        // The model is built here and gets this instance through attach, so it exists for every
        // later call, including those after detach().
        model = new ShopCartPresenter(activity);
        model.attach(this);
    }


    @Override
    public void showGoodsList(int dataType, List<GoodsList> goodsList) {

        if (null != view) {
            // Only data types -2 and -1 are handled, and any other type does nothing. For both, a
            // null or empty list falls back to loadPromotions.
            switch (dataType) {
                case -2:
                    if (null != goodsList && goodsList.size() != 0) {
                        view.selectGoods(goodsList);
                    } else {
                        view.loadPromotions();
                    }
                    break;
                case -1:
                    if (null != goodsList && goodsList.size() != 0) {
                        view.removeGoodsList(goodsList);
                    } else {
                        view.loadPromotions();
                    }
                    break;
            }

        }

    }

    @Override
    public void showError(int dataType) {
        if (null != view) {
            view.loadPromotions();

        }
    }

    @Override
    public void showNetError(int dataType) {

        if (null != view) {
            // Types other than -1 and -2 are ignored on a network error.
            if (-1 == dataType) {
                view.clearCart();
            } else if (-2 == dataType) {
                view.checkout();
            }

        }
    }

    @Override
    public void showSelectedGoods(Map<String, GoodsList> selectedGoods) {
        if (null != view && null != selectedGoods) {
            double sum = 0;
            // An empty map reports "0.0", made by string concatenation, and a count of 0, not the
            // "0.00" that DecimalFormat produces below.
            if (selectedGoods.size() == 0) {
                view.updateGoodsNum(sum + "", 0);
            } else {
                int num = 0;

                Set<String> keyList = selectedGoods.keySet();
                for (String key : keyList) {
                    GoodsList temp = selectedGoods.get(key);
                    if (null != temp) {
                        // An empty goods_num counts as one item. Text that is not an integer makes
                        // Integer.valueOf throw NumberFormatException.
                        int count = TextUtils.isEmpty(temp.getGoods_num()) ? 1 : Integer.valueOf(temp.getGoods_num());
                        num += count;
                        String type = temp.getType();
                        // Type "2" adds need_money once, not multiplied by count, and skips "0"
                        // and "0.00". Its count still adds to num.
                        if ("2".equals(type)) {
                            String need_money = temp.getNeed_money();
                            if (!TextUtils.isEmpty(need_money) && !need_money.equals("0") && !need_money.equals("0.00")) {
                                sum += Double.valueOf(temp.getNeed_money());
                            }
                        } else if ("5".equals(type) || "6".equals(type)) {
                            String goodPrice = temp.getFinally_pay();
                            if (TextUtils.isEmpty(goodPrice)) {
                                goodPrice = temp.getShop_price();
                            }
                            sum += Double.valueOf(TextUtils.isEmpty(goodPrice) ? "0" : goodPrice) * count;
                        } else {
                            // Any other type uses shop_price times count. For example, a type "1"
                            // item at "12.5" × 2 adds 25.0, and a type "2" item with need_money
                            // "3" adds 3, which gives "28.00".
                            sum += Double.valueOf(TextUtils.isEmpty(temp.getShop_price()) ? "0" : temp.getShop_price()) * count;
                        }
                    }
                }
                DecimalFormat df = new DecimalFormat("0.00");
                String sumStr = df.format(sum);
                view.updateGoodsNum(sumStr
                        , num);
            }
        }
    }

    @Override
    public void showInstructions(String id, String content) {
        if (null != view) {
            view.removeGoods(id, content);
        }
    }

    @Override
    public void showEmpty() {
        if (null != view) {
            view.refreshCart();
        }
    }

    @Override
    public void showEmptyInstructions() {
        model.loadRecommend();
    }

    @Override
    public void showRecommend(String goodsId) {
        if (null != view) {
            view.deleteGoods(goodsId);
        }
    }

    @Override
    public void load(int flag) {
        model.loadGoodsList(flag);
        model.loadInstructions();
        model.loadCartPromotions();

    }

    @Override
    public void detach() {

        view = null;
    }

    @Override
    public void showPromotions(List<CarPromotionsEntity> list) {
        if (null != view) {
            view.setPromotions(list);
        }
    }

}
