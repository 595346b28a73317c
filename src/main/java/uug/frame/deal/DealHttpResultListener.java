/*
 * Turns an H5Request HTTP result into a deal callback: the raw bytes are unpacked by the stored
 * sender, then passed with the caller's own userData to the DealData's listener.
 */
package uug.frame.deal;

import java.io.UnsupportedEncodingException;

import uug.frame.http.H5Request;

class DealHttpResultListener implements H5Request.HttpResultListener {
	final DealSender sender;
	
	DealHttpResultListener( DealSender sender ) {
		this.sender = sender;
	}
	
	public void HttpResult( byte[] result , Object userData ) {
		if ( userData instanceof DealSender.DealData ) {
			DealSender.DealData dealData = (DealSender.DealData) userData;
			Deal deal = null;
			try {
				deal = sender.dealUnpack( result );
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			}
			// The listener is still called with a null deal when unpacking throws.
			dealData.listener.onDealResult( deal , dealData.userData );
		}
	}
}
