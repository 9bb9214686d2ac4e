// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): saved games kept in
// PlayGames by name (bytes, description, device name). open() answers a conflict only for a name
// a test marked and only under RESOLUTION_POLICY_MANUAL; under any other policy it answers the data.
// With no connected network, open() fails as the real service would.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final int DISPLAY_LIMIT_NONE = -1;

    public static class DataOrConflict<T> {
        private final T data;
        private final boolean conflict;

        DataOrConflict(T data, boolean conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict;
        }

        /** Null when this is a conflict. */
        public T getData() {
            return data;
        }
    }

    private final Activity activity;

    SnapshotsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        return Tasks.forResult(new Intent(PlayGames.ACTION_SELECT_SNAPSHOT));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return Tasks.forException(new IOException("offline"));
        if (!PlayGames.snapshotData.containsKey(name)) {
            if (!createIfNotFound) return Tasks.forException(new IllegalStateException("no snapshot named " + name));
            PlayGames.snapshotData.put(name, new byte[0]);
            PlayGames.snapshotMeta.put(name, new Metadata(name, null, null));
        }
        if (conflictPolicy == RESOLUTION_POLICY_MANUAL && PlayGames.snapshotConflicts.contains(name)) {
            // A conflict here carries no data and no conflict object, whereas the real client
            // answers a SnapshotConflict that holds both versions to choose between.
            return Tasks.forResult(new DataOrConflict<>(null, true));
        }
        Snapshot snapshot = new OpenSnapshot(PlayGames.snapshotMeta.get(name), PlayGames.snapshotData.get(name));
        return Tasks.forResult(new DataOrConflict<>(snapshot, false));
    }

    /** Stores the snapshot's bytes with the change's description and this device's name. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        Metadata metadata = new Metadata(name, change.getDescription(), Build.MODEL);
        PlayGames.snapshotData.put(name, snapshot.getSnapshotContents().readFully());
        PlayGames.snapshotMeta.put(name, metadata);
        return Tasks.forResult(metadata);
    }

    /** Public, as Parcel needs to reach its CREATOR. */
    public static final class Metadata implements SnapshotMetadata {
        public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel in) {
                return new Metadata(in.readString(), in.readString(), in.readString());
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };

        final String uniqueName;
        final String description;
        final String deviceName;

        Metadata(String uniqueName, String description, String deviceName) {
            this.uniqueName = uniqueName;
            this.description = description;
            this.deviceName = deviceName;
        }

        @Override
        public String getUniqueName() {
            return uniqueName;
        }

        /** Null until the snapshot is first committed. */
        @Override
        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(uniqueName);
            out.writeString(description);
            out.writeString(deviceName);
        }
    }

    /** An opened snapshot: a copy of the stored bytes, written back by commitAndClose. */
    private static final class OpenSnapshot implements Snapshot, SnapshotContents {
        private final SnapshotMetadata metadata;
        private byte[] bytes;

        OpenSnapshot(SnapshotMetadata metadata, byte[] bytes) {
            this.metadata = metadata;
            this.bytes = bytes.clone();
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return metadata;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }

        @Override
        public byte[] readFully() {
            // Never fails, unlike the real SnapshotContents.readFully, which declares IOException.
            return bytes.clone();
        }
    }
}
