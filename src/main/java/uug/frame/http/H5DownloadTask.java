/*
 * Serves one queue entry per run. It takes the head under the queue lock and downloads it outside
 * the lock, so new entries can be queued meanwhile. Then, under the lock again, it either
 * resubmits itself while entries remain or clears httpdownload_isexecute, so no queued entry is
 * left unserved.
 */
package uug.frame.http;

class H5DownloadTask implements Runnable {
    final H5Download download;
    
    H5DownloadTask( H5Download download ) {
        this.download = download;
    }
    
    public void run() {
            H5Download.HttpDownloadData request_data = null;
            synchronized ( download.httpdownloaddata_serialqueue ) {
                request_data = download.httpdownloaddata_serialqueue.remove();
            }
            download.execute_download_post( request_data );
            synchronized ( download.httpdownloaddata_serialqueue )
            {
                if ( download.httpdownloaddata_serialqueue.size() > 0 ) {
                        download.execute( download.httpdownload_execute );
                        download.httpdownload_isexecute = true;
                } else {
                        download.httpdownload_isexecute = false;
                }
            }    
    }
}
