package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MailProxy;

/** ProxyRequest and HttpTask: the exchange with the proxy under every request of every job. */
public class ProxyRequestTest extends MidletHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch(false);
        skipSplash(16); // the app's own config request is answered; it then waits for keys
    }

    /** Job 19: the failure message names the exception; each name has its code, the last match wins. */
    @Test
    public void errorMessagesMapToCodes() throws Exception {
        Recorder states = new Recorder();
        ProxyRequest request = new ProxyRequest("vg=0&vc=0&v=1.1", states, 130, -1, 200, false);
        states.await(130);
        String[] messages = {"java.lang.SecurityException: denied",
            "javax.microedition.io.ConnectionNotFoundException: no such host", "java.lang.NullPointerException",
            "java.lang.ArrayIndexOutOfBoundsException: 3", "java.io.IOException: closed", "TCP Open failed",
            "java.lang.RuntimeException: other", "java.io.IOException: TCP Open", "java.io.IOException: SecurityException"};
        int[] codes = {-1, -2, -3, -4, -5, -6, 0, -6, -5};
        for (int i = 0; i < messages.length; i++) {
            request.errorCode = 0;
            request.onResponse(0, null, messages[i]);
            assertEquals(messages[i], codes[i], request.errorCode);
            assertEquals(200, states.last());
        }
    }

    /** Jobs 1, 4: a GET and a POST reach the proxy; the reply is kept and the success state follows. */
    @Test
    public void successKeepsTheReplyAndGoesToTheSuccessState() throws Exception {
        Recorder states = new Recorder();
        new ProxyRequest("vg=0&vc=0&v=1.1", states, 130, -1, 200, false);
        states.await(130);
        assertEquals(MailProxy.PROVIDER_CODES.length, new RecordBlob(ProxyRequest.responseData).providers.length);

        new ProxyRequest("cn=&email=post@example.com&login=post&password=pw&provider=1", states, 107, -1, 204, true);
        states.await(107);
        RecordBlob reply = new RecordBlob(ProxyRequest.responseData);
        assertEquals(242, reply.marker);
        assertEquals(proxy.account("post@example.com").id, reply.newAccountId);
    }

    /** Job 1: send returns before the reply arrives (MainCanvas sets its state after the call). */
    @Test(timeout = 20000)
    public void sendReturnsBeforeTheReply() throws Exception {
        Recorder states = new Recorder();
        ProxyRequest request;
        synchronized (proxy) { // the stand-in answers only once this is released
            request = new ProxyRequest("vg=0&vc=0&v=1.1", states, 130, -1, 200, false);
            assertEquals(-1, states.last());
        }
        states.await(130);
    }

    /** Records the states a request navigates to. */
    private static final class Recorder implements ScreenListener {
        private final List<Integer> states = new ArrayList<Integer>();

        public synchronized void navigate(int id) {
            states.add(id);
        }

        synchronized int last() {
            return states.isEmpty() ? -1 : states.get(states.size() - 1);
        }

        void await(int state) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (last() != state && System.currentTimeMillis() < end) Thread.sleep(20);
            assertEquals("state", state, last());
        }
    }
}
