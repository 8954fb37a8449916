// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.AppInviteContent): an app invite.
package com.facebook.share.model;

/**
 * An invite built by its Builder; its values are read as public final fields, where the SDK class
 * offers getters.
 */
public final class AppInviteContent extends ShareContent {
    public final String applinkUrl;
    public final String previewImageUrl;
    public final String promotionText;
    public final String promotionCode;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
        previewImageUrl = builder.previewImageUrl;
        promotionText = builder.promotionText;
        promotionCode = builder.promotionCode;
    }

    public static final class Builder {
        private String applinkUrl;
        private String previewImageUrl;
        private String promotionText;
        private String promotionCode;

        public Builder setApplinkUrl(String url) {
            applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            previewImageUrl = url;
            return this;
        }

        public Builder setPromotionDetails(String text, String code) {
            promotionText = text;
            promotionCode = code;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
