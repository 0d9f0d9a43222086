/*
 * Holds video configuration strings: a video number message, links for activation codes,
 * cooperation and app updates, and a tip shown at the bottom. Each field has a matching getter and
 * setter with no checks, so any value, null included, passes through unchanged, and every field
 * stays null until its setter runs.
 */
package com.cyralia.app;

/**
 * 视频配置信息
 */
public class VideoSetupInfoEntity {

    /**
     * 视频号
     */
    private String videoNumMsg;

    /**
     * 视频激活码链接
     */
    private String videoActiveCodeUrl;
    /**
     * 视频合作链接
     */
    private String videoCooperateUrl;
    /**
     * 视频应用更新链接
     */
    private String videoAppUpdateUrl;
    /**
     * 视频底部提示
     */
    private String videoBottomTip;

    public String getVideoNumMsg() {
        return videoNumMsg;
    }

    public void setVideoNumMsg(String videoNumMsg) {
        this.videoNumMsg = videoNumMsg;
    }

    public String getVideoActiveCodeUrl() {
        return videoActiveCodeUrl;
    }

    public void setVideoActiveCodeUrl(String videoActiveCodeUrl) {
        this.videoActiveCodeUrl = videoActiveCodeUrl;
    }

    public String getVideoCooperateUrl() {
        return videoCooperateUrl;
    }

    public void setVideoCooperateUrl(String videoCooperateUrl) {
        this.videoCooperateUrl = videoCooperateUrl;
    }

    public String getVideoAppUpdateUrl() {
        return videoAppUpdateUrl;
    }

    public void setVideoAppUpdateUrl(String videoAppUpdateUrl) {
        this.videoAppUpdateUrl = videoAppUpdateUrl;
    }

    public String getVideoBottomTip() {
        return videoBottomTip;
    }

    public void setVideoBottomTip(String videoBottomTip) {
        this.videoBottomTip = videoBottomTip;
    }
}
