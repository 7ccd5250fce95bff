/*
 * Bundles a time string with a list of HomeGoodListBean items and three optional beans: special,
 * video and topic. Only goodListBean has a default, an empty ArrayList; time and the three beans
 * stay null until their setters run.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeFutureBean {
    private String time;
    /**
     * The getter returns this live list, so adding to the returned list changes the bean directly.
     */
    private List<HomeGoodListBean> goodListBean = new ArrayList<>();

    private HomeSpecialBean homeSpecialBean;

    private HomeVedioBean homeVedioBean;

    private HomeTopicBean homeTopicBean;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<HomeGoodListBean> getGoodListBean() {
        return goodListBean;
    }

    public void setGoodListBean(List<HomeGoodListBean> goodListBean) {
        this.goodListBean = goodListBean;
    }

    public HomeSpecialBean getHomeSpecialBean() {
        return homeSpecialBean;
    }

    public void setHomeSpecialBean(HomeSpecialBean homeSpecialBean) {
        this.homeSpecialBean = homeSpecialBean;
    }

    public HomeVedioBean getHomeVedioBean() {
        return homeVedioBean;
    }

    public void setHomeVedioBean(HomeVedioBean homeVedioBean) {
        this.homeVedioBean = homeVedioBean;
    }

    public HomeTopicBean getHomeTopicBean() {
        return homeTopicBean;
    }

    public void setHomeTopicBean(HomeTopicBean homeTopicBean) {
        this.homeTopicBean = homeTopicBean;
    }
}
