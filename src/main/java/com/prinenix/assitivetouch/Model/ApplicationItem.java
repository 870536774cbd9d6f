package com.prinenix.assitivetouch.Model;

/**
 * One app in the host's list, read by Gson: {"appName":..,"imageUrl":..,"appUrl":..}.
 * imageUrl has no scheme; AppApsListAdapter prefixes "http://".
 */
public class ApplicationItem {

    private String appName;
    private String imageUrl;
    private String appUrl;

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
