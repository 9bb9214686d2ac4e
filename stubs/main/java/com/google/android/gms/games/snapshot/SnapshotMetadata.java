// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): a saved game's name and
// the device that last committed it. Parcelable, as it travels in the picker's result Intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

/**
 * Far smaller than the SDK's, which also has description, timestamps and more.
 */
public interface SnapshotMetadata extends Parcelable {

    String getUniqueName();

    String getDeviceName();
}
