/*
 * Issues the bargain module's network requests through the shared VolleyManager and hands the
 * parsed results to one of two listeners. List and banner data go to CutDataListener, while
 * detail, bargaining, cart, user upload and share data go to CutMerchantListener. Each public
 * method builds its parameters, sends a request with a fixed tag, then records that same tag on
 * the owning activity through addVolleyTag. Callbacks arrive later, and a listener that is still
 * null then is skipped, so listeners should be set before the first request. Failures reach the
 * listener as a VolleyError, either from the library or created here with a message, alongside a
 * null, empty or false result.
 */
package com.android.pba.module.cutmerchant;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.CutWxEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 砍价逻辑处理层
 */
public class CutDao {
    /**
     * Used only to record request tags.
     */
    private PBABaseActivity activity;
    private CutDataListener dataListener;
    private CutMerchantListener merchantListener;

    /**
     * Message delivered on a successful collect; doCutMerchant receives it inside a VolleyError
     * even though the request succeeded.
     */
    String collectMessage = "领取砍价成功";


    public CutDao(PBABaseActivity aty) {
        activity = aty;
    }

    public void setMerchantListener(CutMerchantListener listener) {
        merchantListener = listener;
    }

    public void setDataListener(CutDataListener listener) {
        dataListener = listener;
    }

