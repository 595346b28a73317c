/*
 * Sends HTTPS POST requests one at a time from a FIFO queue over a TLS context that trusts only
 * the certificates in a supplied BKS trust store. init creates the singleton and builds the shared
 * static sslContext. HttpsPost queues an H5Request.HttpRequestData and starts H5SSLSocketTask when
 * httpsrequest_isexecute is false. The task calls execute_ssl_post for each entry and resubmits
 * itself while entries remain. Responses reach the listener on a pool thread, as null on failure
 * or on an empty body.
 */
package uug.frame.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class H5SSLSocket {
	
	private static final String CLIENT_AGREEMENT = "TLS";
	
	private static final String CLIENT_TRUST_KEYSTORE = "BKS";
	
	private static final String CLIENT_TRUST_MANAGER = "X509";
	
	private static final String CLIENT_TRUST_PASSWORD = "KEYSTORE_PASSWORD";
	
	private static H5SSLSocket h5SSLSocket = null;
	
	public static final int THREADPOOL_SIZE = 3;
	
	/**
	 * Static and shared by every instance, and rebuilt on each init call, even when the singleton
	 * already exists.
	 */
	public static SSLContext sslContext;
	
	/**
	 * Set only when the whole trust setup in init succeeds.
	 */
	private boolean bInit = false;
	
	LinkedList<H5Request.HttpRequestData> httpsrequestdata_serialqueue = new LinkedList<>();
	
	boolean httpsrequest_isexecute = false;
	
	Runnable httpsrequest_execute = new H5SSLSocketTask( this );
	
	protected ExecutorService threadPool = Executors.newFixedThreadPool( THREADPOOL_SIZE );
	
	private H5SSLSocket() {
	
	}
	
	private void HttpsPost( String url , byte[] data , H5Request.HttpResultListener listener , Object userData ) {
		H5Request.HttpRequestData httpdata = new H5Request.HttpRequestData();
		if ( ( url == null ) || ( data == null ) ) {
			throw new RuntimeException( "post请求错误， url和请求数据不能为空" );
		}
		httpdata.url = url;
		httpdata.data = data;
		httpdata.listener = listener;
		httpdata.userData = userData;
		synchronized ( httpsrequestdata_serialqueue ) {
			httpsrequestdata_serialqueue.add( httpdata );
			if ( !httpsrequest_isexecute ) {
				execute( httpsrequest_execute );
				httpsrequest_isexecute = true;
			}
		}
	}
	
	public static void deinit() {
		if ( null != h5SSLSocket ) {
			h5SSLSocket.dispose();
			// Cleared before the reference is dropped, so an instance still held elsewhere reports
			// isInit as false.
			h5SSLSocket.bInit = false;
			h5SSLSocket = null;
		}
	}
	
	private void dispose() {
		threadPool.shutdownNow();
		
		LinkedList<H5Request.HttpRequestData> moves = new LinkedList<>();
		
		synchronized ( httpsrequestdata_serialqueue ) {
			while ( httpsrequestdata_serialqueue.size() > 0 ) {
				moves.add( httpsrequestdata_serialqueue.remove() );
			}
		}
		
		while ( moves.size() > 0 ) {
			moves.remove();
		}
	}
	
	final void execute( Runnable runnable ) {
		if ( !threadPool.isShutdown() ) {
			synchronized ( threadPool ) {
				threadPool.execute( runnable );
			}
		}
	}
	
	/**
	 * The stream is loaded as a BKS keystore opened with CLIENT_TRUST_PASSWORD, and its
	 * certificates become the only trust anchors. No key managers are passed, so no client
	 * certificate is presented. On failure the exception is printed and bInit stays false, but the
	 * singleton already exists, so post still accepts requests.
	 */
	public static void init( InputStream keyStore ) {
		if ( null == h5SSLSocket ) {
			h5SSLSocket = new H5SSLSocket();
		}
		try {
			sslContext = SSLContext.getInstance( CLIENT_AGREEMENT );
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance( CLIENT_TRUST_MANAGER );
			
			KeyStore ks = KeyStore.getInstance( CLIENT_TRUST_KEYSTORE );
			
			ks.load( keyStore , CLIENT_TRUST_PASSWORD.toCharArray() );
			tmf.init( ks );
			
			sslContext.init( null , tmf.getTrustManagers() , null );
			
			h5SSLSocket.bInit = true;
		} catch ( Exception e1 ) {
			e1.printStackTrace();
		}
	}
	
	public static void post( String url , byte[] data , H5Request.HttpResultListener listener , Object userData ) {
		if ( null != h5SSLSocket ) {
			h5SSLSocket.HttpsPost( url , data , listener , userData );
		}
	}
	
	public void execute_ssl_post( H5Request.HttpRequestData httpdata ) {
		byte[] result = null;
		try {
			URL url = new URL( httpdata.url );
			
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			if ( null != conn ) {
				// Every connection uses the shared context, so a server is accepted only if its
				// certificate chain ends in the loaded trust store.
				conn.setSSLSocketFactory( sslContext.getSocketFactory() );
				
				conn.setRequestMethod( "POST" );
				
				conn.setConnectTimeout( 2000 );
				
				conn.setDoInput( true );
				conn.setDoOutput( true );
				
				conn.setUseCaches( false );
				
				OutputStream os = conn.getOutputStream();
				os.write( httpdata.data );
				os.flush();
				os.close();
				
				InputStream in = conn.getInputStream();
				byte[] data = new byte[ 102400 ];
				
				int bytesRead = 0;
				int n;
				// Each read fills the free tail of the buffer. Once the buffer is exactly full it
				// doubles, for example from 102400 to 204800, so the next read always has room.
				while ( ( n = in.read( data , bytesRead , data.length - bytesRead ) ) != -1 ) {
					bytesRead += n;
					if ( bytesRead == data.length ) {
						data = Arrays.copyOf( data , data.length * 2 );
					}
				}
				if ( bytesRead > 0 ) {
					result = new byte[ bytesRead ];
					System.arraycopy( data , 0 , result , 0 , bytesRead );
				}
				
				in.close();
				conn.disconnect();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		if ( ( httpdata.listener != null ) ) {
			httpdata.listener.HttpResult( result , httpdata.userData );
		}
	}
	
	public boolean isInit() {
		return this.bInit;
	}
}
