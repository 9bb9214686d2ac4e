// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): wraps what a client
// loaded; get() may be null (e.g. no score for the local player).
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
