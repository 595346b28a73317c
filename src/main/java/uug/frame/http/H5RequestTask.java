/*
 * Drains the shared request queue one item per run. The head is removed under the queue's lock and
 * posted outside it, so other callers are not blocked during the request.
 */
package uug.frame.http;

class H5RequestTask implements Runnable {
    final H5Request request;
    
    H5RequestTask( H5Request request ) {
        this.request = request;
    }
    
    public void run() {
            H5Request.HttpRequestData request_data = null;
            synchronized ( request.httprequestdata_serialqueue ) {
                request_data = request.httprequestdata_serialqueue.remove();
            }
            request.execute_request_post( request_data );
            // The size check and the flag update happen under one lock, so the next run is handed
            // to execute or the flag is cleared.
            synchronized ( request.httprequestdata_serialqueue )
            {
                if ( request.httprequestdata_serialqueue.size() > 0 ) {
                        request.execute( request.httprequest_execute );
                        request.httprequest_isexecute = true;
                } else {
                        request.httprequest_isexecute = false;
                }
            }
    }
}
