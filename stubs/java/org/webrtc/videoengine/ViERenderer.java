/* Stand-in for the webrtc video engine's renderer factory (org.webrtc.videoengine, part of the
 * closed conferencing engine's native video): gives the surface the engine would render into. */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        SurfaceView view = new SurfaceView(context);
        if (useOpenGLES2) {
            view.setZOrderMediaOverlay(true);
        }
        return view;
    }
}
