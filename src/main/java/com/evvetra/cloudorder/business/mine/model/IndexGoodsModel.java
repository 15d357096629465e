/*
 * Bundles three strings with a list of CellAdaptorModel items, each exposed through a plain getter
 * and setter with no checks.
 */
package com.evvetra.cloudorder.business.mine.model;

import com.evvetra.cloudorder.business.mall.model.CellAdaptorModel;

import java.util.List;

public class IndexGoodsModel {
    private String imgId;
    private String kind;
    private String imgPicId;
    private List<CellAdaptorModel> goodsImgs;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public List<CellAdaptorModel> getGoodsImgs() {
        return goodsImgs;
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getGoodsImgs, and a null list stays null.
     */
    public void setGoodsImgs(List<CellAdaptorModel> goodsImgs) {
        this.goodsImgs = goodsImgs;
    }

    public String getImgPicId() {
        return imgPicId;
    }

    public void setImgPicId(String imgPicId) {
        this.imgPicId = imgPicId;
    }

}
