package stubs.pc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the classroom PC program (the teacher's big-screen software that the pad drives),
 * which can't be had. It renders, plays and records nothing; it only speaks the app's protocol
 * (14-byte header, see socketsender/SocketHead) on this machine:
 * <ul>
 * <li>announces itself every second with the UDP packet {"HostName","Port","LPort"} to
 * 127.0.0.1:60001 and listens for the pad on 127.0.0.1:port (TCP) and 127.0.0.1:LPort (UDP camera
 * frames, counted);</li>
 * <li>answers the login (01) with "Connected", the screen size (01) and the version type (13), keeps
 * the roster (03, 38) and answers 29 versions, 34 offline numbers, 12 close, 10 VideoAllTimes;</li>
 * <li>stores the pad's files (02) in its folder and confirms each with 25; for a shown document it
 * sends plain numbered placeholder pages (02 ZIP for Word/PDF on 06, 08 per slide then BeginShow
 * for PPT on 05); on 36 Flag 4 it sends a small placeholder recording as 37;</li>
 * <li>sends the students' clicker answers (14, and 39 for "collect again") from the lines it is
 * given (standard input, an answer file, or {@link #input}).</li>
 * </ul>
 * Every command the pad sends is printed and kept in {@link #received()}.
 * <p>
 * Run: {@code java -cp <test class path> stubs.pc.ClassroomPc [port [folder [answer file]]]}
 * (defaults 9999 and target/pc). Input lines (standard input, the answer file, {@link #input}):
 * <pre>
 * 05 B A,C Y     student 05 answers: one word per question, in order (A,C = multiple choice,
 *                Y/N = true/false or subjective right/wrong)
 * 05:07 B        clicker 05 answers for student 07
 * ---            the following lines are the answers of the next answering session
 * send 98 [body] send one message to the pad (e.g. send 36 {"Type":1})
 * # comment
 * </pre>
 * When the pad starts answering (14 cmd 0, 2 or 3) the PC sends the current set of answers, one 14
 * per line; lines given while the session runs are sent at once; 39 gets all of them as an array.
 * Each set serves one session; the last set serves all later ones.
 */
public class ClassroomPc {

    private static final int DISCOVERY_PORT = 60001;
    private static final int CHUNK = 64 * 1024;
    private static final int[] PAGE_COLORS = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0xE53935, 0x00ACC1};

    private final File folder;
    private final ServerSocket server;
    private final DatagramSocket camera;
    private final DatagramSocket discovery;
    private final ScheduledExecutorService out = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean running = true;
    private volatile Socket pad;

    private final List<String> log = new ArrayList<>();
    private final Map<String, Integer> cursors = new HashMap<>();

    private String pcVersion = "1.0.0";
    private JsonElement upgradingFileInfo;
    private JsonObject roster;
    private final Map<String, String> uuids = new HashMap<>(); // received file name -> UUID
    private final Set<String> shown = new HashSet<>();         // files whose pages were sent
    private JsonObject incoming;                               // 02 header of the file coming in
    private ByteArrayOutputStream incomingData;
    private ByteArrayOutputStream joined;                      // text split over several frames
    private boolean recording;

    private final List<List<String>> answerSets = new ArrayList<>();
    private List<String> session;                              // answers of the running session
    private String sessionCmd;
    private final List<String> questionTypes = new ArrayList<>();

    private ClassroomPc(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        InetAddress local = InetAddress.getLoopbackAddress();
        server = new ServerSocket(port, 5, local);
        camera = new DatagramSocket(new InetSocketAddress(local, port == 0 ? 0 : port + 1));
        discovery = new DatagramSocket(new InetSocketAddress(local, 0));
        answerSets.add(new ArrayList<String>());
    }

    /** Starts the PC on 127.0.0.1:port (0 picks a free one), keeping received files in folder. */
    public static ClassroomPc start(int port, File folder) throws IOException {
        final ClassroomPc pc = new ClassroomPc(port, folder);
        pc.thread("pc-accept", new Runnable() {
            public void run() {
                pc.accept();
            }
        });
        pc.thread("pc-camera", new Runnable() {
            public void run() {
                pc.countCameraFrames();
            }
        });
        pc.out.scheduleAtFixedRate(new Runnable() {
            public void run() {
                pc.announce();
            }
        }, 0, 1, TimeUnit.SECONDS);
        print("listening on 127.0.0.1:" + pc.port() + ", camera UDP " + pc.lport() + ", files in " + folder
                + "\n[pc] QR code text: " + pc.qrText());
        return pc;
    }

    public static void main(String[] args) throws Exception {
        ClassroomPc pc = start(args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 9999,
                new File(args.length > 1 && !args[1].isEmpty() ? args[1] : "target/pc"));
        if (args.length > 2 && !args[2].isEmpty()) {
            pc.input(new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8));
        }
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            pc.input(line);
        }
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int lport() {
        return camera.getLocalPort();
    }

    /** What the PC shows as its QR code for the pad's scanner (MainActivity). */
    public String qrText() {
        JsonObject qr = new JsonObject();
        qr.addProperty("SSID", "");
        qr.addProperty("Key", "");
        qr.addProperty("IP", "127.0.0.1");
        qr.addProperty("Port", String.valueOf(port()));
        qr.addProperty("LIP", "127.0.0.1");
        qr.addProperty("LPort", String.valueOf(lport()));
        qr.addProperty("aVers", "0");
        qr.addProperty("pVers", pcVersion);
        return qr.toString();
    }

    /** Every command received so far, as "cc body" (02: its header JSON; heartbeats left out). */
    public List<String> received() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Body of the next command cc that no earlier call returned, waiting up to ms for it; null if
     * none came.
     */
    public String waitFor(String cc, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (log) {
            while (true) {
                Integer from = cursors.get(cc);
                for (int i = from == null ? 0 : from; i < log.size(); i++) {
                    if (log.get(i).startsWith(cc + " ")) {
                        cursors.put(cc, i + 1);
                        return log.get(i).substring(3);
                    }
                }
                cursors.put(cc, log.size());
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                log.wait(left);
            }
        }
    }

    /** The last roster (03) with the clicker bindings (38) since, or null. */
    public synchronized String roster() {
        return roster == null ? null : roster.toString();
    }

    /** Takes input lines (answers, "---", "send cc body"); see the class comment. */
    public synchronized void input(String text) {
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("---")) {
                answerSets.add(new ArrayList<String>());
            } else if (line.startsWith("send ")) {
                String[] parts = line.split("\\s+", 3);
                send(parts[1], parts.length > 2 ? parts[2] : "");
            } else if (session != null) {
                session.add(line);
                sendAnswer(line, 0);
            } else {
                answerSets.get(answerSets.size() - 1).add(line);
            }
        }
    }

    /** Sends one message (length = body + 9, as the pad's parser expects). */
    public void send(final String cc, String body) {
        final byte[] payload = body.getBytes(StandardCharsets.UTF_8);
        out.execute(new Runnable() {
            public void run() {
                write(cc, 1, 1, payload);
                print("-> " + cc + " " + shorten(new String(payload, StandardCharsets.UTF_8)));
            }
        });
    }

    public void stop() {
        running = false;
        out.shutdownNow();
        close(pad);
        try {
            server.close();
        } catch (IOException ignored) {
        }
        camera.close();
        discovery.close();
    }

    // ---- connection and framing

    private void accept() {
        while (running) {
            try {
                final Socket s = server.accept();
                close(pad);
                pad = s;
                print("pad connected from " + s.getRemoteSocketAddress());
                thread("pc-read", new Runnable() {
                    public void run() {
                        read(s);
                    }
                });
            } catch (IOException e) {
                if (running) {
                    print("accept failed: " + e);
                }
            }
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            byte[] head = new byte[14];
            while (running) {
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head, 2, 12).order(ByteOrder.LITTLE_ENDIAN);
                int length = b.getInt();
                int count = b.getInt();
                int number = b.getInt();
                if (length < 0 || length > 16 * CHUNK) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                onFrame(new String(head, 0, 2, StandardCharsets.US_ASCII), count, number, body);
            }
        } catch (IOException e) {
            if (running) {
                print("pad disconnected");
            }
        } finally {
            close(s);
        }
    }

    private void write(String cc, int count, int number, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(14 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(cc.getBytes(StandardCharsets.US_ASCII)).putInt(payload.length + 9).putInt(count).putInt(number).put(payload);
        Socket s = pad;
        try {
            if (s == null) {
                throw new IOException("no pad");
            }
            s.getOutputStream().write(b.array());
            s.getOutputStream().flush();
        } catch (IOException e) {
            print("send " + cc + " failed: " + e.getMessage());
        }
    }

    /** 02/08/37: a first frame with text, then the data in 64 KiB frames, each with an 8-byte trailer. */
    private void sendChunked(final String cc, final String first, final byte[] data) {
        out.execute(new Runnable() {
            public void run() {
                byte[] trailer = crcHex(String.valueOf(data.length).getBytes(StandardCharsets.UTF_8));
                int n = (data.length + CHUNK - 1) / CHUNK;
                write(cc, n + 1, 1, concat(first.getBytes(StandardCharsets.UTF_8), trailer));
                for (int i = 0; i < n; i++) {
                    int from = i * CHUNK;
                    byte[] chunk = new byte[Math.min(CHUNK, data.length - from)];
                    System.arraycopy(data, from, chunk, 0, chunk.length);
                    write(cc, n + 1, i + 2, concat(chunk, trailer));
                }
                print("-> " + cc + " " + first + " + " + data.length + " bytes in " + n + " frames");
            }
        });
    }

    private void reply(String cc, JsonElement body) {
        send(cc, body.toString());
    }

    // ---- what the pad sends

    private synchronized void onFrame(String cc, int count, int number, byte[] body) {
        if (cc.equals("04")) {
            return;
        }
        try {
            if (cc.equals("02")) {
                onFilePart(number, count, body);
                return;
            }
            if (count > 1) { // text split by MessageSplitter
                if (number == 1) {
                    joined = new ByteArrayOutputStream();
                }
                joined.write(body, 0, body.length);
                if (number < count) {
                    return;
                }
                body = joined.toByteArray();
            }
            String text = new String(body, StandardCharsets.UTF_8);
            record(cc, text);
            onMessage(cc, text);
        } catch (Exception e) {
            print("could not handle " + cc + ": " + e);
        }
    }

    private void onMessage(String cc, String text) throws IOException {
        switch (cc) {
            case "01": // login
                upgradingFileInfo = json(text).get("UpgradingFileInfo");
                send("00", "Connected");
                JsonObject size = new JsonObject();
                size.addProperty("ScreenWidth", 1920);
                size.addProperty("ScreenHeight", 1080);
                reply("01", size);
                JsonObject type = new JsonObject();
                type.addProperty("VersionType", 0);
                reply("13", type);
                break;
            case "03":
                roster = json(text);
                break;
            case "38": // bind a clicker
                JsonObject bind = json(text);
                for (JsonObject student : students()) {
                    if (str(student, "sNumber").equals(str(bind, "sNumber"))) {
                        student.add("sn", bind.get("sn"));
                    }
                }
                break;
            case "34": // offline numbers: roster students without a clicker
                StringBuilder offline = new StringBuilder();
                for (JsonObject student : students()) {
                    String number = str(student, "sNumber");
                    if (!number.isEmpty() && str(student, "sn").isEmpty()) {
                        offline.append(offline.length() == 0 ? "" : ",").append(number);
                    }
                }
                send("34", offline.length() == 0 ? "0" : offline.toString()); // no seat is numbered 0: the pad draws its list on any named entry
                break;
            case "29":
                JsonObject versions = new JsonObject();
                versions.addProperty("pVers", pcVersion);
                versions.addProperty("aVers", "0");
                versions.addProperty("Lport", String.valueOf(lport()));
                reply("29", versions);
                break;
            case "35": // run the pushed installer: the PC now has the version the login named
                if (upgradingFileInfo != null && upgradingFileInfo.isJsonObject()
                        && upgradingFileInfo.getAsJsonObject().has("version")) {
                    pcVersion = upgradingFileInfo.getAsJsonObject().get("version").getAsString();
                }
                break;
            case "05": // PPT
            case "06": // Word/PDF
                JsonObject show = json(text);
                String name = str(show, "FileName");
                if (show.has("OnOff") && show.get("OnOff").getAsInt() == 1 && uuids.containsKey(name)) {
                    boolean images = cc.equals("06") || (show.has("IsSendImage") && show.get("IsSendImage").getAsInt() == 1);
                    if (images && shown.add(name)) {
                        sendPages(cc.equals("05"), name);
                    }
                    if (cc.equals("05")) {
                        send("05", "BeginShow");
                    }
                }
                break;
            case "10": // media control
                for (JsonElement item : json(text).getAsJsonArray("KVPItems")) {
                    if ("Play".equals(item.getAsJsonObject().get("Key").getAsString())) {
                        JsonObject times = new JsonObject();
                        times.addProperty("VideoAllTimes", 60);
                        reply("10", times);
                    }
                }
                break;
            case "12":
                JsonObject close = new JsonObject();
                close.add("FileName", json(text).get("FileName"));
                close.addProperty("IsCanClose", true);
                reply("12", close);
                break;
            case "14":
                onAnswering(json(text));
                break;
            case "39": // collect again: every answer of the session at once
                if (session == null) {
                    openSession("2", null);
                }
                JsonArray all = new JsonArray();
                for (String line : session) {
                    all.add(answer(line));
                }
                sendBatch(all.toString());
                break;
            case "36": // screen recorder
                int flag = json(text).get("Flag").getAsInt();
                if (flag == 1) {
                    recording = true;
                } else if (flag == 3) {
                    recording = false;
                } else if (flag == 4 && recording) {
                    recording = false;
                    sendRecording();
                }
                break;
            default:
                break;
        }
    }

    private void onFilePart(int number, int count, byte[] body) throws IOException {
        byte[] data = new byte[Math.max(0, body.length - 8)]; // without the crc trailer
        System.arraycopy(body, 0, data, 0, data.length);
        if (number == 1) {
            incoming = json(new String(data, StandardCharsets.UTF_8));
            incomingData = new ByteArrayOutputStream();
            record("02", incoming.toString());
        } else if (incoming != null) {
            incomingData.write(data, 0, data.length);
        }
        if (incoming == null || number != count) {
            return;
        }
        String name = incoming.get("FileName").getAsString();
        String uuid = str(incoming, "UUID");
        long size = incoming.get("FileSize").getAsLong();
        byte[] file = incomingData.toByteArray();
        incoming = null;
        if (file.length != size) {
            print("file " + name + " incomplete: " + file.length + " of " + size + " bytes, not confirmed");
            return;
        }
        File saved = new File(folder, safeName(name));
        Files.write(saved.toPath(), file);
        uuids.put(name, uuid);
        shown.remove(name);
        print("saved " + saved + " (" + size + " bytes)");
        JsonObject ack = new JsonObject();
        ack.addProperty("FileName", name);
        ack.addProperty("UUID", uuid);
        reply("25", ack);
    }

    // ---- documents and recordings

    /** Placeholder pages, as many as the file has (PDF pages, PPTX slides, else 1). */
    private void sendPages(boolean slides, String name) throws IOException {
        String uuid = uuids.get(name);
        int pages = countPages(new File(folder, safeName(name)));
        if (slides) {
            for (int p = 1; p <= pages; p++) {
                JsonObject head = new JsonObject();
                head.addProperty("ImageName", p + ".png");
                head.addProperty("UUID", uuid);
                head.addProperty("PPTTotalCount", pages);
                head.addProperty("PPTCurrentPage", p);
                head.addProperty("GuidName", uuid);
                sendChunked("08", head.toString(), png(p));
                out.execute(new Runnable() { // the pad saves each slide on a thread of its own
                    public void run() {
                        pause(100);
                    }
                });
            }
        } else {
            String dir = uuid.matches("[\\w-]+") ? uuid : "pages";
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(zip);
            z.putNextEntry(new ZipEntry(dir + "/"));
            for (int p = 1; p <= pages; p++) {
                z.putNextEntry(new ZipEntry(dir + "/" + p + ".png"));
                z.write(png(p));
            }
            z.close();
            JsonObject head = new JsonObject();
            head.addProperty("FileName", dir + ".zip");
            head.addProperty("UUID", uuid);
            sendChunked("02", head.toString(), zip.toByteArray());
        }
    }

    private static int countPages(File file) throws IOException {
        String lower = file.getName().toLowerCase();
        int pages = 0;
        if (lower.endsWith(".pdf")) {
            Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])")
                    .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) {
                pages++;
            }
        } else if (lower.endsWith(".pptx")) {
            try (ZipFile zip = new ZipFile(file)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    if (e.nextElement().getName().matches("ppt/slides/slide\\d+\\.xml")) {
                        pages++;
                    }
                }
            } catch (IOException e) {
                pages = 0;
            }
        }
        return Math.max(pages, 1);
    }

    /** A small solid image, one colour per page number. */
    private static byte[] png(int page) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = PAGE_COLORS[(page - 1) % PAGE_COLORS.length];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The saved recording: a placeholder of 100 000 bytes (it records nothing). */
    private void sendRecording() {
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        byte[] data = new byte[100000];
        byte[] text = ("stand-in recording " + name + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = text[i % text.length];
        }
        sendChunked("37", name, data);
    }

    // ---- student answers

    private void onAnswering(JsonObject start) {
        int cmd = start.get("cmd").getAsInt();
        if (cmd == 6) {
            session = null;
        } else if (cmd == 0 || cmd == 2 || cmd == 3) {
            openSession(cmd == 0 ? "0" : "2", start.get("questions"));
            for (String line : session) {
                sendAnswer(line, 300);
            }
        } else if (session == null) { // 4/5: collect again, answers follow on 39
            openSession("2", start.get("questions"));
        }
    }

    private void openSession(String cmd, JsonElement questions) {
        sessionCmd = cmd;
        questionTypes.clear();
        if (questions != null && questions.isJsonArray()) {
            for (JsonElement q : questions.getAsJsonArray()) {
                questionTypes.add(q.getAsJsonObject().get("type").getAsString());
            }
        }
        session = answerSets.size() > 1 ? answerSets.remove(0) : new ArrayList<>(answerSets.get(0));
    }

    /** One answer line as the 14 object the answer screens read (response/ServerToPadModel). */
    private JsonObject answer(String line) {
        String[] words = line.split("\\s+");
        String[] numbers = words[0].split(":");
        JsonObject answer = new JsonObject();
        answer.addProperty("cmd", sessionCmd.equals("0") ? "0" : numbers.length > 1 ? "3" : "2");
        answer.addProperty("SNumber", numbers[0]);
        answer.addProperty("ONumber", numbers.length > 1 ? numbers[1] : "");
        JsonArray answers = new JsonArray();
        for (int i = 1; i < words.length; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("type", i <= questionTypes.size() ? questionTypes.get(i - 1) : "0");
            a.addProperty("answer", words[i]);
            answers.add(a);
        }
        answer.add("answers", answers);
        return answer;
    }

    private void sendAnswer(String line, long delayMs) {
        final String body = answer(line).toString();
        out.schedule(new Runnable() {
            public void run() {
                write("14", 1, 1, body.getBytes(StandardCharsets.UTF_8));
                print("-> 14 " + body);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** 39: the array text in frames numbered 1..count, no trailer. */
    private void sendBatch(final String text) {
        out.execute(new Runnable() {
            public void run() {
                List<byte[]> parts = new ArrayList<>();
                for (int i = 0; i < text.length(); i += CHUNK / 4) { // whole characters, at most 64 KiB
                    parts.add(text.substring(i, Math.min(text.length(), i + CHUNK / 4)).getBytes(StandardCharsets.UTF_8));
                }
                for (int i = 0; i < parts.size(); i++) {
                    write("39", parts.size(), i + 1, parts.get(i));
                }
                print("-> 39 " + shorten(text));
            }
        });
    }

    // ---- helpers

    private void announce() {
        JsonObject hello = new JsonObject();
        hello.addProperty("HostName", "StandInPC");
        hello.addProperty("Port", String.valueOf(port()));
        hello.addProperty("LPort", String.valueOf(lport()));
        byte[] data = hello.toString().getBytes(StandardCharsets.UTF_8);
        try {
            discovery.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
        } catch (IOException e) {
            // nobody listening yet
        }
    }

    private void countCameraFrames() {
        byte[] buffer = new byte[CHUNK + 1024];
        int frames = 0;
        while (running) {
            try {
                DatagramPacket frame = new DatagramPacket(buffer, buffer.length);
                camera.receive(frame);
                if (++frames % 100 == 1) {
                    print("camera frame " + frames + " (" + frame.getLength() + " bytes)");
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private List<JsonObject> students() {
        List<JsonObject> list = new ArrayList<>();
        if (roster != null && roster.has("students")) {
            for (JsonElement student : roster.getAsJsonArray("students")) {
                list.add(student.getAsJsonObject());
            }
        }
        return list;
    }

    private void record(String cc, String text) {
        print("<- " + cc + " " + shorten(text));
        synchronized (log) {
            log.add(cc + " " + text);
            log.notifyAll();
        }
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String safeName(String name) {
        String base = new File(name).getName();
        return base.isEmpty() || base.equals(".") || base.equals("..") ? "file" : base;
    }

    private static byte[] crcHex(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format("%08x", crc.getValue()).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String shorten(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private static void print(String line) {
        System.out.println("[pc] " + line);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void thread(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }
}
