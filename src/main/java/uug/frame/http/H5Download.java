/*
 * Runs HTTP GET downloads one at a time from a FIFO queue and streams each body to a listener in
 * chunks. download appends to the queue under its lock and, if no task is running, submits the
 * single H5DownloadTask and sets httpdownload_isexecute; the task then serves entries until the
 * queue is empty. Only that one task is ever in flight, so the three-thread pool never runs two
 * downloads at once. init creates the singleton, and HttpDownload does nothing before it.
 */
package uug.frame.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class H5Download {
	
	private static H5Download h5Download = null;
	
	/**
	 * connected reports 1 with the Content-Length, which is -1 when the length is unknown, or 0
	 * and 0 on failure.
	 */
	public interface HttpDownloadListener {
		
		void completed( Object userData );
		
		void connected( Object userData , int success , int length );
		
		void receive( Object userData , byte[] recv , int length );
	}
	
	static class HttpDownloadData {
		
		public String url;
		
		public H5Download.HttpDownloadListener listener;
		
		public Object userData;
		
		private HttpDownloadData() {
		
		}
	}
	
	public static final int THREADPOOL_SIZE = 3;
	
	LinkedList<HttpDownloadData> httpdownloaddata_serialqueue = new LinkedList<>();
	
	/**
	 * Guarded by the queue lock, and true while a task is submitted or running.
	 */
	boolean httpdownload_isexecute = false;
	
	Runnable httpdownload_execute = new H5DownloadTask( this );
	
	protected ExecutorService threadPool = Executors.newFixedThreadPool( THREADPOOL_SIZE );
	
	private H5Download() {
	
	}
	
	public static void HttpDownload( String url , HttpDownloadListener listener , Object userData ) {
		if ( null != h5Download ) {
			h5Download.download( url , listener , userData );
		}
	}
	
	public static void deinit() {
		if ( null != h5Download ) {
			h5Download.dispose();
			h5Download = null;
		}
	}
	
	/**
	 * shutdownNow interrupts the running download; entries still queued are removed without any
	 * listener callback.
	 */
	private void dispose() {
		threadPool.shutdownNow();
		
		LinkedList<HttpDownloadData> moves = new LinkedList<>();
		
		synchronized ( httpdownloaddata_serialqueue ) {
			while ( httpdownloaddata_serialqueue.size() > 0 ) {
				moves.add( httpdownloaddata_serialqueue.remove() );
			}
		}
		
		while ( moves.size() > 0 ) {
			moves.remove();
		}
	}
	
	/**
	 * Submissions made after shutdown are dropped without notice.
	 */
	final void execute( Runnable runnable ) {
		if ( !threadPool.isShutdown() ) {
			synchronized ( threadPool ) {
				threadPool.execute( runnable );
			}
		}
	}
	
	final void execute_download_post( H5Download.HttpDownloadData data ) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL( data.url );
			
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod( "GET" );
			
			conn.setConnectTimeout( 3000 );
			
			conn.setDoOutput( false );
			conn.setDoInput( true );
			
			int response_code = conn.getResponseCode();
			
			if ( response_code == 200 ) {
				data.listener.connected( data.userData , 1 , conn.getContentLength() );
				
				InputStream is_datas = conn.getInputStream();
				
				byte[] kb100_bytes = new byte[ 1024 * 100 ];
				
				int bytesRead = 0;
				int index = 0;
				int rest = kb100_bytes.length;
				
				while ( true ) {
					bytesRead = is_datas.read( kb100_bytes , index , rest );
					
					if ( bytesRead == -1 ) {
						break;
					}
					
					index += bytesRead;
					rest -= bytesRead;
					
					// hand the buffer over once it is more than 90% full
					if ( index > ( kb100_bytes.length * 0.9 ) ) {
						// The same array is reused after this call, so the listener must copy the
						// first length bytes before returning. With 102400 bytes, a chunk goes out
						// once index exceeds 92160, which leaves at least 10240 bytes free for the
						// next read.
						data.listener.receive( data.userData , kb100_bytes , index );
						index = 0;
						rest = kb100_bytes.length;
					}
				}
				
				// Delivers the tail that is left when the stream ends.
				if ( index > 0 ) {
					data.listener.receive( data.userData , kb100_bytes , index );
				}
				
				is_datas.close();
				
				data.listener.completed( data.userData );
			} else {
				data.listener.connected( data.userData , 0 , 0 );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
			// An IOException reports connected(0, 0), even after a successful connected call.
			data.listener.connected( data.userData , 0 , 0 );
		}
		
		if ( conn != null ) {
			conn.disconnect();
		}
	}
	
	public static H5Download init() {
		if ( null == h5Download ) {
			h5Download = new H5Download();
		}
		return h5Download;
	}
	
	public void download( String url , HttpDownloadListener listener , Object userData ) {
		H5Download.HttpDownloadData data = new H5Download.HttpDownloadData();
		
		if ( ( url == null ) ) {
			throw new RuntimeException( "post请求错误， url和请求数据不能为空" );
		}
		
		data.url = url;
		
		data.listener = listener;
		
		data.userData = userData;
		
		synchronized ( httpdownloaddata_serialqueue ) {
			httpdownloaddata_serialqueue.add( data );
			if ( !httpdownload_isexecute ) {
				execute( httpdownload_execute );
				httpdownload_isexecute = true;
			}
		}
	}
}
