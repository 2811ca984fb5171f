/*
 * Stand-in for com.taigu.framework.update.UpdateResponse of the app's outside framework, which
 * can't be had: the server's latest version, whether it is forced, its download url and its log.
 */
package com.taigu.framework.update;

public class UpdateResponse {

    private String version;
    private String impose_update;
    private String url;
    private String update_log;

    public String getVersion() {
        return version;
    }

    public String getImpose_update() {
        return impose_update;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdate_log() {
        return update_log;
    }
}
