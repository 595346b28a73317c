/*
 * Serves one HTTPS queue entry per run. It removes the head under the queue lock, posts it outside
 * the lock, then under the lock either resubmits itself if more entries wait or clears
 * httpsrequest_isexecute. The queue is never empty on entry, because the task is submitted only
 * right after an add or after a non-empty check.
 */
package uug.frame.http;

class H5SSLSocketTask implements Runnable {
    final H5SSLSocket sslSocket;
    
    H5SSLSocketTask( H5SSLSocket sslsocket ) {
        sslSocket = sslsocket;
    }
    
        public void run() {
            H5Request.HttpRequestData request_data = null;
            synchronized (sslSocket.httpsrequestdata_serialqueue) {
                request_data = sslSocket.httpsrequestdata_serialqueue.remove();
            }
            sslSocket.execute_ssl_post(request_data);
            synchronized (sslSocket.httpsrequestdata_serialqueue)
            {
                if (sslSocket.httpsrequestdata_serialqueue.size() > 0) {
                        sslSocket.execute(sslSocket.httpsrequest_execute);
                        sslSocket.httpsrequest_isexecute = true;
                } else {
                        sslSocket.httpsrequest_isexecute = false;
                }
            }
        }
}
