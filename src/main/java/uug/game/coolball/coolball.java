/*
 * Runs the Cocos2d-x game activity, overlaying a full-screen layout that holds a banner view.
 * onCreate initializes AppControl with a parameter object, then registers the banner with it;
 * onDestroy calls AppControl.deinit.
 */
package uug.game.coolball;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import uug.a.a_2;
import uug.a.e;
import uug.frame.AppControl;

public class coolball extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * <strong>1. init</strong>
		 */
		RelativeLayout rl_game = new RelativeLayout(this);
		// addContentView adds this layout beside the existing content rather than replacing it.
		addContentView(rl_game, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		a_2 bannerview = new a_2(this);
		RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These two rules pin the wrap-content banner to the top centre.
		bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerview.setLayoutParams(bannerLayoutParams);
		rl_game.addView(bannerview);
		
		/**
		 * <strong>2. set init parameters</strong>
		 */
		e gParam = new e();
		gParam.a = 2;
		gParam.b = "YOUR_APP_KEY";

		/**
		 * <strong>3. call initialization</strong>
		 */
		AppControl.init(this, gParam);
		AppControl.setBannerAdView(bannerview);

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppControl.deinit();
	}
	
	static {
		// Runs once at class load, so the native library is present before any lifecycle callback.
		System.loadLibrary("cocos2dcpp");
	}

}
