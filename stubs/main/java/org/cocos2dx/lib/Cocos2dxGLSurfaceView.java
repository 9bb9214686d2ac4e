/*
 * Stand-in for the Cocos2d-x engine's GL surface view (stubs/, not the engine). No EGL runs here:
 * queued events run in order on one thread of the view's own, the engine's GL thread, and the
 * current frame is an RGBA buffer of the view's size, blank until something is drawn into it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });
    private ByteBuffer mFrame = ByteBuffer.allocate(0);

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }

    /** The current frame: width * height RGBA pixels, rows from the bottom as GL keeps them. */
    public synchronized ByteBuffer getFrame() {
        int size = getWidth() * getHeight() * 4;
        if (mFrame.capacity() != size) {
            mFrame = ByteBuffer.allocate(size);
        }
        return mFrame;
    }

    /** A GL whose only call, glReadPixels (RGBA bytes), copies a rectangle of the current frame. */
    public GL10 getCurrentGL() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (!method.getName().equals("glReadPixels")) {
                throw new UnsupportedOperationException(method.getName());
            }
            // Format and type are ignored and the rectangle is not clipped, unlike GL's
            // glReadPixels.
            int x = (Integer) args[0], y = (Integer) args[1], w = (Integer) args[2], h = (Integer) args[3];
            byte[] frame = getFrame().array();
            // Like GL, writes from the buffer's position and leaves the position where it was.
            ByteBuffer out = ((ByteBuffer) args[6]).duplicate();
            for (int row = y; row < y + h; row++) {
                out.put(frame, (row * getWidth() + x) * 4, w * 4);
            }
            return null;
        });
    }
}
