// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the bytes of an opened
// saved game.
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {

    /** Replaces the contents. */
    boolean writeBytes(byte[] content);

    /**
     * Declares no IOException, unlike the SDK's readFully.
     */
    byte[] readFully();
}
