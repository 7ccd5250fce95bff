/*
 * Groups the home carousel and banner slots into six lists of FindEntity, one per placement. Every
 * list starts as an empty ArrayList, so an object built with the no-argument constructor can be
 * iterated without null checks. The six-argument constructor and the setters replace the lists
 * with whatever is passed, including null. The class implements Serializable, so the whole set can
 * be written out as one object, but only if FindEntity is serializable too.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播列表
 */
public class ShopMarkEntity implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized copies fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 首页顶部通栏广告
    private List<FindEntity> onepic = new ArrayList<FindEntity>();
    // 精选活动的左侧大栏
    private List<FindEntity> twopic = new ArrayList<FindEntity>();
    // 精选活动的右侧小栏
    private List<FindEntity> htompic = new ArrayList<FindEntity>();  // 功能图标使用
    // 导航栏
    private List<FindEntity> navbanner = new ArrayList<FindEntity>();
    // 精选主题的大栏
    private List<FindEntity> threepic = new ArrayList<FindEntity>();
    // 分类展示中的最右侧
    private List<FindEntity> catpic = new ArrayList<FindEntity>();

    public ShopMarkEntity() {
        super();
    }

    /**
     * Stores the six list references as given, in the order onepic, twopic, htompic, navbanner,
     * threepic, catpic. No copy is made, and passing the lists out of order puts each one into the
     * wrong slot.
     */
    public ShopMarkEntity(List<FindEntity> onepic, List<FindEntity> twopic, List<FindEntity> htompic, List<FindEntity> navbanner, List<FindEntity> threepic, List<FindEntity> catpic) {
        this.onepic = onepic;
        this.twopic = twopic;
        this.htompic = htompic;
        this.navbanner = navbanner;
        this.threepic = threepic;
        this.catpic = catpic;
    }

    public List<FindEntity> getOnepic() {
        return onepic;
    }

    public void setOnepic(List<FindEntity> onepic) {
        this.onepic = onepic;
    }

    public List<FindEntity> getTwopic() {
        return twopic;
    }

    public void setTwopic(List<FindEntity> twopic) {
        this.twopic = twopic;
    }

    public List<FindEntity> getHtompic() {
        return htompic;
    }

    public void setHtompic(List<FindEntity> htompic) {
        this.htompic = htompic;
    }

    public List<FindEntity> getNavbanner() {
        return navbanner;
    }

    public void setNavbanner(List<FindEntity> navbanner) {
        this.navbanner = navbanner;
    }

    public List<FindEntity> getThreepic() {
        return threepic;
    }

    public void setThreepic(List<FindEntity> threepic) {
        this.threepic = threepic;
    }

    public List<FindEntity> getCatpic() {
        return catpic;
    }

    public void setCatpic(List<FindEntity> catpic) {
        this.catpic = catpic;
    }

    @Override
    public String toString() {
        return "ShopMarkEntity{" +
                "onepic=" + onepic +
                ", twopic=" + twopic +
                ", htompic=" + htompic +
                ", navbanner=" + navbanner +
                ", threepic=" + threepic +
                ", catpic=" + catpic +
                '}';
    }
}
