// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.ShareLinkContent): a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link share built by its Builder; its values are public final fields, where the SDK class has
 * getters such as getContentUrl.
 */
public final class ShareLinkContent extends ShareContent {
    public final Uri contentUrl;
    public final String contentTitle;
    public final Uri imageUrl;
    public final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        contentTitle = builder.contentTitle;
        imageUrl = builder.imageUrl;
        contentDescription = builder.contentDescription;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private Uri imageUrl;
        private String contentDescription;

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public Builder setContentTitle(String title) {
            contentTitle = title;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            imageUrl = url;
            return this;
        }

        public Builder setContentDescription(String description) {
            contentDescription = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
