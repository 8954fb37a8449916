/*
 * Holds the four values of a link share as plain mutable properties. Each starts as null, and each
 * setter stores what it is given unchanged, so a caller fills only the fields it needs before
 * handing the object on.
 */
package com.welbetec.gaeagame.share;

/**
 * The type Share params: the link share's title, image, description and link.
 */
public class ShareParams {
    private String title;
    private String imageUrl;
    private String description;
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
