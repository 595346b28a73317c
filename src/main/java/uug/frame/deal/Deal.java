/*
 * A DataPacker under the message name; getBytes returns its packed form.
 */
package uug.frame.deal;

import uug.frame.tool.DataPacker;

public class Deal extends DataPacker {
	
	public Deal() {
		super();
	}
	
	public Deal( byte[] buffer ) {
		super( buffer );
	}
	
	public byte[] getBytes() {
		return toBytes();
	}

}
