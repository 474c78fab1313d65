// Stand-in for one Appnext native ad: the fields that the app reads.
package com.appnext.appnextsdk.API;

public class AppnextAd {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String packageName;
    private final String revenueRate;

    public AppnextAd(String title, String description, String imageUrl, String packageName,
            String revenueRate) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.revenueRate = revenueRate;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdDescription() {
        return description;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public String getAdPackage() {
        return packageName;
    }

    public String getRevenueRate() {
        return revenueRate;
    }
}
