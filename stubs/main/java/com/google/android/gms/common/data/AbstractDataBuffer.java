// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the base of the
// in-memory buffers (players, leaderboard scores): a copied list of rows plus whether the source
// has more after them.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {

    private final List<T> rows;
    final boolean hasNextPage;

    protected AbstractDataBuffer(List<T> rows, boolean hasNextPage) {
        this.rows = new ArrayList<>(rows);
        this.hasNextPage = hasNextPage;
    }

    public int getCount() {
        return rows.size();
    }

    @Override
    public Iterator<T> iterator() {
        return rows.iterator();
    }

    /** Drops the rows. */
    public void release() {
        rows.clear();
    }
}
