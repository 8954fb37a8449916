// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.SharePhoto): one photo of a photo share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    public final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
