/*
 * News message parsed from JSON. It is Serializable so it can travel as an Intent extra, which
 * requires every field to stay serializable, as these strings are.
 */
package com.evvotro.gov.model;

import java.io.Serializable;

/**
 * 动态消息，也随推送的 Intent 传递
 */
public class NewsModel implements Serializable {
    private String msgId;
    private String title;
    private String url;
    private String createTime;
    private String originalId;

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOriginalId() {
        return originalId;
    }
}
