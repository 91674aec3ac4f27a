// Stand-in for the Facebook SDK's Sharer.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        /** Null when the post id was not returned. */
        public String getPostId() {
            return mPostId;
        }
    }
}
