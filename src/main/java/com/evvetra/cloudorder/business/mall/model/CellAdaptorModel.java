/*
 * Mutable holder for one cell's image id and goods id, with no validation; both stay null until
 * their setters run.
 */
package com.evvetra.cloudorder.business.mall.model;

/**
 * 首页分类格子里的一个商品图片：图片 id 与点开的商品 id
 */
public class CellAdaptorModel {
    private String imgId;
    private String goodsId;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
