/*
 * Sets AppControl.appControl.bannerReady to true when b is called, provided that instance exists;
 * a does nothing.
 */
package uug.frame;

import uug.a.d;

class BannerReadyCallback implements d {

	@Override
	public void a() {

	}

	@Override
	public void b() {
		if (AppControl.appControl != null) {
			AppControl.appControl.bannerReady = true;
		}
	}

}