    /**
     * 获取广告条数据
     *
     * @param type 0 为文字内容，1 为图片
     */
    public void loadConfig(String config_id, final int type) {

        Map<String, String> params = new HashMap<>();
        params.put("config_id", config_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/config/read/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                VolleyError error = null;
                Advertiste advertiste = null;
                // An empty body, as judged by isEmptyResponse, is reported as an error with a null
                // advert.
                if (VolleyManager.getInstance().isEmptyResponse(respones)) {
                    error = new VolleyError();
                    error.setErrMsg("获取数据为空");
                } else {
                    advertiste = new Advertiste();
                    try {
                        JSONObject jsonObject = new JSONObject(respones);
                        String configObj = jsonObject.optString("config_content");
                        // config_content holds plain text for type 0. For type 1 it holds a JSON
                        // array whose first element supplies the image url and size. Any other
                        // type yields an Advertiste with nothing set and no error.
                        if (type == 0) {
                            advertiste.setContent(configObj);
                        } else if (type == 1) {
                            JSONArray jsonArray = new JSONArray(configObj);
                            JSONObject obj = jsonArray.getJSONObject(0);
                            advertiste.setImage_url(obj.optString("image_url"));
                            advertiste.setWidth(obj.optInt("width"));
                            advertiste.setHeight(obj.optInt("height"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        advertiste = null;
                        error = new VolleyError();
                        error.setErrMsg("获取数据为空");
                    }
                }

                if (dataListener != null) {
                    dataListener.doGetConfigData(type, advertiste, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (dataListener != null) {
                    // A transport failure passes the library's error and a null advert, with the
                    // original type so the listener can tell which request failed.
                    dataListener.doGetConfigData(type, null, error);
                }
            }
        }, "CutDao_doGetConfigData");

        activity.addVolleyTag("CutDao_doGetConfigData");
    }


    /**
     * 获取砍价商品数据
     *
     * @param loadType 加载数据常数
     */
    public void loadCutGoods(int page, final int loadType) {

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Page size is fixed at ten. The caller supplies the page number and a loadType that is
        // passed back unchanged to the listener.
        params.put("count", 10 + "");
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/bargain/list/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                VolleyError error = null;
                // On the response path the list is never null. An empty body leaves it empty with
                // a no-more-data error, and a null or empty parse result leaves it empty with no
                // error.
                List<GoodsList> list = new ArrayList<>();
                if (VolleyManager.getInstance().isEmptyResponse(respones)) {
                    error = new VolleyError();
                    error.setErrMsg("无更多数据");
                } else {

                    Type type = new TypeToken<List<GoodsList>>() {
                    }.getType();
                    // Gson reads the whole body as a JSON array of GoodsList.
                    List<GoodsList> goods = new Gson().fromJson(respones, type);
                    if (goods != null && !goods.isEmpty()) {
                        list.addAll(goods);
                    }
                }

                if (dataListener != null) {
                    dataListener.doGetCutGoods(loadType, list, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (dataListener != null) {
                    // Unlike the response path, a network failure hands the listener a null list.
                    dataListener.doGetCutGoods(loadType, null, error);
                }
            }
        }, "CutDao_doGetCutGoodList");

        activity.addVolleyTag("CutDao_doGetCutGoodList");
    }

    /**
     * 获取商品信息
     *
     * @param cut_id 商品id
     */
    public void loadMerchantInfo(final int type, String cut_id) {

        Map<String, String> params = new HashMap<>();
        params.put("id", cut_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/bargain/detail/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                VolleyError error = null;
                GoodsInfo goodsInfo = null;
                if (VolleyManager.getInstance().isEmptyResponse(respones)) {
                    error = new VolleyError();
                    error.setErrMsg("加载数据失败");
                } else {
                    // The body is mapped straight onto GoodsInfo. The type argument is not sent
                    // with the request and only travels back to the listener.
                    goodsInfo = new Gson().fromJson(respones, GoodsInfo.class);
                }

                if (merchantListener != null) {
                    merchantListener.doGetMerchantInfo(type, goodsInfo, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (merchantListener != null) {
                    merchantListener.doGetMerchantInfo(type, null, error);
                }
            }
        }, "CutDao_doGetMerchantInfo");

        activity.addVolleyTag("CutDao_doGetMerchantInfo");
    }

    /**
     * 砍商品
     */
    public void collectMerchant(String cut_id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", cut_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/bargain/collect/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                // The response body is ignored: any delivered response counts as success, and the
                // error object carries only collectMessage.
                VolleyError error = new VolleyError();
                error.setErrMsg(collectMessage);
                if (merchantListener != null) {
                    merchantListener.doCutMerchant(true, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (merchantListener != null) {
                    merchantListener.doCutMerchant(false, error);
                }
            }
        }, "CutDao_doMerchantCollect");

        activity.addVolleyTag("CutDao_doMerchantCollect");
    }

    // 加入购物车
    public void addCart(String cart_id) {

        Map<String, String> params = new HashMap<>();
        params.put("id", cart_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/bargain/addcart/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                // As with collect, the body is not inspected, and success comes with a null error.
                if (merchantListener != null) {
                    merchantListener.doAddAcart(true, null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (merchantListener != null) {
                    merchantListener.doAddAcart(false, error);
                }
            }
        }, "CutDao_doAddCart");

        activity.addVolleyTag("CutDao_doAddCart");
    }

    /**
     * 上传微信用户信息
     */
    public void uploadWxUserInfo(ThirdLoginEntity entity) {

        Map<String, String> params = new HashMap<>();
        params.put("openid", entity.getOpenid());
        params.put("nickname", entity.getNickname());
        params.put("sex", entity.getSex());
        params.put("province", entity.getProvince());
        params.put("city", entity.getCity());
        params.put("headimgurl", entity.getHeadimgurl());
        params.put("unionid", entity.getUnionid());
        // Unlike the other calls this one is a POST. The seven fields are read from the entity, so
        // it must not be null.
        VolleyManager.getInstance().post("http://app.shop.example/api/bargain/insertweixinuser/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                if (merchantListener != null) {
                    merchantListener.doUploadWxUserInfo(true, null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (merchantListener != null) {
                    merchantListener.doUploadWxUserInfo(false, error);
                }
            }
        }, "CutDao_doUploadWxUserInfo");

        activity.addVolleyTag("CutDao_doUploadWxUserInfo");

    }
    
    
    

    /**
     * 获取分享朋友圈参数
     *
     * @param cut_id 商品id
     */
    public void loadWxShareParams(String cut_id) {

        Map<String, String> params = new HashMap<>();
        params.put("id", cut_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/bargain/shareinfo/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String respones) {
                VolleyError error = null;
                CutWxEntity mEntity = null;
                if (VolleyManager.getInstance().isEmptyResponse(respones)) {
                    error = new VolleyError();
                    error.setErrMsg("获取数据为空");
                } else {
                    // The body is mapped onto CutWxEntity and delivered with a null error.
                    mEntity = new Gson().fromJson(respones, CutWxEntity.class);
                }

                if (merchantListener != null) {
                    merchantListener.doGetWxShareParams(mEntity, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (merchantListener != null) {
                    merchantListener.doGetWxShareParams(null, error);
                }
            }
        }, "CutDao_doGetWxShareParams");

        activity.addVolleyTag("CutDao_doGetWxShareParams");
    }


}
