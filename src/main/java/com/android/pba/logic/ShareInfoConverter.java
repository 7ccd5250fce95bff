/*
 * Flattens a share detail or a special topic into one list of ShareInfoEntity rows, each wrapping
 * at most one item. It also encodes an uploaded image as a small JSON array string.
 * toShareInfoEntities emits rows in a fixed order: picture-text items, related shares, internal
 * blocks, external blocks, related goods, the snap_up item and finally the ShareInfo itself.
 * toSpecialEntities follows the same pattern without blocks and ends with the SpecialEntity, so
 * the source object is always the last row.
 */
package com.android.pba.logic;

import com.android.pba.entity.ExternalBlock;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.InternalBlock;
import com.android.pba.entity.RelationGood;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.ShareInfoEntity;
import com.android.pba.entity.ShareInfo_Pic;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShareInfoConverter {
    private static final String TAG = ShareInfoConverter.class.getSimpleName();

    /**
     * Produces an array holding one inner array of url, width and height; for example, url a.jpg
     * with width "640" and height "480" gives [["a.jpg",640,480]]. Width and height must be
     * numeric strings, or Integer.parseInt throws NumberFormatException; a null bean throws before
     * anything is built.
     */
    public static String toUpyunJson(UpyunBean bean) {
        StringBuilder imagesJson = new StringBuilder();
        imagesJson.append("[");
        imagesJson.append("[");
        imagesJson.append("\"" + bean.getUrl() + "\",");
        imagesJson.append(Integer.parseInt(bean.getImage_width()) + ",");
        imagesJson.append(Integer.parseInt(bean.getImage_height()));
        imagesJson.append("]");
        imagesJson.append("]");
        Logger.logWarn(TAG, imagesJson.toString());
        return imagesJson.toString();
    }
    /**
     * Returns null for a null bean; otherwise it adds an empty string in second place, giving
     * [["a.jpg","",640,480]], the same pic, info, width, height order that toShareInfoEntities
     * reads from share_pics.
     */
    public static String toUpyunJsonNullable(UpyunBean bean) {
        
        String str = null;
        if(bean==null)
            return str;
        
        StringBuilder imagesJson = new StringBuilder();
        imagesJson.append("[");
        imagesJson.append("[");
        imagesJson.append("\"" + bean.getUrl() + "\",");
        imagesJson.append("\"\",");
        imagesJson.append(Integer.parseInt(bean.getImage_width()) + ",");
        imagesJson.append(Integer.parseInt(bean.getImage_height()));
        imagesJson.append("]");
        imagesJson.append("]");
        Logger.logWarn(TAG, imagesJson.toString());
        return imagesJson.toString();
    }

    /**
     * shareInfo must be non-null because getShare_pics is read at once.
     */
    public List<ShareInfoEntity> toShareInfoEntities(ShareInfo shareInfo) {
        List<ShareInfoEntity> mList = new ArrayList<ShareInfoEntity>();
        List<List<String>> share_pics = shareInfo.getShare_pics();
        if (share_pics != null && !share_pics.isEmpty()) {
            int picsSize = share_pics.size();
            Logger.logWarn(TAG, "===图文内容长度=== " + picsSize);
            // 添加图文内容
            for (int i = 0; i < picsSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                ShareInfo_Pic shareInfo_pic = new ShareInfo_Pic();
                // Each inner list needs at least four entries, read as picture, info text, width
                // and height; a shorter list throws IndexOutOfBoundsException.
                shareInfo_pic.setPic(share_pics.get(i).get(0));
                shareInfo_pic.setInfo(share_pics.get(i).get(1));
                shareInfo_pic.setWidth(share_pics.get(i).get(2));
                shareInfo_pic.setHeight(share_pics.get(i).get(3));
                shareInfoentity.setShareInfo_pic(shareInfo_pic);
                mList.add(shareInfoentity);
            }
        }

        // 添加分享列表内容
        List<Share> shareList = shareInfo.getRelation_share();
        if (shareList != null && !shareList.isEmpty()) {
            int shareListSize = shareList.size();
            for (int i = 0; i < shareListSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();

                Share share = shareList.get(i);

                // The first related share is marked with is_praise 1 before wrapping; this changes
                // the Share object held by shareInfo itself.
                if (i == 0) {
                    share.setIs_praise(1);
                }

                shareInfoentity.setShare(share);
                mList.add(shareInfoentity);
            }
        }
        List<InternalBlock> listInternalBlock = shareInfo.getInternalBlock();
        if (listInternalBlock != null && !listInternalBlock.isEmpty()) {
            for (InternalBlock internalBlock : listInternalBlock) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                // Null blocks are skipped here and in the external loop, so those lists may yield
                // fewer rows than entries.
                if (internalBlock != null) {
                    shareInfoentity.setInternalBlock(internalBlock);
                    mList.add(shareInfoentity);
                }
            }
        }

        List<ExternalBlock> listExtBlock = shareInfo.getExternalBlocks();
        if (listExtBlock != null && !listExtBlock.isEmpty()) {
            for (ExternalBlock externalBlock : listExtBlock) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                if (externalBlock != null) {
                    shareInfoentity.setExternalBlock(externalBlock);
                    mList.add(shareInfoentity);
                }
            }
        }

        // 关联商品
        List<RelationGood> relationGoodsList = shareInfo.getRelation_goods();
        if (relationGoodsList != null && !relationGoodsList.isEmpty()) {
            int relationGoodsSize = relationGoodsList.size();
            Logger.logWarn(TAG, "===关联商品长度=== " + relationGoodsSize);
            for (int i = 0; i < relationGoodsSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                RelationGood relationGood = relationGoodsList.get(i);
                // Unlike blocks, a null related good still adds an empty row, so the row count
                // matches the list size.
                if (relationGood != null) {
                    shareInfoentity.setRelationGood(relationGood);
                }
                mList.add(shareInfoentity);
            }
        }
        // 商品
        IntegrationEntity snap_up = shareInfo.getSnap_up();
        if (snap_up != null) {
            ShareInfoEntity shareInfoentity = new ShareInfoEntity();
            shareInfoentity.setSnap(snap_up);
            mList.add(shareInfoentity);
        }
        // 添加分享信息
        if (shareInfo != null) {
            ShareInfoEntity shareInfoentity = new ShareInfoEntity();
            shareInfoentity.setInfo(shareInfo);
            mList.add(shareInfoentity);
        }
        return mList;
    }

    /**
     * Same layout as toShareInfoEntities minus the internal and external blocks; specialEntity
     * must be non-null because it is read at once.
     */
    public List<ShareInfoEntity> toSpecialEntities(SpecialEntity specialEntity) {
        List<ShareInfoEntity> mList = new ArrayList<ShareInfoEntity>();
        List<List<String>> special_content = specialEntity.getSpecial_content();
        if (special_content != null && !special_content.isEmpty()) {
            int picsSize = special_content.size();
            Logger.logWarn(TAG, "===图文内容长度=== " + picsSize);
            // 添加图文内容
            for (int i = 0; i < picsSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                ShareInfo_Pic shareInfo_pic = new ShareInfo_Pic();
                // An empty inner list throws here at get(0).
                shareInfo_pic.setPic(special_content.get(i).get(0));
                // Width and height are set only for lists of exactly three entries, read as pic,
                // width, height: ["x.jpg","640","480"] sets both, while one, two or four entries
                // leave only the picture. There is no info slot here, unlike share_pics.
                if (special_content.get(i).size() == 3) {
                    shareInfo_pic.setWidth(special_content.get(i).get(1));
                    shareInfo_pic.setHeight(special_content.get(i).get(2));
                }
                shareInfoentity.setShareInfo_pic(shareInfo_pic);
                mList.add(shareInfoentity);
            }
        }

        // 添加分享列表内容
        List<Share> shareList = specialEntity.getShares();
        if (shareList != null && !shareList.isEmpty()) {
            int shareListSize = shareList.size();
            for (int i = 0; i < shareListSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();

                Share share = shareList.get(i);

                // Same first-share is_praise marking, applied to the SpecialEntity's own Share
                // objects.
                if (i == 0) {
                    share.setIs_praise(1);
                }

                shareInfoentity.setShare(share);
                mList.add(shareInfoentity);
            }
        }

        // 关联商品
        List<RelationGood> relationGoodsList = specialEntity.getRelation_goods();
        if (relationGoodsList != null && !relationGoodsList.isEmpty()) {
            int relationGoodsSize = relationGoodsList.size();
            Logger.logWarn(TAG, "===关联商品长度=== " + relationGoodsSize);
            for (int i = 0; i < relationGoodsSize; i++) {
                ShareInfoEntity shareInfoentity = new ShareInfoEntity();
                RelationGood relationGood = relationGoodsList.get(i);
                if (relationGood != null) {
                    shareInfoentity.setRelationGood(relationGood);
                }
                mList.add(shareInfoentity);
            }
        }
        // 商品
        IntegrationEntity snap_up = specialEntity.getSnap_up();
        if (snap_up != null) {
            ShareInfoEntity shareInfoentity = new ShareInfoEntity();
            shareInfoentity.setSnap(snap_up);
            mList.add(shareInfoentity);
        }
        // 添加专题信息
        if (specialEntity != null) {
            // The last row wraps the SpecialEntity itself through setSpecial.
            ShareInfoEntity shareInfoentity = new ShareInfoEntity();
            shareInfoentity.setSpecial(specialEntity);
            mList.add(shareInfoentity);
        }
        return mList;
    }
}
