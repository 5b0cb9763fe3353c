/*
 * Carries one ad or app entry as string fields behind getters and setters. fromJson fills eight
 * fields from a list entry; the others, such as the banner, background, video and tracking URLs,
 * the price and the campaign id, are set only through their setters. The rating stays a string and
 * is parsed to a float each time getRating is called.
 */
package com.eltaria.adnetwork.model;

import org.json.JSONObject;

/**
 * One ad of the network, or one app of a developer's list. A list entry ({"apps": [...]}) holds
 * title, description, iconUrl, rating, subtitle, type, link and developerName.
 */
public class AdItem {
    /**
     * Fields stay null until they are set, except the eight that fromJson fills, which get at
     * least an empty string.
     */
    private String title;
    private String link;
    private String description;
    private String iconUrl;
    private String bannerUrl;
    private String backgroundUrl;
    private String interstitialBackgroundUrl;
    private String rating;
    private String category;
    private String price;
    private String subtitle;
    private String buttonText;
    private String type;
    private String packageName;
    private String developerName;
    private String videoUrl;
    private String trackingUrl;
    private String campaignId;

    /**
     * Returns a new item read from one list entry; missing fields are empty.
     */
    public AdItem fromJson(JSONObject json) {
        // fromJson never reads or changes the instance it is called on; it builds and returns a
        // fresh item, so any AdItem can parse an entry.
        AdItem item = new AdItem();
        // optString gives the text form of a non-string value, so a numeric rating such as 4.5
        // arrives as "4.5".
        item.title = json.optString("title");
        item.description = json.optString("description");
        item.iconUrl = json.optString("iconUrl");
        item.rating = json.optString("rating");
        item.subtitle = json.optString("subtitle");
        item.type = json.optString("type");
        item.link = json.optString("link");
        item.developerName = json.optString("developerName");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setInterstitialBackgroundUrl(String interstitialBackgroundUrl) {
        this.interstitialBackgroundUrl = interstitialBackgroundUrl;
    }

    /**
     * The rating as stars; an empty or malformed rating counts as 0.
     */
    public float getRating() {
        // "4.5" gives 4.5 and " 4 " gives 4, since parseFloat trims spaces; a rating that was
        // never set is null, and its NullPointerException also yields 0.
        try {
            return Float.parseFloat(rating);
        } catch (NullPointerException | NumberFormatException e) {
            return 0f;
        }
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
