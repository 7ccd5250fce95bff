/*
 * Drives a user home page view: it shows a profile, the current user's follow relation to it, and
 * follow or unfollow actions, each sent as a tagged Volley request. followUser either reuses the
 * own profile cached in the application's object map under "mine", or fetches the profile by
 * member id and then calls loadRelation2 to query the follow state. unfollowUser posts a follow
 * request and loadRelation posts an unfollow request; on success each adjusts the shown profile's
 * fans count and the cached own profile's follow count. The field mine holds the profile last
 * shown, and detach nulls view, which every network callback checks before touching it.
 */
package com.android.pba.module.homepage;

import android.view.View;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.FollowEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserPagePresenter implements UserInfoContract.UserInfoPresenter {

    private UserInfoContract.UserInfoView view;
    private Mine mine;
    /**
     * Each request tag is registered with this activity through addVolleyTag.
     */
    public PBABaseActivity activity;
    /**
     * Set to true only in the own-profile branch of followUser; isRelationLoaded reports it.
     */
    private boolean self;

    public UserPagePresenter(PBABaseActivity activity, UserInfoContract.UserInfoView view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void load(int loadingMode) {

    }

    @Override
    public void detach() {
        // Pending callbacks then see a null view and skip all UI work, but unfollowUser and
        // loadRelation call view before their request, so they need an attached view.
        view = null;
    }

    @Override
    public void followUser(final String memberId) {
        // 查看自己的个人信息
        Mine cached = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        // memberId must be non-null because equals is called on it. On a match the cached object
        // is shown with the own-profile flag, and neither a profile request nor a relation lookup
        // is made.
        if (cached != null && memberId.equals(cached.getMember_id())) {
            mine = cached;
            view.setUserInfo(mine, true);
            self = true;
        } else {
            // Clears any earlier profile so that getMine returns null until this response is
            // parsed.
            mine = null;
            Map<String, String> map = new HashMap<>();
            map.put("member_id", memberId);
            VolleyManager.getInstance().getSigned("https://api.service.example/api/member/homeinfo/", map, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (view != null) {
                        // On an empty response, mine stays null.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            mine = VolleyManager.getInstance().parseJson(response, new TypeToken<Mine>() {
                            });
                            view.setUserInfo(mine, false);
                        } else {
                            view.setEmpty();
                        }
                        // The relation is queried after both a parsed and an empty response, but
                        // not after an error.
                        loadRelation2(memberId);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (view != null && error != null) {
                        // A null error message is passed on as an empty string.
                        view.onGetUserInfoError(error.getErrMsg() == null ? "" : error.getErrMsg());
                    }
                }
            }, "UserPagePresenter_getUserInfo");
           activity.addVolleyTag("UserPagePresenter_getUserInfo");
        }
    }

    public void loadRelation2(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", memberId);
        // Only a body of exactly "true" counts as following; any other body, or an error, shows
        // the user as not followed.
        VolleyManager.getInstance().getWithParams("http://api.service.example/api/my/isfollow/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (view != null) {
                    view.setRelation("true".equals(response));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (view != null) {
                    view.setRelation(false);
                }
            }
        },"UserPagePresenter_getRelation");
        activity.addVolleyTag("UserPagePresenter_getRelation");
    }
    @Override
    public Mine getMine() {
        return mine;
    }

    @Override
    public boolean isRelationLoaded() {
        return self;
    }


    @Override
    public void unfollowUser(final String memberId) {
        // The loading dialog shown here is hidden in both callbacks, but only if the view is still
        // attached.
        view.loadDialog(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("follow_member_id", memberId);
        VolleyManager.getInstance().getSigned("https://api.service.example/api/member/follow/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (view != null) {
                    view.loadDialog(View.GONE);
                    // Success means the body is exactly "1"; anything else shows the failure
                    // toast.
                    if ("1".equals(response)) {
                        view.setRelation(true);
                        if (mine != null) {
                            // The fans count is kept as a string. For example "12" is parsed,
                            // becomes 13, is stored back as "13" and shown; a non-numeric value
                            // makes Integer.valueOf throw NumberFormatException.
                            int count = Integer.valueOf(mine.getFans_count()) + 1;
                            mine.setFans_count(count + "");
                            view.changeFansNum(count);
                        }
                        ToastUtils.showShortToast("关注成功!");
                        // This is the same cached object that followUser shows for the user's own
                        // page, so its follow count stays in step.
                        Mine mine1 = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                        if (mine1 != null) {
                            mine1.setFollow_count(String.valueOf(Integer.parseInt(mine1.getFollow_count()) + 1));
                        }
                        // The FollowEvent is posted only when the view asks for the callback.
                        if (view.isFollowCallBack()) {
                            EventBus.getDefault().post(new FollowEvent(true));
                        }
                    } else {
                        ToastUtils.showShortToast("关注失败，请重试!");
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (view != null) {
                    view.loadDialog(View.GONE);
                    // Shows the server's message if present, otherwise a fixed failure text; a
                    // null error shows nothing.
                    if (error != null)
                        ToastUtils.showShortToast(error.getErrMsg() == null ? "关注失败!" : error.getErrMsg());
                }
            }
        }, "UserPagePresenter_followUser");

        activity.addVolleyTag("UserPagePresenter_followUser");
    }

    @Override
    public void loadRelation(final String memberId) {
        view.loadDialog(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("follow_member_id", memberId);
        // Despite its name, this method sends the unfollow request, keyed by follow_member_id.
        VolleyManager.getInstance().getSigned("https://api.service.example/api/member/unfollow/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (view != null) {
                    view.loadDialog(View.GONE);
                    if (response.equals("1")) {
                        ToastUtils.showShortToast("取消关注成功");
                        view.setRelation(false);
                        if (mine != null) {
                            // For example, a fans count of "13" becomes 12 and is stored back as
                            // "12".
                            int count = Integer.valueOf(mine.getFans_count()) - 1;
                            mine.setFans_count(count + "");
                            view.changeFansNum(count);
                        }
                        Mine mine1 = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                        if (mine1 != null) {
                            mine1.setFollow_count(String.valueOf(Integer.parseInt(mine1.getFollow_count()) - 1));
                        }
                        if (view.isFollowCallBack()) {
                            EventBus.getDefault().post(new FollowEvent(false));
                        }
                    } else {
                        ToastUtils.showShortToast("取消关注失败，请重试!");
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (view != null) {
                    view.loadDialog(View.GONE);
                    if (error != null)
                        ToastUtils.showShortToast(error.getErrMsg() == null ? "取消关注失败!" : error.getErrMsg());
                }
            }
        }, "UserPagePresenter_disFollowUser");
        activity.addVolleyTag("UserPagePresenter_disFollowUser");

    }

}
