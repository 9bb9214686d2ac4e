/*
 * Stand-in for the Cocos2d-x engine's activity (stubs/, not the engine): only what the project's
 * code calls. It shows the engine's GL surface view and runs work on that view's GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class Cocos2dxActivity extends ComponentActivity {
    private static Cocos2dxActivity sActivity = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
