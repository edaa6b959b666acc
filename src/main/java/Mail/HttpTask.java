/*
 * Performs one HTTP request on a new thread and hands the result to a ProxyRequest. send wraps the
 * url, method and body in a task and starts it at once. run writes a UTF-8 form body for POST,
 * reads the whole reply when the status is 200, and passes either the bytes or the exception text
 * to request.onResponse.
 */
package Mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange of a ProxyRequest, run on its own thread so that send returns at once.
 */
public final class HttpTask implements Runnable {

    private final String url;
    private final String method;
    private final String body;
    private final ProxyRequest request;

    private HttpTask(String url, String method, String body, ProxyRequest request) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.request = request;
    }

    /**
     * Returns before the request is made; the result arrives later on the new thread through
     * request.onResponse.
     */
    public static void send(int taskId, String url, String method, String body, ProxyRequest request) {
        new Thread(new HttpTask(url, method, body, request)).start();
    }

    /**
     * HTTP 200 with its whole body is a success; anything else reports the exception, whose text
     * names its class.
     */
    public void run() {
        byte[] data = null;
        String error = null;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(method);
            if (method.equals(HttpConnection.POST)) {
                // Content-Length uses the UTF-8 byte count, so a non-ASCII character counts as
                // more than one.
                byte[] form = body.getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + form.length);
                OutputStream out = connection.openOutputStream();
                out.write(form);
                out.close();
            }
            // Any status but 200 is thrown so that it takes the same error path as a failed
            // connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads 1 KB chunks until end of stream, so no length header is needed.
            while ((count = in.read(buffer)) != -1) {
                received.write(buffer, 0, count);
            }
            in.close();
            data = received.toByteArray();
        } catch (Exception e) {
            error = e.toString();
        } finally {
            try {
                if (connection != null) connection.close();
            } catch (IOException ignored) {
            }
        }
        // The timer thread skips its update while the response is handed on.
        Flags.busy = true;
        try {
            // Status 1 carries data and 0 carries the error text; the finally clears busy even if
            // onResponse throws.
            if (error == null) request.onResponse(1, data, null);
            else request.onResponse(0, null, error);
        } finally {
            Flags.busy = false;
        }
    }
}
