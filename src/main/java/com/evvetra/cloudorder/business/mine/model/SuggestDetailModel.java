/*
 * Holds one suggestion with its reply, the time of each and up to three picture ids. All of them
 * are strings behind plain getters and setters.
 */
package com.evvetra.cloudorder.business.mine.model;

public class SuggestDetailModel {
    private String suggestContent;//	建议内容
    private String recallContent;//回复内容
    /**
     * The three picture slots are separate fields rather than a list, so a fourth picture needs a
     * new field pair, and an unused slot stays null.
     */
    private String llPic1;//	图片id1
    private String llPic2;//		图片id2
    private String llPic3;//		图片id3
    private String suggestTime;//	建议时间
    private String recallTime;//	回复时间

    public String getSuggestContent() {
        return suggestContent;
    }

    public void setSuggestContent(String suggestContent) {
        this.suggestContent = suggestContent;
    }

    /**
     * The reply content and recallTime are set independently, so one may be present while the
     * other is null.
     */
    public String getRecallContent() {
        return recallContent;
    }

    public void setRecallContent(String recallContent) {
        this.recallContent = recallContent;
    }

    public String getLlPic1() {
        return llPic1;
    }

    public void setLlPic1(String llPic1) {
        this.llPic1 = llPic1;
    }

    public String getLlPic2() {
        return llPic2;
    }

    public void setLlPic2(String llPic2) {
        this.llPic2 = llPic2;
    }

    public String getLlPic3() {
        return llPic3;
    }

    public void setLlPic3(String llPic3) {
        this.llPic3 = llPic3;
    }

    public String getSuggestTime() {
        return suggestTime;
    }

    public void setSuggestTime(String suggestTime) {
        this.suggestTime = suggestTime;
    }

    public String getRecallTime() {
        return recallTime;
    }

    public void setRecallTime(String recallTime) {
        this.recallTime = recallTime;
    }
}
