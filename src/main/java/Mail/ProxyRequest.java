package Mail;

/**
 * One HTTP request through the proxy. The outcome is reported by switching the listener to the
 * success or error state.
 */
public final class ProxyRequest {

    public int            requestId;        // state to navigate on success
    public ScreenListener listener;

    // Body of the last successful response
    public static byte[]  responseData = null;

    // Error code based on exception type
    public int errorCode   = 0;
    public int errorRequestId; // state to navigate on error

    /**
     * @param query      query string fragment
     * @param screen     listener
     * @param successId  the state/screen ID to activate on success
     * @param unused2    ignored
     * @param errorId    the state/screen ID to activate on error
     * @param isPost     true  method="POST" with body isPost=false  method="GET" with URL
     */
    public ProxyRequest(String query, ScreenListener screen,
                        int successId, int unused2, int errorId,
                        boolean isPost) {
        final String method;
        String postBody;
        String url = "http://wap.operator.example/mail/proxy/http_proxy.gateway.example/api.php5?";
        // The MIDlet property Mail-Proxy-URL, when set, points the client at another proxy.
        String setting = GameBase.midlet.getAppProperty("Mail-Proxy-URL");
        if (setting != null) url = setting;
        // Fixed parameters are always appended. GET moves the whole string into the URL and sends
        // an empty body.
        postBody = query + "&t=&verbose=&u=" + "SONYERICSSONG705";
        if (isPost) {
            method = "POST";
        } else {
            method = "GET";
            url = url + postBody;
            postBody = "";
        }

        this.listener       = screen;
        this.requestId      = successId;
        this.errorRequestId = errorId;

        HttpTask.send(0, url, method, postBody, this);
    }

    /**
     * status 1 means success. The data goes to a static shared by every request, overwritten by
     * the next success.
     */
    public final void onResponse(int status, byte[] data, String errMsg) {
        if (status == 1) {
            // Success path
            ProxyRequest.responseData = data;
            this.listener.navigate(this.requestId);
        } else {

            // Checked in order, so a later match overwrites an earlier code. An unmatched message
            // leaves 0. errMsg must be non-null here.
            if (errMsg.indexOf("SecurityException")               != -1) { this.errorCode = -1; }
            if (errMsg.indexOf("ConnectionNotFoundException")     != -1) { this.errorCode = -2; }
            if (errMsg.indexOf("NullPointerException")            != -1) { this.errorCode = -3; }
            if (errMsg.indexOf("ArrayIndexOutOfBoundsException")  != -1) { this.errorCode = -4; }
            if (errMsg.indexOf("IOException")                     != -1) { this.errorCode = -5; }
            if (errMsg.indexOf("TCP Open")                        != -1) { this.errorCode = -6; }

            this.listener.navigate(this.errorRequestId);
        }
    }
}
