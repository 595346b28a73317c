/*
 * Byte helpers for the framework. hexStringToBytes parses two hex digits per byte. AES encrypts or
 * decrypts a whole buffer in ECB mode with PKCS5 padding, and it returns null instead of throwing
 * when the cipher rejects the key or the data.
 */
package uug.frame.tool;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CodeCase {
	
	public static byte[] hexStringToBytes( String hex ) {
		// An odd-length string loses its last digit: "abc" gives one byte, 0xAB; a non-hex pair
		// throws NumberFormatException.
		byte[] result = new byte[ hex.length() / 2 ];
		
		for ( int i = 0 ; i < result.length ; i++ ) {
			result[ i ] = (byte) Integer.parseInt( hex.substring( i * 2 , i * 2 + 2 ) , 16 );
		}
		
		return result;
	}
	
	public static class AES {
		
		public static byte[] decrypt( byte[] content , byte[] key ) {
			return crypt( Cipher.DECRYPT_MODE , content , key );
		}
		
		public static byte[] encrypt( byte[] content , byte[] key ) {
			return crypt( Cipher.ENCRYPT_MODE , content , key );
		}
		
		private static byte[] crypt( int mode , byte[] content , byte[] key ) {
			try {
				Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
				// A key that is not 16, 24 or 32 bytes fails here and the method returns null.
				cipher.init( mode , new SecretKeySpec( key , "AES" ) );
				return cipher.doFinal( content );
			} catch ( GeneralSecurityException e ) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
