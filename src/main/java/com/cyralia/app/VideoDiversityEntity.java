/*
 * Episode as the server sends it; Gson sets the private fields from JSON keys of the same names,
 * such as "videoUrl".
 */
package com.cyralia.app;

/**
 * 剧集
 */
public class VideoDiversityEntity {

    /**
     * 剧集id
     */
    private Long id;
    /**
     * 所属视频（剧）的id
     */
    private Long videoId;
    /**
     * 剧集名称
     */
    private String name;
    /**
     * 播放地址
     */
    private String videoUrl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
