// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.SharePhotoContent): photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos are a public list here; the SDK class offers getPhotos.
 */
public final class SharePhotoContent extends ShareContent {
    public final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhotos(List<SharePhoto> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
