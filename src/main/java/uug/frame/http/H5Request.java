/*
 * Sends HTTP POST requests from a FIFO queue and hands each response body to a listener on the
 * pool thread. HttpPost queues a HttpRequestData under the queue lock and submits the
 * H5RequestTask runnable if httprequest_isexecute is false. HttpRequestData is also the queue
 * element of H5SSLSocket. post ignores calls until init has created the singleton, and deinit
 * stops the pool and drops queued requests.
 */
package uug.frame.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class H5Request {
	
	private static H5Request h5Request = null;
	
	public static class HttpRequestData {
		
		String url;
		
		byte[] data;
		
		HttpResultListener listener;
		
		Object userData;
		
		public HttpRequestData() {
		}
	}
	
	public interface HttpResultListener {
		
		void HttpResult( byte[] result , Object userData );
	}
	
	public static final int THREADPOOL_SIZE = 1;
	
	LinkedList<HttpRequestData> httprequestdata_serialqueue = new LinkedList<>();
	
	boolean httprequest_isexecute = false;
	
	Runnable httprequest_execute = new H5RequestTask( this );
	
	protected ExecutorService threadPool = Executors.newFixedThreadPool( THREADPOOL_SIZE );
	
	private H5Request() {
		
	}
	
	private void HttpPost( String url , byte[] data , HttpResultListener listener , Object userData ) {
		H5Request.HttpRequestData httpdata = new H5Request.HttpRequestData();
		// Both url and body are required; a null listener is allowed and simply gets no callback.
		if ( ( url == null ) || ( data == null ) ) {
			throw new RuntimeException( "post请求错误， url和请求数据不能为空" );
		}
		httpdata.url = url;
		httpdata.data = data;
		httpdata.listener = listener;
		httpdata.userData = userData;
		synchronized ( httprequestdata_serialqueue ) {
			httprequestdata_serialqueue.add( httpdata );
			if ( !httprequest_isexecute ) {
				execute( httprequest_execute );
				httprequest_isexecute = true;
			}
		}
	}
	
	public static void deinit() {
		if ( null != h5Request ) {
			h5Request.dispose();
			h5Request = null;
		}
	}
	
	private void dispose() {
		// Queued requests are dropped without calling their listeners.
		threadPool.shutdownNow();
		
		LinkedList<HttpRequestData> moves = new LinkedList<>();
		
		synchronized ( httprequestdata_serialqueue ) {
			while ( httprequestdata_serialqueue.size() > 0 ) {
				moves.add( httprequestdata_serialqueue.remove() );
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
	
	final void execute_request_post( HttpRequestData httpdata ) {
		byte[] result = null;
		try {
			URL url = new URL( httpdata.url );
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if ( null != conn ) {
				conn.setRequestMethod( "POST" );
				
				// Only the connect phase is bounded to 2 seconds; no read timeout is set here.
				conn.setConnectTimeout( 2000 );
				
				conn.setDoOutput( true );
				conn.setDoInput( true );
				
				conn.setUseCaches( false );
				
				conn.getOutputStream().write( httpdata.data );
				conn.getOutputStream().flush();
				conn.getOutputStream().close();
				
				InputStream in = conn.getInputStream();

				byte[] data = new byte[ 1024 * 100 ];
				
				int offset = 0;
				int rest = data.length;
				
				while ( true ) {
					int bytesRead = in.read( data , offset , rest );
					if ( bytesRead == -1 ) {
						break;
					}
					offset += bytesRead;
					rest -= bytesRead;
					// When the buffer fills it doubles. For example, a 150000-byte body fills
					// 102400 bytes, the buffer grows to 204800 with 102400 free, and reading ends
					// at offset 150000.
					if ( rest == 0 ) {
						data = Arrays.copyOf( data , data.length * 2 );
						rest = data.length - offset;
					}
				}
				// An empty body or any IOException leaves result null, and that null is what the
				// listener receives.
				if ( offset > 0 ) {
					result = new byte[ offset ];
					System.arraycopy( data , 0 , result , 0 , offset );
				}
				
				in.close();
				conn.disconnect();
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}

		if ( ( httpdata.listener != null ) ) {
			httpdata.listener.HttpResult( result , httpdata.userData );
		}
	}
	
	public static H5Request init() {
		if ( null == h5Request ) {
			h5Request = new H5Request();
		}
		return h5Request;
	}
	
	public static void post( String url , byte[] data , HttpResultListener listener , Object userData ) {
		if ( null != h5Request ) {
			h5Request.HttpPost( url , data , listener , userData );
		}
	}
}
