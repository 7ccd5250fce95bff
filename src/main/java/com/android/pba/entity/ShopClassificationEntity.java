/*
 * Describes one category entry in the mall's classification list, pairing a display name with an
 * item type and an optional tag. The two constructors differ only in whether the English name is
 * set. position is set by neither constructor and stays null until setPosition runs.
 */
package com.android.pba.entity;

/**
 * 天天商城分类
 */
public class ShopClassificationEntity {
    private String tagName;  //分类的名称
    private String tagNameEn;  //分类的英文名称
    private int itemType;   // 分类的状态 整体分类或者内部更细分类
    private ShopTagEntity shopTagEntity;
    private String position;  //左侧栏选中后的位置

    public ShopClassificationEntity(String tagName, int itemType, ShopTagEntity shopTagEntity) {
        this.tagName = tagName;
        this.itemType = itemType;
        this.shopTagEntity = shopTagEntity;
    }

    public ShopClassificationEntity(String tagName, String tagNameEn, int itemType, ShopTagEntity shopTagEntity) {
        this.tagName = tagName;
        this.tagNameEn = tagNameEn;
        this.itemType = itemType;
        this.shopTagEntity = shopTagEntity;
    }

    public String getTagNameEn() {
        return tagNameEn;
    }

    public void setTagNameEn(String tagNameEn) {
        this.tagNameEn = tagNameEn;
    }

    /**
     * This accessor pair is named getName/setName, yet it reads and writes tagName, so code
     * looking for getTagName will not find it.
     */
    public String getName() {
        return tagName;
    }

    public void setName(String tagName) {
        this.tagName = tagName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ShopTagEntity getShopTagEntity() {
        return shopTagEntity;
    }

    public void setShopTagEntity(ShopTagEntity shopTagEntity) {
        this.shopTagEntity = shopTagEntity;
    }

    public String getPosition() {
        
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Leaves out tagNameEn, so two entries that differ only in English name print the same.
        return "ShopClassificationEntity{" +
                "tagName='" + tagName + '\'' +
                ", itemType=" + itemType +
                ", shopTagEntity=" + shopTagEntity +
                ", position='" + position + '\'' +
                '}';
    }
}
