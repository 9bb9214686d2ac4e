// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): tells whether a buffer
// loaded in pages has more to load.
package com.google.android.gms.common.data;

public final class DataBufferUtils {

    private DataBufferUtils() {}

    public static boolean hasNextPage(AbstractDataBuffer<?> buffer) {
        return buffer.hasNextPage;
    }
}
