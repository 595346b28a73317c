/*
 * Turns a Deal into the form-encoded body "tag=...&sid=...&data=...", posts it through H5Request
 * or H5SSLSocket, and turns a response body back into a Deal in dealUnpack. The tag is magic,
 * version and encode concatenated, e.g. "F5FE" + "0001" + "01". The payload is Base64, or
 * AES-encrypted and then Base64 when encode is ENCODE_AES and a session supplies the key. Every
 * response comes back through the single mHttpResultListener, with a DealData carrying the
 * caller's listener and user data.
 */
package uug.frame.deal;

import java.io.UnsupportedEncodingException;

import uug.frame.data.Session;
import uug.frame.http.H5Request;
import uug.frame.http.H5SSLSocket;
import biz.source_code.base64Coder.Base64Coder;
import uug.frame.tool.CodeCase;

public class DealSender {
	public static final String ENCODE_NULL = "00";
	public static final String ENCODE_BASE64 = "01";
	public static final String ENCODE_AES = "02";
	private static final String magic = "F5FE";
	private static final String version = "0001";
	private static DealSender defaultSender = null;
	private Session session = null;
	private String encode = ENCODE_BASE64;
	/**
	 * Shared by all posts of this sender; it receives the raw response bytes with the DealData as
	 * user data, or null when the caller gave no listener.
	 */
	private H5Request.HttpResultListener mHttpResultListener = new DealHttpResultListener(this);

	public DealSender() {
		super();
	}
	
	private byte[] dealPack( Deal deal ) {
		byte[] result = null;
		
		StringBuffer preContent = new StringBuffer();
		preContent.append( "tag=" );
		preContent.append( String.format( "%s%s%s" , magic , version , encode ) );

		if ( session != null ) {
			preContent.append( "&" );
			preContent.append( "sid=" );
			preContent.append( session.sid );
		}
		
		// Any encode other than ENCODE_AES with a session set, ENCODE_NULL included, leaves this
		// null and falls through to the plain Base64 step below.
		char[] base64_result = null;
		
		if ( encode.equals( ENCODE_BASE64 ) ) {
			byte[] content = deal.getBytes();
			base64_result = Base64Coder.encode( content );
		} else if ( encode.equals( ENCODE_AES ) ) {
			if ( session != null ) {
				String str_skey = session.skey;
				
				byte[] skey = CodeCase.hexStringToBytes( str_skey );

				byte[] content = deal.getBytes();
				
				byte[] aes_result = CodeCase.AES.encrypt( content , skey );
				
				base64_result = Base64Coder.encode( aes_result );
			}
		}
		if ( base64_result == null ) {
			base64_result = Base64Coder.encode( deal.getBytes() );
		}
		
		preContent.append( "&" );
		preContent.append( "data=" );
		preContent.append( base64_result );
		
		try {
			result = preContent.toString().getBytes( "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null for null input. Each &-separated field is split at its first '='. The data is
	 * decrypted with the session key only when the tag's encode is 02 and a session is set;
	 * otherwise it is decoded as plain Base64. The decoded bytes then go to DealResponse.parse.
	 */
	final Deal dealUnpack( byte[] data ) throws UnsupportedEncodingException {
		Deal result = null;
		
		if ( data != null ) {

			String string_recv = new String( data , "UTF-8" );
			
			String[] recv_fields = string_recv.split( "&" );
			
			String recv_data = null;
			String recv_tag = null;
			
			for ( String value : recv_fields ) {
				int index = value.indexOf( "=" );
				
				String field = value.substring( 0 , index );
				
				String fieldValue = value.substring( index + 1 , value.length() );
				
				if ( field.equals( "tag" ) ) {
					recv_tag = fieldValue;
				} else if ( field.equals( "sid" ) ) {
					int sid = Integer.valueOf( fieldValue );
				} else if ( field.equals( "data" ) ) {
					recv_data = fieldValue;
				}
			}
			
			// the tag is magic + version + encode; characters 8..10 hold the encode
			if ( recv_tag.substring( 8 , 10 ).equals( ENCODE_AES ) && ( session != null ) ) {
				//AES
				byte[] recv_aes = Base64Coder.decode( recv_data.toCharArray() );
				
				byte[] skey = CodeCase.hexStringToBytes( session.skey );
				
				byte[] recv_aes_de = CodeCase.AES.decrypt( recv_aes , skey );
				
				result = DealResponse.parse( recv_aes_de );
			}
			else {
				//Base64
				byte[] recv_base64 = Base64Coder.decode( recv_data.toCharArray() );
				
				result = DealResponse.parse( recv_base64 );
			}
		}
		
		return result;
	}

	public static DealSender getDefaultSender() {
		// Created on the first call and shared afterwards.
		if ( defaultSender == null ) {
			defaultSender = new DealSender();
		}
		
		return defaultSender;
	}
	
	public String getEncode() {
		return encode;
	}
	
	public Session getSession() {
		return session;
	}

	public void post( Deal deal , DealResultListener listener ) {
		post( deal , listener , null );
	}
	
	public void post( Deal deal , DealResultListener listener , Object userInfo ) {
		if ( deal != null ) {
			
			DealData dealData = null;
			// Without a listener no DealData is built, and null goes to the HTTP layer as user
			// data.
			if ( listener != null ) {
				dealData = new DealData( this );
				dealData.listener = listener;
				dealData.userData = userInfo;
			}
			
			// Does nothing until H5Request.init has run, because H5Request.post ignores calls
			// before then.
			H5Request.post( "http://www.gameserver.example:8090/H5Server" , dealPack( deal ) , mHttpResultListener , dealData );
		}
	}

	public void postSSL( Deal deal, DealResultListener listener ) {
		postSSL( deal , listener , null );
	}
	
	public void postSSL( Deal deal, DealResultListener listener , Object userInfo ) {
		if ( deal != null ) {
			DealData dealData = null;
			if ( listener != null ) {
				dealData = new DealData( this );
				dealData.listener = listener;
				dealData.userData = userInfo;
			}

			// Ignored until H5SSLSocket.init has created its singleton.
			H5SSLSocket.post( "https://www.gameserver.example:8443/H5Server" , dealPack( deal ) , mHttpResultListener , dealData );
		}
	}
	
	public void setEncode( String encode ) {
		// null selects ENCODE_NULL, which dealPack still sends as Base64.
		if ( encode == null ) {
			this.encode = ENCODE_NULL;
		} else {
			this.encode = encode;
		}
	}
	
	public void setSession( Session session ) {
		this.session = session;
	}
	
	/**
	 * Carries the caller's listener and user data through the HTTP layer, so that the response can
	 * be routed back to this sender.
	 */
	public static class DealData {
		final DealSender sender;
		DealResultListener listener;
		Object userData;
		public DealData( DealSender sender ) {
			super();
			this.sender = sender;
		}
	}
	
	public interface DealResultListener {
		void onDealResult( Deal deal , Object userData );
	}

}
