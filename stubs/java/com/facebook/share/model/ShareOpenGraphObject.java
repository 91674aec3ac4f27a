// Stand-in for the Facebook SDK's ShareOpenGraphObject: the og: properties of the shared thing.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    private final Map<String, String> mProperties;

    private ShareOpenGraphObject(Map<String, String> properties) {
        mProperties = properties;
    }

    public String getString(String key) {
        return mProperties.get(key);
    }

    public static final class Builder {
        private final Map<String, String> mProperties = new HashMap<>();

        public Builder putString(String key, String value) {
            mProperties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new HashMap<>(mProperties));
        }
    }
}
