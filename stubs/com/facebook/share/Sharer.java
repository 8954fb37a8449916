// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.Sharer): the result type of a share.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result carries getPostId.
     */
    final class Result {
    }
}
