// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): an opened saved game,
// answered by SnapshotsClient.open().
package com.google.android.gms.games.snapshot;

public interface Snapshot {

    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
