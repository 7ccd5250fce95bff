/*
 * Holds the parts of one shared post's detail view as separate sections: internal and external
 * link blocks, a share block, a special area, pictures, related goods, snap, post content and
 * comments. Each section has its own getter and setter. None is set by default, so every section
 * stays null until its setter runs, and callers must check for null before using one. No section
 * depends on another; the object only groups them.
 */
package com.android.pba.entity;

public class ShareInfoEntity {
    //内链区域
    private InternalBlock internalBlock;
    //外链区域
    private ExternalBlock externalBlock;
    //分享区域
    private Share share;
    //特别区域
    private SpecialEntity special;
    //晒单图片区域
    private ShareInfo_Pic shareInfo_pic;
    //晒单相关商品
    private RelationGood relationGood;
    /**
     * Typed as IntegrationEntity rather than a snap-specific type; the getter and setter pass it
     * through unchanged, with no checks.
     */
    private IntegrationEntity snap;
    //晒单内容
    private ShareInfo info;
    //评论
    private ShareComment comment;

    public InternalBlock getInternalBlock() {
        return internalBlock;
    }

    public void setInternalBlock(InternalBlock internalBlock) {
        this.internalBlock = internalBlock;
    }

    public ExternalBlock getExternalBlock() {
        return externalBlock;
    }

    public void setExternalBlock(ExternalBlock externalBlock) {
        this.externalBlock = externalBlock;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public SpecialEntity getSpecial() {
        return special;
    }

    public void setSpecial(SpecialEntity special) {
        this.special = special;
    }

    public ShareInfo_Pic getShareInfo_pic() {
        return shareInfo_pic;
    }

    public void setShareInfo_pic(ShareInfo_Pic shareInfo_pic) {
        this.shareInfo_pic = shareInfo_pic;
    }

    public RelationGood getRelationGood() {
        return relationGood;
    }

    public void setRelationGood(RelationGood relationGood) {
        this.relationGood = relationGood;
    }

    public IntegrationEntity getSnap() {
        return snap;
    }

    public void setSnap(IntegrationEntity snap) {
        this.snap = snap;
    }

    public ShareInfo getInfo() {
        return info;
    }

    public void setInfo(ShareInfo info) {
        this.info = info;
    }

    public ShareComment getComment() {
        return comment;
    }

    public void setComment(ShareComment comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        // Prints all nine sections, in an order different from the field order; each appears
        // through its own toString, or as null when unset.
        return "ShareInfoEntity [shareInfo_pic=" + shareInfo_pic
                + ", relationGood=" + relationGood + ", snap=" + snap
                + ", info=" + info + ", comment=" + comment + ", share="
                + share + ", special=" + special + ", internalBlock="
                + internalBlock + ", externalBlock=" + externalBlock + "]";
    }
}
