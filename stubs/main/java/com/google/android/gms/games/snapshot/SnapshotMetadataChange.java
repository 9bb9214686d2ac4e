// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the description to
// store with a commit.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Description only; the SDK's builder also sets cover image and played time.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
