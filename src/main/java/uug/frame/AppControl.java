/*
 * Holds the app-wide AppControl singleton that starts and stops the framework. init builds it and
 * keeps the ad parameters, then prepares storage and the HTTP, download and TLS helpers, reading
 * the TLS key store from the asset h5server.bks. deinit stops the three network helpers and clears
 * the singleton.
 */
package uug.frame;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import uug.a.a_2;
import uug.a.e;
import uug.frame.data.DataManager;
import uug.frame.http.H5Download;
import uug.frame.http.H5Request;
import uug.frame.http.H5SSLSocket;

public class AppControl {
	
	public static AppControl appControl = null;
	
	public boolean bannerReady = false;
	
	private e param;
	
	public static void init( Context context , e param ) {
		appControl = new AppControl();
		appControl.param = param;
		
		DataManager.init( context );
		
		H5Request.init();
		H5Download.init();
		
		try {
			InputStream keyStore = context.getAssets().open( "h5server.bks" );
			H5SSLSocket.init( keyStore );
			keyStore.close();
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
	}
	
	public static void setBannerAdView( a_2 bannerView ) {
		// Needs init to have run first: with appControl null, reading param throws
		// NullPointerException.
		bannerView.a( appControl.param , new BannerReadyCallback() );
	}
	
	public static void deinit() {
		H5Request.deinit();
		H5Download.deinit();
		H5SSLSocket.deinit();
		appControl = null;
	}

}
