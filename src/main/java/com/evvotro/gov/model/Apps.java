/*
 * Immutable apps-list entry holding a title, a description and the drawable resource id that
 * AppsAdapter passes to setImageResource.
 */
package com.evvotro.gov.model;

/**
 * 应用列表项
 */
public class Apps {
    private String title;
    private String desc;
    private int icon;

    public Apps(String title, String desc, int icon) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }
}
