// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.ShareOpenGraphObject): an Open Graph
// object's properties.
package com.facebook.share.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties are one public map here; the SDK class reads each one through getString.
 */
public final class ShareOpenGraphObject {
    public final Map<String, String> properties;

    private ShareOpenGraphObject(Builder builder) {
        properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    public static final class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
