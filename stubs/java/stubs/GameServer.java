// Stand-in for the game maker's online service, which cannot be had. It is a plain local server
// for tests and for playing offline, built only from the game's own code and data; it is no copy
// of any real service. It answers the requests that the game's Task builds and Blowfish ciphers:
//   GET /je?<hex>  types 1-6: lowercase hex of the Blowfish-CBC ciphertext (key YOUR_REQUEST_KEY)
//                  of "<P>|<app>|<H>|<service>|<method>|...": hardware id, Login, Register,
//                  guestLogin, BoostConsoleStats, UpdateNucleusAccount. Accounts live in memory.
//   GET /gam?<msg> type 7: plain "0|<app>|<H>|JEGAM|getAsset|<path>/<code>_HTC_G1.pak/<version>|0|-1";
//                  the reply is "0|OK|0|0|<N>|" + an IGL .pak of N bytes (golfers vs jd rg as,
//                  courses peb and saw pin wen), built at start from src/main/res/raw.
// A small socket server rather than com.sun.net.httpserver: the game sends type 7 with raw '|'
// in the query, which that server refuses with 400 (java.net.URI rejects '|').
// Start: GameServer.start(port) / stop(), or `java stubs/java/stubs/GameServer.java [port [rawDir]]`
// from the repository root (properties stubs.port, stubs.raw; defaults 8099, src/main/res/raw).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {
    public static final int DEFAULT_PORT = 8099;
    public static final String KEY = "YOUR_REQUEST_KEY";
    public static final String[] GOLFERS = {"vs", "jd", "rg", "as"};
    public static final String[] COURSES = {"peb", "and", "saw", "pin", "wen"};

    // Result codes of Login (reply field 4) and of Register/UpdateNucleusAccount ("INTEGER" replies),
    // as Task.handleErrorCode maps them: -10 box 375 (account not found), -30 box 373 (e-mail
    // already registered), -31 box 374 (user name taken), -3 box 434 (choose a user name).
    public static final int WRONG_LOGIN = -10, EMAIL_TAKEN = -30, PERSONA_TAKEN = -31, NO_PERSONA = -3;

    /** One account, as Register sent it. */
    public static final class Account {
        public final int userId;
        public final String email, password, birthDate;
        public volatile String persona;
        public volatile int lastBoost;

        Account(int userId, String email, String password, String persona, String birthDate) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.persona = persona;
            this.birthDate = birthDate;
        }
    }

    private final ServerSocket socket;
    private final Cipher cipher = new Cipher(KEY);
    private final Map<String, byte[]> paks;
    private final Map<String, Integer> hardwareIds = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextHardwareId = 4001, nextUserId = 1001;

    private GameServer(int port, Path raw) throws IOException {
        paks = Packs.build(raw);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stub server " + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Builds the packs from src/main/res/raw (or -Dstubs.raw) and listens on 127.0.0.1:port (0 = any free port). */
    public static GameServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubs.raw", "src/main/res/raw")));
    }

    public static GameServer start(int port, Path raw) throws IOException {
        return new GameServer(port, raw);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Every request received, in order: the decrypted plaintext for types 1-6, the message for type 7. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    /** Keeps an account as Register would (persona "" = one that has no user name yet). */
    public synchronized Account addAccount(String email, String password, String persona) {
        Account a = new Account(nextUserId++, email, password, persona, "01011990");
        accounts.put(email, a);
        return a;
    }

    /** The .pak body served for a golfer or course code (without the "f0|f1|f2|f3|N|" head), or null. */
    public byte[] pak(String code) {
        return paks.get(code);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", DEFAULT_PORT);
        GameServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/je? and /gam?, packs " + server.paks.keySet());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "stub client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            while (true) {
                String header = readLine(in);
                if (header == null || header.isEmpty()) break;
            }
            int status = 404;
            byte[] body = new byte[0];
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length >= 2) {
                String target = parts[1];
                int q = target.indexOf('?');
                String path = q < 0 ? target : target.substring(0, q);
                String query = q < 0 ? "" : percentDecode(target.substring(q + 1));
                byte[] reply = null;
                if (path.equals("/je")) {
                    String message = cipher.decryptHex(query);
                    reply = message == null ? null : answer(message).getBytes(StandardCharsets.ISO_8859_1);
                } else if (path.equals("/gam")) {
                    reply = asset(query);
                }
                if (reply != null) {
                    status = 200;
                    body = reply;
                } else if (path.equals("/je")) {
                    status = 400;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            // One write: the game looks for "IGL" in the first chunk it reads.
            OutputStream o = c.getOutputStream();
            o.write(out.toByteArray());
            o.flush();
            c.shutdownOutput();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') {
            if (ch != '\r') b.append((char) ch);
        }
        return ch == -1 && b.length() == 0 ? null : b.toString();
    }

    /** %XX escapes only ('+' stays): the game sends '|' and '/' raw, a test may send them escaped. */
    private static String percentDecode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(ch);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- requests 1-6

    /** Reply to a decrypted "<P>|<app>|<H>|<service>|<method>|..." message. */
    synchronized String answer(String message) {
        requests.add(message);
        String[] f = message.split("\\|", -1);
        String p = f[0];
        String method = f.length > 4 ? f[4] : "";
        String reply;
        switch (method) {
            case "getHardwareIdByDeviceAndCarrier": {   // type 1: ...|HW|...|<carrier>|<device>
                String device = field(f, 5) + "|" + field(f, 6);
                Integer id = hardwareIds.get(device);
                if (id == null) hardwareIds.put(device, id = nextHardwareId++);
                // [0] = the request type to send next, [2] = the hardware id
                reply = p + "|INTEGER|" + id;
                break;
            }
            case "Login": {   // type 2: ...|<service>|Login|0|<name>@<domain>|<password>
                Account a = accounts.get(field(f, 6));
                if (a == null || !a.password.equals(field(f, 7))) {
                    reply = p + "|ERROR|0|0|" + WRONG_LOGIN + "|0";
                } else {
                    // [4] = result code, [5] = user id; -3 asks for a user name first
                    reply = p + "|OK|0|0|" + (a.persona.isEmpty() ? NO_PERSONA : 0) + "|" + a.userId;
                }
                break;
            }
            case "Register": {   // type 3: ...|Register|0|<name>@<domain>|<password>|<persona>|DateOfBirth:<date>
                String email = field(f, 6), persona = field(f, 8), birth = field(f, 9);
                int at = email.indexOf('@');
                if (f.length < 10 || at <= 0 || at == email.length() - 1 || !birth.startsWith("DateOfBirth:")) {
                    reply = p + "|ERROR";   // box 397
                } else if (accounts.containsKey(email)) {
                    reply = p + "|INTEGER|" + EMAIL_TAKEN;
                } else if (personaTaken(persona, null)) {
                    reply = p + "|INTEGER|" + PERSONA_TAKEN;
                } else {
                    Account a = new Account(nextUserId++, email, field(f, 7), persona, birth.substring(12));
                    accounts.put(email, a);
                    reply = p + "|OK|0|" + a.userId;   // [3] = user id
                }
                break;
            }
            case "guestLogin": {   // type 4 (no caller in the game)
                reply = p + "|INTEGER|" + nextUserId++;
                break;
            }
            case "BoostConsoleStats": {   // type 5: ...|BoostConsoleStats|<userId>|<50, 75 or 100>
                Account a = byId(field(f, 5));
                if (a != null) a.lastBoost = toInt(field(f, 6));
                reply = p + (a != null ? "|OK" : "|ERROR");   // the game shows box 388 for any reply
                break;
            }
            case "UpdateNucleusAccount": {   // type 6: ...|UpdateNucleusAccount|<userId>|Persona:<persona>
                Account a = byId(field(f, 5));
                String persona = field(f, 6).startsWith("Persona:") ? field(f, 6).substring(8) : "";
                if (a == null || persona.isEmpty()) {
                    reply = p + "|ERROR";   // box 374
                } else if (personaTaken(persona, a)) {
                    reply = p + "|INTEGER|" + PERSONA_TAKEN;
                } else {
                    a.persona = persona;
                    reply = p + "|OK|0|" + a.userId;
                }
                break;
            }
            default:
                reply = p + "|ERROR";
        }
        System.out.println("stub server: " + message + " -> " + reply);
        return reply;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Account byId(String id) {
        int n = toInt(id);
        for (Account a : accounts.values()) if (a.userId == n) return a;
        return null;
    }

    private boolean personaTaken(String persona, Account self) {
        if (persona.isEmpty()) return false;
        for (Account a : accounts.values()) if (a != self && a.persona.equalsIgnoreCase(persona)) return true;
        return false;
    }

    // ---------------------------------------------------------------- request 7

    private static final Pattern ASSET = Pattern.compile("(?:^|/)([a-z]+)_HTC_G1\\.pak(?:/|$)");

    /** "0|<app>|<H>|JEGAM|getAsset|<path>/<code>_HTC_G1.pak/<version>|0|-1" -> head + pak, or ERROR_JE. */
    byte[] asset(String message) {
        requests.add(message);
        String[] f = message.split("\\|", -1);
        byte[] pak = null;
        if (f.length > 5 && f[4].equals("getAsset")) {
            Matcher m = ASSET.matcher(f[5]);
            if (m.find()) pak = paks.get(m.group(1));
        }
        String p = f[0].isEmpty() ? "0" : f[0];
        if (pak == null) {
            System.out.println("stub server: " + message + " -> " + p + "|ERROR_JE");
            return (p + "|ERROR_JE|0").getBytes(StandardCharsets.ISO_8859_1);
        }
        // [4] = N, the byte count from "IGL" on
        byte[] head = (p + "|OK|0|0|" + pak.length + "|").getBytes(StandardCharsets.ISO_8859_1);
        byte[] reply = new byte[head.length + pak.length];
        System.arraycopy(head, 0, reply, 0, head.length);
        System.arraycopy(pak, 0, reply, head.length, pak.length);
        System.out.println("stub server: " + message + " -> " + new String(head, StandardCharsets.ISO_8859_1) + "<" + pak.length + " pak bytes>");
        return reply;
    }

    // ---------------------------------------------------------------- packs

    /**
     * IGL type-1 archives (formats.md §4), entries stored (storedLen == rawLen), made from the
     * game's generated data. Entry "e" of "<code>.pak" lands in the record store "z9q<code>e".
     * The game reads <g>_iron (unlock), <c> (unlock and background), <c>01..<c>18 (holes), and
     * with the pak name in front ("vs/spr_vs_iron", "vs/pck_vs_iron", "peb/crs_peb", "peb/chd_peb")
     * the swing sprites and tiles (SwingController/SpriteHolder), the course table
     * (CourseHud.loadCourseData) and the course events (CourseHoles.loadChdData, EVENTS).
     */
    static final class Packs {
        static Map<String, byte[]> build(Path raw) throws IOException {
            Map<String, byte[]> paks = new LinkedHashMap<>();
            for (String g : GOLFERS) {
                Map<String, byte[]> e = new LinkedHashMap<>();
                // <g>_iron first: the unlock marker (SaveData.hasIronUnlock probes z9q<g><g>_iron).
                for (String kind : new String[] {"iron", "putt", "sink", "miss"}) {
                    String name = g + "_" + kind;
                    e.put(name, read(raw, "tw_" + kind + ".png"));             // sheet, read as <g>/<g>_<kind>
                    e.put("spr_" + name, sheet(read(raw, "spr_tw_" + kind), g + "/" + name + ".png"));
                    e.put("pck_" + name, read(raw, "pck_tw_" + kind));
                }
                paks.put(g, pak(e));
            }
            for (String c : COURSES) {
                Map<String, byte[]> e = new LinkedHashMap<>();
                e.put(c, read(raw, "bay.png"));   // background and unlock marker (z9q<c><c>)
                for (int n = 1; n <= 18; n++) e.put(String.format("%s%02d", c, n), read(raw, String.format("bay%02d", n)));
                e.put("crs_" + c, read(raw, "crs_bay"));
                e.put("chd_" + c, EVENTS);
                paks.put(c, pak(e));
            }
            return paks;
        }

        /**
         * The course events of a downloaded course (CourseHoles.parseHoles, shorts low byte first):
         * one page, id 0, type 1 (the front nine against golfer 1, startRound 15, which the shipped
         * course's pages do not offer), title 290, no second text, no aim or power presets (-1).
         */
        static final byte[] EVENTS = {'C', 'H', 'D', 1, 0, 1, (byte) 290, 290 >> 8, -1, -1, 1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        static byte[] read(Path raw, String file) throws IOException {
            Path p = raw.resolve(file);
            if (!Files.isRegularFile(p)) throw new IOException("stub server: " + p + " missing (run tools/DataGen.java)");
            return Files.readAllBytes(p);
        }

        /** A copy of an IGL type-9 sprite (Sprite.createFrom) with another sheet name at byte 5. */
        static byte[] sheet(byte[] spr, String sheetName) {
            int len = spr[5] & 0xff;
            byte[] name = sheetName.getBytes(StandardCharsets.ISO_8859_1);
            byte[] out = new byte[spr.length - len + name.length];
            System.arraycopy(spr, 0, out, 0, 5);
            out[5] = (byte) name.length;
            System.arraycopy(name, 0, out, 6, name.length);
            System.arraycopy(spr, 6 + len, out, 6 + name.length, spr.length - 6 - len);
            return out;
        }

        /** "IGL", type 1, version 1, 0, u16 N; N x (u8 len, name, 4 bytes); N x (u32 stored, u32 raw, body). */
        static byte[] pak(Map<String, byte[]> entries) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write('I');
            b.write('G');
            b.write('L');
            b.write(1);
            b.write(1);
            b.write(0);
            b.write(entries.size() >> 8);
            b.write(entries.size());
            for (String name : entries.keySet()) {
                byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
                b.write(n.length);
                b.write(n, 0, n.length);
                b.write(new byte[4], 0, 4);
            }
            for (byte[] body : entries.values()) {
                for (int k = 0; k < 2; k++) {
                    b.write(body.length >>> 24);
                    b.write(body.length >>> 16);
                    b.write(body.length >>> 8);
                    b.write(body.length);
                }
                b.write(body, 0, body.length);
            }
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- the request cipher

    /**
     * The game's Blowfish variant (Blowfish.java), decrypt side: standard 16-round Blowfish whose
     * initial P and S tables come from a 48-bit LCG (seed 25215062877, x = x * 0x5DEECE66D + 11,
     * word = bits 16..47; P[0..17], then S0..S3 interleaved per index), the usual key schedule, CBC
     * with a zero IV, zero padding.
     */
    static final class Cipher {
        private final int[] p = new int[18];
        private final int[][] s = new int[4][256];
        private long seed = 25215062877L;

        Cipher(String key) {
            for (int i = 0; i < 18; i++) p[i] = next();
            for (int i = 0; i < 256; i++) for (int k = 0; k < 4; k++) s[k][i] = next();
            byte[] kb = key.getBytes(StandardCharsets.ISO_8859_1);
            for (int i = 0, j = 0; i < 18; i++) {
                int w = 0;
                for (int k = 0; k < 4; k++, j = (j + 1) % kb.length) w = w << 8 | kb[j] & 0xff;
                p[i] ^= w;
            }
            int[] lr = {0, 0};
            for (int i = 0; i < 18; i += 2) {
                encipher(lr);
                p[i] = lr[0];
                p[i + 1] = lr[1];
            }
            for (int k = 0; k < 4; k++) {
                for (int i = 0; i < 256; i += 2) {
                    encipher(lr);
                    s[k][i] = lr[0];
                    s[k][i + 1] = lr[1];
                }
            }
        }

        private int next() {
            seed = seed * 0x5DEECE66DL + 11 & (1L << 48) - 1;
            return (int) (seed >>> 16);
        }

        private int f(int x) {
            return (s[0][x >>> 24] + s[1][x >>> 16 & 0xff] ^ s[2][x >>> 8 & 0xff]) + s[3][x & 0xff];
        }

        void encipher(int[] lr) {
            int l = lr[0], r = lr[1];
            for (int i = 0; i < 16; i += 2) {
                l ^= p[i];
                r ^= f(l);
                r ^= p[i + 1];
                l ^= f(r);
            }
            lr[0] = r ^ p[17];
            lr[1] = l ^ p[16];
        }

        void decipher(int[] lr) {
            int l = lr[0], r = lr[1];
            for (int i = 17; i > 1; i -= 2) {
                l ^= p[i];
                r ^= f(l);
                r ^= p[i - 1];
                l ^= f(r);
            }
            lr[0] = r ^ p[0];
            lr[1] = l ^ p[1];
        }

        /** Lowercase (or uppercase) hex of whole blocks -> plaintext without the trailing zero bytes; null if not such hex. */
        String decryptHex(String hex) {
            if (hex.isEmpty() || hex.length() % 16 != 0 || !hex.matches("[0-9a-fA-F]+")) return null;
            byte[] c = new byte[hex.length() / 2];
            for (int i = 0; i < c.length; i++) c[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] out = new byte[c.length];
            int chainL = 0, chainR = 0;
            int[] lr = new int[2];
            for (int i = 0; i < c.length; i += 8) {
                int cl = word(c, i), cr = word(c, i + 4);
                lr[0] = cl;
                lr[1] = cr;
                decipher(lr);
                put(out, i, lr[0] ^ chainL);
                put(out, i + 4, lr[1] ^ chainR);
                chainL = cl;
                chainR = cr;
            }
            int n = out.length;
            while (n > 0 && out[n - 1] == 0) n--;
            return new String(out, 0, n, StandardCharsets.UTF_8);
        }

        private static int word(byte[] b, int i) {
            return b[i] << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff;
        }

        private static void put(byte[] b, int i, int w) {
            b[i] = (byte) (w >>> 24);
            b[i + 1] = (byte) (w >>> 16);
            b[i + 2] = (byte) (w >>> 8);
            b[i + 3] = (byte) w;
        }
    }
}
