/*
 * Opens HTTP connections from URL strings, and acts as a URLStreamHandler that hands each URL to
 * the default handler. openHttpConnection returns null when the URL is malformed or opening fails.
 * It prints a stack trace only for errors other than a malformed URL. A non-HTTP URL fails the
 * cast and also gives null.
 */
package common.javax.microedition.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpStreamHandler extends URLStreamHandler {
    static HttpStreamHandler instance = new HttpStreamHandler();

    HttpStreamHandler() {}

    public static HttpURLConnection openHttpConnection( String url ) {
        HttpURLConnection cnn = null;
        try {
            cnn = (HttpURLConnection) new URL( url ).openConnection();
        }
        catch ( MalformedURLException e ) {
        }
        catch (Exception e) {
            e.printStackTrace();
            cnn = null;
        }
        return cnn;
    }

    @Override
    protected URLConnection openConnection(URL u) {
        // Any failure leaves conn null, so null is returned instead of an exception.
        URLConnection conn = null;
        try {
            // A URL made with the default handler opens it, so this handler is not entered again.
            conn = new URL( u.toExternalForm() ).openConnection();
        }
        catch (Exception e) {
            
        }
        return conn;
    }
}
