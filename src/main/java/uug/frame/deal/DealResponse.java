/*
 * Turns received bytes into a Deal, and passes null through as null.
 */
package uug.frame.deal;

public class DealResponse {
	
	public static Deal parse( byte[] data ) {
		if ( data == null ) {
			return null;
		}
		return new Deal( data );
	}

}
