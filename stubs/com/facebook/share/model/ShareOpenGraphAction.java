// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.model.ShareOpenGraphAction): an Open Graph
// action and the objects it names.
package com.facebook.share.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action built by its Builder; its type and objects are public fields, where the SDK class has
 * getters.
 */
public final class ShareOpenGraphAction {
    public final String actionType;
    public final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = Collections.unmodifiableMap(new LinkedHashMap<>(builder.objects));
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
