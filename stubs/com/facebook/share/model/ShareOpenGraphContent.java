// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.ShareOpenGraphContent): an Open Graph
// story to share.
package com.facebook.share.model;

/**
 * Open Graph content built by its Builder, with public fields where the SDK class has getters.
 */
public final class ShareOpenGraphContent extends ShareContent {
    public final String previewPropertyName;
    public final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        previewPropertyName = builder.previewPropertyName;
        action = builder.action;
    }

    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String name) {
            previewPropertyName = name;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
