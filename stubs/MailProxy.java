/*
 * MailProxy is a STAND-IN for the mail proxy server that the client reaches through ProxyRequest.
 * The real proxy logs into mail servers for the user. This one logs into no mail server. It keeps
 * its own accounts and mailboxes in memory and answers the requests of the client's protocol
 * from that state. A mail sent with me= is delivered only to the inboxes of its own accounts
 * named in To or Cc.
 *
 * Run alone:  java stubs/MailProxy.java <port> [--update URL | --update-required URL]
 *                                              [--update-version M.N]
 *             (port 0 = a free port; it listens on 127.0.0.1 only)
 * From tests: MailProxy p = new MailProxy(0); p.start(); ... p.url() ... p.stop();
 *
 * One counter, version, versions both the config and the account list. The client keeps the
 * single tag 0 of the vg reply as its config version (vg=) when config tags came, and as its
 * accounts version (vc=) when tag 16 came. cn, cm and cs raise the counter.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MailProxy implements HttpHandler {

    public static final int MAX_ACCOUNTS = 3;
    public static final int MAX_LIST = 30;

    /** Providers (tag 36): codes, names, mail domains. All are active. */
    public static final int[] PROVIDER_CODES = {1, 2, 3};
    public static final String[] PROVIDER_NAMES = {"Example Mail", "Example Net", "Example Org"};
    public static final String[] PROVIDER_DOMAINS = {"example.com", "example.net", "example.org"};
    /** Protocols (tag 37) with their default ports. */
    public static final String[] PROTOCOLS = {"POP3", "IMAP"};
    public static final int[] PROTOCOL_PORTS = {110, 143};
    /** Help texts: tag 33 (page 1, first), tag 34 (page 2), tag 35 (page 1, second). */
    public static final String HELP_1 = "Pick an account, then choose Check mail to fetch your new mail.";
    public static final String HELP_2 = "This server is a local stand-in: it keeps its own accounts and "
            + "delivers mail only to them.";
    public static final String HELP_3 = "Write a mail with New message. Mail that can't go out yet waits "
            + "in the Outbox.";

    /** Error codes of tag 255. */
    public static final int ERR_REQUEST = 1, ERR_ACCOUNT = 2, ERR_FIELD = 3, ERR_FULL = 4,
            ERR_SETTINGS = 5, ERR_MAIL = 6, ERR_RECIPIENT = 7;

    /** An account of the stand-in. provider is a provider code, or 0 for its own server/port/protocol. */
    public static final class Account {
        public final int id;
        public String email, login, password;
        public int provider;
        public String server, protocol;
        public int port;
        /** Received mails, oldest first. */
        public final List<Mail> inbox = new ArrayList<Mail>();

        Account(int id) {
            this.id = id;
        }

        void copySettings(Account o) {
            email = o.email;
            login = o.login;
            password = o.password;
            provider = o.provider;
            server = o.server;
            protocol = o.protocol;
            port = o.port;
        }
    }

    /** A delivered mail. date is in epoch milliseconds. */
    public static final class Mail {
        public final int id;
        public final String from, to, cc, subject, body;
        public final long date;

        Mail(int id, String from, String to, String cc, String subject, String body, long date) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.cc = cc;
            this.subject = subject;
            this.body = body;
            this.date = date;
        }
    }

    /** Accounts in the order they were created. */
    public final List<Account> accounts = new ArrayList<Account>();
    /** Version of the config and account list, raised by cn, cm and cs. */
    public int version = 1;
    /** Update block (tag 32): sent by vg when updateUrl is set and updateVersion (M.N, or null
     *  for any) is newer than the client's v. */
    public String updateUrl;
    public boolean updateRequired;
    public String updateVersion;
    /** Prints one line per request to System.out. */
    public boolean log;

    private int nextAccountId = 1;
    private int nextMailId = 1;
    private final HttpServer server;

    /** Binds 127.0.0.1 on the port (0 = a free port). It answers only after start(). */
    public MailProxy(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for the client, which appends the query after the '?'. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/?";
    }

    public synchronized void setUpdate(String url, boolean required) {
        updateUrl = url;
        updateRequired = required;
    }

    public synchronized Account account(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String email) {
        for (Account a : accounts) {
            if (a.email.trim().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        String all = "";
        byte[] reply;
        try {
            URI uri = ex.getRequestURI();
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            // The JDK reads the request line byte by byte as ISO-8859-1: get the UTF-8 back.
            query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            all = query.isEmpty() ? body : body.isEmpty() ? query : query + "&" + body;
            reply = answer(parse(all));
        } catch (RuntimeException e) {
            reply = error(ERR_REQUEST, "Stand-in proxy failure: " + e);
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + all.replace("\n", "\\n") + " -> "
                    + reply.length + " bytes");
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Splits on '&', then on the first '='. Values are form-encoded UTF-8, as the client sends
     *  them. The first of repeated keys wins. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String piece : s.split("&")) {
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq);
            if (!key.isEmpty() && !m.containsKey(key)) {
                m.put(key, eq < 0 ? "" : URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** The request is named by its first key. */
    private byte[] answer(Map<String, String> p) {
        String cmd = p.isEmpty() ? "" : p.keySet().iterator().next();
        if (cmd.equals("vg")) {
            return config(p);
        } else if (cmd.equals("cn")) {
            return create(p);
        } else if (cmd.equals("cm")) {
            return change(p);
        } else if (cmd.equals("cs")) {
            return delete(p);
        } else if (cmd.equals("me")) {
            return send(p);
        } else if (cmd.equals("mn") || cmd.equals("ml") || cmd.equals("mr")) {
            Account a = account(num(p.get("cId"), -1));
            if (a == null) {
                return error(ERR_ACCOUNT, "Unknown account.");
            }
            return cmd.equals("mn") ? count(a, num(p.get("mn"), 0))
                    : cmd.equals("ml") ? list(a, num(p.get("ml"), 0)) : read(a, num(p.get("mId"), -1));
        }
        return error(ERR_REQUEST, "Unknown request: " + cmd);
    }

    /** vg: config when vg is not current, accounts when vc is not current, update block. */
    private byte[] config(Map<String, String> p) {
        Reply r = new Reply();
        r.u8(0).u32(version);
        if (num(p.get("vg"), -1) != version) {
            r.u8(33).str(HELP_1).u8(34).str(HELP_2).u8(35).str(HELP_3);
            r.u8(36).u16(PROVIDER_CODES.length);
            for (int i = 0; i < PROVIDER_CODES.length; i++) {
                r.u16(PROVIDER_CODES[i]).str(PROVIDER_NAMES[i]).str(PROVIDER_DOMAINS[i]).u8(1);
            }
            r.u8(37).u16(PROTOCOLS.length);
            for (int i = 0; i < PROTOCOLS.length; i++) {
                r.str(PROTOCOLS[i]).u16(PROTOCOL_PORTS[i]);
            }
        }
        // Behind, or ahead (a count from an earlier run of the stand-in): either way stale.
        if (num(p.get("vc"), -1) != version) {
            r.u8(16).u16(accounts.size());
            for (Account a : accounts) {
                r.u32(a.id).str(a.email).str(a.login).u16(a.provider);
                if (a.provider == 0) {
                    r.str(a.server).u16(a.port).str(a.protocol);
                }
            }
        }
        int[] newer = versionOf(updateVersion);
        if (updateUrl != null && (newer == null || compare(newer, versionOf(p.get("v"))) > 0)) {
            r.u8(32).u8(newer == null ? 0 : newer[0]).u8(newer == null ? 0 : newer[1]);
            r.u8(updateRequired ? 1 : 0).str(updateUrl);
        }
        return r.toByteArray();
    }

    /** cn: a new account from email, login, password and provider or server/port/protocol. */
    private byte[] create(Map<String, String> p) {
        Account a = new Account(nextAccountId);
        a.email = val(p, "email").trim();
        a.login = val(p, "login");
        a.password = val(p, "password");
        if (a.email.isEmpty() || a.login.isEmpty() || a.password.isEmpty()) {
            return error(ERR_FIELD, "The e-mail address, login and password are all needed.");
        }
        if (accounts.size() >= MAX_ACCOUNTS) {
            return error(ERR_FULL, "There can be at most " + MAX_ACCOUNTS + " accounts.");
        }
        String bad = applySettings(a, p);
        if (bad != null) {
            return error(ERR_SETTINGS, bad);
        }
        nextAccountId++;
        accounts.add(a);
        version++;
        return new Reply().u8(0).u32(version).u8(242).u32(a.id).toByteArray();
    }

    /** cm: changes the fields sent, all or nothing. */
    private byte[] change(Map<String, String> p) {
        Account a = account(num(p.get("cId"), -1));
        if (a == null) {
            return error(ERR_ACCOUNT, "Unknown account.");
        }
        Account t = new Account(a.id);
        t.copySettings(a);
        String[] keys = {"email", "login", "password"};
        for (int i = 0; i < keys.length; i++) {
            if (p.containsKey(keys[i]) && p.get(keys[i]).trim().isEmpty()) {
                return error(ERR_FIELD, "The e-mail address, login and password can't be empty.");
            }
        }
        if (p.containsKey("email")) {
            t.email = p.get("email").trim();
        }
        if (p.containsKey("login")) {
            t.login = p.get("login");
        }
        if (p.containsKey("password")) {
            t.password = p.get("password");
        }
        String bad = applySettings(t, p);
        if (bad != null) {
            return error(ERR_SETTINGS, bad);
        }
        a.copySettings(t);
        version++;
        return new Reply().u8(0).u32(version).u8(244).toByteArray();
    }

    /** cs: deletes the account and its inbox. */
    private byte[] delete(Map<String, String> p) {
        Account a = account(num(p.get("cId"), -1));
        if (a == null) {
            return error(ERR_ACCOUNT, "Unknown account.");
        }
        accounts.remove(a);
        version++;
        return new Reply().u8(0).u32(version).u8(243).toByteArray();
    }

    /** Applies provider, server, port, protocol when sent; returns what is wrong, or null. */
    private String applySettings(Account a, Map<String, String> p) {
        if (p.containsKey("provider")) {
            int code = num(p.get("provider"), -1);
            if (code != 0 && indexOf(PROVIDER_CODES, code) < 0) {
                return "Unknown provider: " + p.get("provider");
            }
            a.provider = code;
        }
        if (p.containsKey("server")) {
            a.server = p.get("server").trim();
        }
        if (p.containsKey("port")) {
            a.port = num(p.get("port"), -1);
        }
        if (p.containsKey("protocol")) {
            a.protocol = null;
            for (String name : PROTOCOLS) {
                if (name.equalsIgnoreCase(p.get("protocol").trim())) {
                    a.protocol = name;
                }
            }
        }
        if (a.provider != 0) {
            return null;
        } else if (a.server == null || a.server.isEmpty()) {
            return "The mail server is missing.";
        } else if (a.port < 1 || a.port > 65535) {
            return "The port must be a number from 1 to 65535.";
        } else if (a.protocol == null) {
            return "The protocol must be one of " + String.join(", ", PROTOCOLS) + ".";
        }
        return null;
    }

    /** me: delivers a copy to each own account named in To or Cc; other addresses are dropped. */
    private byte[] send(Map<String, String> p) {
        Account from = account(num(p.get("cId"), -1));
        if (from == null) {
            return error(ERR_ACCOUNT, "Unknown account.");
        }
        String to = val(p, "to"), cc = val(p, "cc");
        List<String> names = addresses(to + ";" + cc);
        if (names.isEmpty()) {
            return error(ERR_RECIPIENT, "The mail has no recipient.");
        }
        long now = System.currentTimeMillis();
        for (Account a : accounts) {
            if (names.contains(a.email.trim().toLowerCase(Locale.ROOT))) {
                a.inbox.add(new Mail(nextMailId++, from.email, to, cc, val(p, "subject"), val(p, "message"), now));
            }
        }
        return new Reply().u8(241).toByteArray();
    }

    /** Addresses separated by ',' or ';', trimmed, lower case. */
    static List<String> addresses(String list) {
        List<String> out = new ArrayList<String>();
        for (String s : list.split("[,;]")) {
            s = s.trim().toLowerCase(Locale.ROOT);
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** mn: tag 1, the number of mails newer than the cursor. */
    private byte[] count(Account a, int cursor) {
        int n = 0;
        for (Mail m : a.inbox) {
            if (m.id > cursor) {
                n++;
            }
        }
        return new Reply().u8(1).u16(Math.min(n, 0xFFFF)).toByteArray();
    }

    /** ml: tag 0, the new cursor, and tag 2, at most 30 mails newer than the cursor, newest first. */
    private byte[] list(Account a, int cursor) {
        List<Mail> news = new ArrayList<Mail>();
        int top = cursor;
        for (int i = a.inbox.size() - 1; i >= 0; i--) {
            Mail m = a.inbox.get(i);
            top = Math.max(top, m.id);
            if (m.id > cursor && news.size() < MAX_LIST) {
                news.add(m);
            }
        }
        Reply r = new Reply();
        r.u8(0).u32(top).u8(2).u16(news.size());
        for (Mail m : news) {
            r.u32(m.id).u8(0).u8(0).date(m.date).str(m.from).str(m.subject);
        }
        return r.toByteArray();
    }

    /** mr: tag 3, the whole mail, without attachments. */
    private byte[] read(Account a, int id) {
        for (Mail m : a.inbox) {
            if (m.id == id) {
                Reply r = new Reply();
                r.u8(3).date(m.date).str(m.from).str(m.to).str(m.cc).str(m.subject).str(m.body).u16(0);
                return r.toByteArray();
            }
        }
        return error(ERR_MAIL, "This mail is no longer on the server.");
    }

    static byte[] error(int code, String message) {
        return new Reply().u8(255).u8(code).str(message).toByteArray();
    }

    static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static int indexOf(int[] values, int v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** "M.N" as {M, N}; null when it is not that. */
    static int[] versionOf(String s) {
        String[] parts = s == null ? new String[0] : s.trim().split("\\.");
        if (parts.length != 2 || num(parts[0], -1) < 0 || num(parts[1], -1) < 0) {
            return null;
        }
        return new int[] {num(parts[0], 0), num(parts[1], 0)};
    }

    /** Compares versions; an unknown client version counts as older. */
    static int compare(int[] a, int[] b) {
        if (b == null) {
            return 1;
        }
        return a[0] != b[0] ? a[0] - b[0] : a[1] - b[1];
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Reply writer: big-endian unsigned numbers, str = u16 byte length + UTF-8. */
    static final class Reply extends ByteArrayOutputStream {
        Reply u8(int v) {
            write(v & 0xFF);
            return this;
        }

        Reply u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Reply u32(long v) {
            return u16((int) (v >> 16)).u16((int) v);
        }

        Reply str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            u16(b.length);
            write(b, 0, b.length);
            return this;
        }

        /** yy (year % 100), mm (1-12), dd, hh, mi in local time, as the client shows them. */
        Reply date(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return u8(c.get(Calendar.YEAR) % 100).u8(c.get(Calendar.MONTH) + 1)
                    .u8(c.get(Calendar.DAY_OF_MONTH)).u8(c.get(Calendar.HOUR_OF_DAY)).u8(c.get(Calendar.MINUTE));
        }
    }

    public static void main(String[] args) throws IOException {
        String usage = "usage: java stubs/MailProxy.java <port> [--update URL | --update-required URL]"
                + " [--update-version M.N]";
        if (args.length < 1 || num(args[0], -1) < 0) {
            System.err.println(usage);
            System.exit(2);
        }
        MailProxy proxy = new MailProxy(num(args[0], 0));
        for (int i = 1; i < args.length; i++) {
            if (i + 1 < args.length && (args[i].equals("--update") || args[i].equals("--update-required"))) {
                proxy.setUpdate(args[i + 1], args[i].equals("--update-required"));
            } else if (i + 1 < args.length && args[i].equals("--update-version")) {
                proxy.updateVersion = args[i + 1];
            } else {
                System.err.println(usage);
                System.exit(2);
            }
            i++;
        }
        proxy.log = true;
        proxy.start();
        System.out.println("Mail proxy stand-in listening on " + proxy.url());
    }
}
