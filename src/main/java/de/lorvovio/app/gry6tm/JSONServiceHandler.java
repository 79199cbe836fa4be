/*
 * Sends a JSON string as the body of an HTTP POST and returns the raw response, or null when
 * nothing was sent or the request failed. Each call builds fresh timeout parameters, a new client
 * and a new request. These are stored in static fields, so all instances share and overwrite the
 * same objects.
 */
package de.lorvovio.app.gry6tm;

import de.lorvovio.app.gry6tm.lib.Debug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JSONServiceHandler {
	private String TAG = this.getClass().getSimpleName();

	// Timeouts in Milliseconds	
	private static int timeoutConnection = 5*1000;
	private static int timeoutSocket  	 = 8*1000;
	
	private static HttpParams 		httpParameters = null;
	private static DefaultHttpClient	httpClient 	   = null;	
    private static HttpPost			httpPost	   = null;
    private static HttpResponse		    	    	   httpResponse   = null;
    private static StringEntity		requestEntity  =null;
  
    /**
     * Callers must treat null as failure. A null body returns before any request is made, and
     * timeouts, unknown hosts, encoding, protocol and other I/O errors each end in null too. The
     * returned response's entity is not read here, so consuming it is up to the caller.
     */
    public HttpResponse makeServiceCall(String url, String jsonString)
    {
		try {	
		    // Set paramaters for connection
			httpParameters = new BasicHttpParams();
			// A connect attempt gives up after 5 seconds and lands in the ConnectTimeoutException
			// catch. A read that stalls for 8 seconds lands in the SocketTimeoutException catch.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	
		
			// Create HttpClient with parameters
			httpClient = new DefaultHttpClient(httpParameters);
		    
		    // Create post
			httpPost = new HttpPost(url);
			
	        // Add post data 
	        if (jsonString != null) {
				requestEntity = new StringEntity(jsonString, "UTF-8");
				httpPost.setEntity(requestEntity);	
		    } else {
		    	return null;
		    }
 
           	httpResponse = httpClient.execute(httpPost);
            
        } catch (ConnectTimeoutException connectTimeoutException) {
        	Debug.i(TAG, "Fatal Server Error: ConnectionTimeout");  
        	return null;
        } catch (SocketTimeoutException socketTimeoutException) {
        	Debug.i(TAG, "Fatal Server Error: SocketTimeout");  
        	return null;
        } catch (UnknownHostException unknownHostException) {
        	Debug.i(TAG, "Fatal Server Error: UnknownHost");  
        	return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }	
		
        // return response
        return httpResponse;
    }	
}
