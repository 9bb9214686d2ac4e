/*
 * Lets other code ask for the GL surface size and the current GL10 interface.
 */
package com.utils;

import javax.microedition.khronos.opengles.GL10;

public interface IShareHelper {
    int getGLSurfaceWidth();
    int getGLSurfaceHeight();

    GL10 getCurrentGL();
}
