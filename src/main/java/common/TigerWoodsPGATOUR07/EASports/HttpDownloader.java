/*
 * Background thread that fetches url with a GET request and streams the response body to listener
 * in chunks of at most 512 bytes. onProgress is called before each handleResponse, and listener
 * and url must be set before start. After each chunk it sleeps 10 ms, and keeps sleeping while
 * paused is true. interrupt clears running, which ends the loop after the current chunk, and
 * cancels the listener. A status other than 200 or 100 reports onError(-1), any exception reports
 * onError(-7), and the stream and connection are closed in every case.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.javax.microedition.http.HttpStreamHandler;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class HttpDownloader extends Thread {

    public Task listener;
    public String url;
    private boolean running;
    boolean paused;
    final Task owner;

    HttpDownloader(Task o) {
        super();
        paused = false;
        owner = o;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void interrupt() {
        running = false;
        listener.cancel();
    }

    @Override
    public void run() {
        InputStream in = null;
        OutputStream out = null;

        HttpURLConnection httpConn = null;
        try {
            running = true;
            httpConn = HttpStreamHandler.openHttpConnection(url);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConn.setRequestProperty("Content-Language", "en-US");
            int responseCode = httpConn.getResponseCode();
            if (responseCode != 200 && responseCode != 100) {
                listener.onError(-1);
            } else {
                byte[] buffer;

                int count = 0;
                int bufferSize = 512;
                in = httpConn.getInputStream();
                // Each read uses a fresh buffer, and the bytes read are copied into an array of
                // exactly count bytes, so every handleResponse call gets its own right-sized
                // array.
                while ((count = in.read((buffer = new byte[bufferSize]), 0, buffer.length)) != -1) {
                    listener.onProgress();
                    byte[] cache = buffer;
                    buffer = new byte[count];
                    System.arraycopy(cache, 0, buffer, 0, count);

                    listener.handleResponse(buffer);
                    do {
                        Thread.sleep(10);
                    } while (paused);
                    if (!running) {
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(-7);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Exception ex) {
            }
        }
    }
}
