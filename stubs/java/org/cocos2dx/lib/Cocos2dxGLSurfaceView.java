// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib). No renderer is attached, so there
// is no GL thread: queueEvent runs each event at once, in place of the engine's render thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }
}
