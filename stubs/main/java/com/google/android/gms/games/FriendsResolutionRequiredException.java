// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): how loadFriends fails
// while the test says friends-list consent is missing; the resolution is the consent screen.
package com.google.android.gms.games;

import android.app.PendingIntent;

/**
 * Extends Exception here; Play Games' extends ResolvableApiException.
 */
public class FriendsResolutionRequiredException extends Exception {

    private final PendingIntent resolution;

    FriendsResolutionRequiredException(PendingIntent resolution) {
        super("consent to share the friends list is missing");
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
