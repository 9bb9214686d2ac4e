// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the SDK entry point.
// There is nothing to set up; the stand-in's state lives in PlayGames.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {}

    /**
     * Empty in this stub; the SDK sets itself up in this call.
     */
    public static void initialize(Context context) {
    }
}
