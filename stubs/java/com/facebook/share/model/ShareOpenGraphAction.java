// Stand-in for the Facebook SDK's ShareOpenGraphAction.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final Map<String, ShareOpenGraphObject> mObjects;

    private ShareOpenGraphAction(Map<String, ShareOpenGraphObject> objects) {
        mObjects = objects;
    }

    public ShareOpenGraphObject getObject(String key) {
        return mObjects.get(key);
    }

    public static final class Builder {
        private final Map<String, ShareOpenGraphObject> mObjects = new HashMap<>();

        /**
         * The type is dropped here, unlike the SDK, whose builder keeps it for getActionType.
         */
        public Builder setActionType(String actionType) {
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mObjects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(new HashMap<>(mObjects));
        }
    }
}
