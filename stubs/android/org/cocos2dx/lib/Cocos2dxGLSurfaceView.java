/*
 * Stand-in for the Cocos2d-x game engine's view. The engine and its renderer are not here: the
 * view is a plain placeholder that shows one solid colour where the game would be drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
	}
}
