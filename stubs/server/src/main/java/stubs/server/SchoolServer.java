/*
 * Stand-in for the school cloud server that the app talks to (it can't be had here): the region list
 * (route.json), the version check (v1/general/version_last), the region router that dispatches on
 * the k12url header (login chain, user info, classes and students, teaching resources, question
 * packages, exercises, exams and marking, guided learning, question bank, questionnaires and the
 * uploads), the file server with shard_upload, and the guided-learning preview page of the WebView
 * host. It answers from the JSON files in stubs/server/data, issues and checks tokens, and keeps the
 * uploads (files and records) in a folder, so they show in later answers.
 *
 * Listens on loopback only (127.0.0.1, or the loopback address the hosts file gives approute.example): http on port 80 and https (stubs/server/tls/server.p12) on 443 by
 * default; the version check and the update downloads it offers go over https. In-process:
 * SchoolServer.start(port) ... stop(); expireTokens() makes every issued token answer 403, as the
 * cloud does when a session runs out.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

public class SchoolServer {

    static final String CLOUD = "cloud";
    static final String KEY_PASSWORD = "k12stand";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final File uploadDir;
    private final int port;
    private int httpsPort;
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final JsonArray records = new JsonArray();
    private long tokenTtlMillis;
    private boolean log;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    /** An issued token: cloud (after cloud/member/login), relation (one school of the account) or school. */
    static class Session {
        String kind, kid, schoolCode, userId;
        long expires;
    }

    /** One answer: HTTP status, content type and body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    SchoolServer(File dataDir, File uploadDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        this.port = port;
        File[] files = dataDir.listFiles();
        if (files == null) {
            throw new IOException("no data folder: " + dataDir.getAbsolutePath());
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                data.put(f.getName().substring(0, f.getName().length() - 5), readJson(f).getAsJsonObject());
            }
        }
        new File(uploadDir, "files").mkdirs();
        File saved = new File(uploadDir, "records.json");
        if (saved.isFile()) {
            records.addAll(readJson(saved).getAsJsonArray());
        }
    }

    /** Starts http on the given port with the data in stubs/server/data and uploads kept in a new temporary folder. */
    /** The loopback address the hosts file gives the app's hosts (127.0.0.1 unless it says another). */
    static InetAddress bindAddress() throws IOException {
        InetAddress address = InetAddress.getByName("approute.example");
        return address.isLoopbackAddress() ? address : InetAddress.getByName("127.0.0.1");
    }

    public static SchoolServer start(int port) throws IOException {
        return start(port, 0, Files.createTempDirectory("school-uploads").toFile());
    }

    /** Starts http on port and, unless httpsPort is 0, https on httpsPort; uploads are kept in uploadDir. */
    public static SchoolServer start(int port, int httpsPort, File uploadDir) throws IOException {
        return start(new File("stubs/server/data"), uploadDir, port, httpsPort);
    }

    public static SchoolServer start(File dataDir, File uploadDir, int port, int httpsPort) throws IOException {
        SchoolServer server = new SchoolServer(dataDir, uploadDir, port);
        server.executor = Executors.newCachedThreadPool();
        server.http = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor);
        server.http.start();
        if (httpsPort > 0) {
            server.httpsPort = httpsPort;
            try {
                server.https = HttpsServer.create(new InetSocketAddress(bindAddress(), httpsPort), 0);
                server.https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
            } catch (Exception e) {
                server.stop();
                throw new IOException("https: " + e, e);
            }
            server.https.createContext("/", server::handle);
            server.https.setExecutor(server.executor);
            server.https.start();
        }
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Every token issued so far answers 403 from now on (the app then asks for the password again). */
    public void expireTokens() {
        for (Session s : sessions.values()) {
            s.expires = 0;
        }
    }

    /** Tokens issued from now on run out after the given seconds (0: never). */
    public void setTokenTtl(long seconds) {
        tokenTtlMillis = seconds * 1000;
    }

    public File getUploadDir() {
        return uploadDir;
    }

    private SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir.getParentFile(), "tls/server.p12"))) {
            ks.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String k12url = ex.getRequestHeaders().getFirst("k12url");
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, files);
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/route.json")) {
                reply = routeList();
            } else if (path.endsWith("/api/route")) {
                reply = k12url == null ? error(400, "k12url header missing") : router(ex.getRequestHeaders(), k12url, params);
            } else if (path.equals("/v1/general/version_last")) {
                reply = versionLast(params);
            } else if (path.equals("/shard_upload")) {
                reply = shardUpload(ex.getRequestHeaders().getFirst("token"), params, files);
            } else if (path.equals("/l_case/pad_preview")) {
                reply = preview(ex.getRequestHeaders().getFirst("Cookie"), params);
            } else if (path.startsWith("/uploads/")) {
                reply = file(new File(uploadDir, "files"), path.substring("/uploads/".length()));
            } else {
                reply = file(new File(dataDir, "files"), path.substring(1));
            }
        } catch (BadRequest e) {
            reply = error(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                    + (k12url != null ? " k12url=" + k12url : "") + " -> " + reply.code);
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        if (reply.code == 204 || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply router(Headers headers, String url, Map<String, String> p) {
        if (url.equals("cloud/member/login")) {
            return memberLogin(p);
        }
        String code = headers.getFirst("k12code");
        Session s = session(headers.getFirst("k12token"));
        if (s == null) {
            return error(403, "登录已过期，请重新登录");
        }
        if (url.equals("cloud/index_relation_list") || url.equals("school/identity/login")) {
            if (!CLOUD.equals(code) || s.kind.equals("school")) {
                return error(403, "token 不能用于此接口");
            }
            return url.equals("cloud/index_relation_list") ? relationList(s, p) : schoolLogin(s, p);
        }
        if (!s.kind.equals("school") || !s.schoolCode.equals(code)) {
            return error(403, "token 与学校不符");
        }
        JsonObject teacher = teacher(s.schoolCode, s.userId);
        switch (url) {
            case "user/info": return userInfo(teacher);
            case "public/class_student": return classStudent(teacher, p);
            case "public/grade_class": return gradeClass(teacher);
            case "public/upload_statistics": return uploadStatistics(s, p);
            case "teaching/resource/book_list": return bookList(p);
            case "teaching/resource/course_standard_tree": return standardTree(p);
            case "teaching/resource/list_new": return resourceList(p);
            case "teaching/resource/question_period_list_new": return periodList(p);
            case "teaching/resource/question_period_details_new": return periodDetails(p);
            case "exercise/list_new": return paperList("exercises", "exercise_id", "content", p);
            case "exercise/basic_data_new": return exerciseData(p);
            case "exam/list": return paperList("exams", "exam_id", "name", p);
            case "exam/basic_data_optional": return examData(p);
            case "exam/list_class": return examListClass(p);
            case "exam/item_list": return examItems(p);
            case "guiding/special_list": return specialList(p);
            case "guiding/curricula_list": return curriculaList(p);
            case "guiding/basic_data": return guidingData(p);
            case "question/grade_section": return ok(obj("list", arr("question_bank", "grades")));
            case "question/list": return questionList(p);
            case "questionnaire/teacher_list": return questionnaireTeachers(s, p);
            case "questionnaire/list": return questionnaireList(p);
            case "questionnaire/basic_data": return questionnaireData(p);
            case "teaching/resource/upload_lesson":
                // a lesson kept only for its recordings (record_key) has no questions
                return storeUpload(s, url, p, "class_id", "course_id", p.containsKey("record_key") ? null : "question");
            case "exercise/upload_lesson_exercise":
                return storeUpload(s, url, p, "class_id", "course_id", "json_data");
            case "guiding/upload_guiding":
                return storeUpload(s, url, p, "class_id", "curricula_id", "json_data");
            case "questionnaire/upload_data":
                return storeUpload(s, url, p, "class_id", "questionnaire_id", "student_json");
            case "exam/upload_lesson_optional_web":
                return storeUpload(s, url, p, "class_id", "marking_id", "json_data");
            default:
                return error(404, "unknown k12url " + url);
        }
    }

    // ---------------------------------------------------------------- region list, versions

    private Reply routeList() {
        JsonArray list = new JsonArray();
        for (JsonObject r : each(arr("regions", "list"))) {
            list.add(obj("name", str(r, "name"), "url", "http://" + str(r, "host") + portSuffix() + "/api/route",
                    "status", num(r, "status")));
        }
        return ok(obj("list", list));
    }

    private Reply versionLast(Map<String, String> p) {
        // app_id 5 with platform_id 3 asks for the app of that platform, the pad app
        String id = p.containsKey("id") ? p.get("id") : p.containsKey("platform_id") ? p.get("platform_id") : p.get("app_id");
        JsonObject v = find(arr("versions", "list"), "id", id);
        if (v == null) {
            return noData();
        }
        return ok(obj("version", str(v, "version"), "number", num(v, "number"), "download", secureFileBase() + str(v, "file"),
                "mandatory", num(v, "mandatory")));
    }

    // ---------------------------------------------------------------- login chain

    private Reply memberLogin(Map<String, String> p) {
        String name = need(p, "username");
        String password = need(p, "password");
        for (JsonObject a : each(arr("accounts", "list"))) {
            if (name.equals(str(a, "username")) || name.equals(str(a, "mobile")) || name.equals(str(a, "kid"))) {
                if (!password.equals(str(a, "password"))) {
                    break;
                }
                String token = issue("cloud", str(a, "kid"), null, null);
                return ok(obj("kid", str(a, "kid"), "token", token, "mobile", str(a, "mobile"), "email", str(a, "email"),
                        "nick_name", str(a, "nick_name"), "file", fileBase(), "file_up", "http://upload.example" + portSuffix() + "/",
                        "preview_url", webHost() + "/", "tod_domain", webHost()));
            }
        }
        return error(401, "账号或密码错误");
    }

    private Reply relationList(Session s, Map<String, String> p) {
        if (!s.kid.equals(need(p, "kid"))) {
            return error(403, "token 与账号不符");
        }
        JsonObject account = find(arr("accounts", "list"), "kid", s.kid);
        JsonArray list = new JsonArray();
        for (JsonObject r : each(account.getAsJsonArray("relations"))) {
            JsonObject school = find(arr("schools", "schools"), "school_code", str(r, "school_code"));
            JsonObject teacher = teacher(str(r, "school_code"), str(r, "user_id"));
            list.add(obj("domain", "http://" + str(school, "domain") + portSuffix(), "school_name", str(school, "school_name"),
                    "user_type", 1, "status", 1, "school_token", issue("relation", s.kid, str(r, "school_code"), str(r, "user_id")),
                    "name", str(teacher, "name"), "user_id", str(r, "user_id"), "school_code", str(r, "school_code")));
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    private Reply schoolLogin(Session s, Map<String, String> p) {
        String userId = need(p, "user_id");
        String code = need(p, "school_code");
        if (s.kind.equals("relation") && !(code.equals(s.schoolCode) && userId.equals(s.userId))) {
            return error(403, "token 与身份不符");
        }
        JsonObject account = find(arr("accounts", "list"), "kid", s.kid);
        for (JsonObject r : each(account.getAsJsonArray("relations"))) {
            if (code.equals(str(r, "school_code")) && userId.equals(str(r, "user_id"))) {
                return ok(obj("school_token", issue("school", s.kid, code, userId)));
            }
        }
        return error(400, "该账号在此学校没有身份");
    }

    private String issue(String kind, String kid, String schoolCode, String userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        Session s = new Session();
        s.kind = kind;
        s.kid = kid;
        s.schoolCode = schoolCode;
        s.userId = userId;
        s.expires = tokenTtlMillis > 0 ? System.currentTimeMillis() + tokenTtlMillis : Long.MAX_VALUE;
        sessions.put(token, s);
        return token;
    }

    private Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null || s.expires <= System.currentTimeMillis() ? null : s;
    }

    // ---------------------------------------------------------------- teacher, classes, students

    private Reply userInfo(JsonObject t) {
        JsonArray classes = new JsonArray();
        for (JsonObject c : each(t.getAsJsonArray("classes"))) {
            JsonObject cls = find(arr("schools", "classes"), "id", str(c, "class_id"));
            JsonArray courses = new JsonArray();
            for (JsonElement id : c.getAsJsonArray("courses")) {
                courses.add(obj("id", id.getAsInt(), "name", str(find(arr("schools", "courses"), "id", id.getAsString()), "name")));
            }
            classes.add(obj("id", num(cls, "id"), "name", str(cls, "name"), "grade_name", str(cls, "grade_name"), "course", courses));
        }
        JsonObject school = find(arr("schools", "schools"), "school_code", str(t, "school_code"));
        return ok(obj("name", str(t, "name"), "avatar", str(t, "avatar"), "sex", num(t, "sex"),
                "school_name", str(school, "school_name"), "teacher_id", num(t, "teacher_id"), "class", classes));
    }

    private Reply classStudent(JsonObject t, Map<String, String> p) {
        JsonArray classes = new JsonArray();
        for (JsonObject c : each(parse(need(p, "class_data")).getAsJsonArray())) {
            JsonObject cls = find(arr("schools", "classes"), "id", str(c, "id"));
            if (cls != null && str(cls, "school_code").equals(str(t, "school_code"))) {
                classes.add(obj("id", num(cls, "id"), "student", students(str(cls, "id"))));
            }
        }
        return classes.size() == 0 ? noData() : ok(obj("class", classes));
    }

    private JsonArray students(String classId) {
        JsonArray list = new JsonArray();
        for (JsonObject st : where(arr("students", "list"), "class_id", classId)) {
            list.add(obj("id", num(st, "id"), "name", str(st, "name"), "sequence_no", str(st, "sequence_no"),
                    "device_sn", str(st, "device_sn"), "user_id", str(st, "user_id")));
        }
        return list;
    }

    private Reply gradeClass(JsonObject t) {
        Map<String, JsonObject> grades = new TreeMap<>();
        for (JsonObject c : each(t.getAsJsonArray("classes"))) {
            JsonObject cls = find(arr("schools", "classes"), "id", str(c, "class_id"));
            JsonObject g = grades.get(str(cls, "grade_id"));
            if (g == null) {
                g = obj("grade_id", num(cls, "grade_id"), "grade_name", str(cls, "grade_name"), "class_list", new JsonArray());
                grades.put(str(cls, "grade_id"), g);
            }
            g.getAsJsonArray("class_list").add(obj("class_id", num(cls, "id"), "class_name", str(cls, "name")));
        }
        return grades.isEmpty() ? noData() : ok(obj("grade_list", grades.values()));
    }

    /** Adds the lessons given and answers the teacher's totals (minutes, lessons) and rank in the school by minutes. */
    private Reply uploadStatistics(Session s, Map<String, String> p) {
        String teacherId = need(p, "teacher_id");
        String lessons = p.get("lesson_data");
        if (lessons != null && !lessons.trim().isEmpty()) {
            parse(lessons).getAsJsonArray();
            record(s, "public/upload_statistics", p);
        }
        Map<String, long[]> totals = new HashMap<>();
        for (JsonObject t : where(arr("teachers", "list"), "school_code", s.schoolCode)) {
            totals.put(str(t, "teacher_id"), new long[2]);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject r : records("public/upload_statistics", s.schoolCode)) {
            long[] total = totals.get(str(r.getAsJsonObject("params"), "teacher_id"));
            if (total == null) {
                continue;
            }
            for (JsonObject lesson : each(parse(str(r.getAsJsonObject("params"), "lesson_data")).getAsJsonArray())) {
                try {
                    total[0] += (format.parse(str(lesson, "end_time")).getTime() - format.parse(str(lesson, "start_time")).getTime()) / 60000;
                } catch (Exception e) {
                    // a lesson without readable times counts without minutes
                }
                total[1]++;
            }
        }
        long[] mine = totals.containsKey(teacherId) ? totals.get(teacherId) : new long[2];
        int rank = 1;
        for (long[] other : totals.values()) {
            if (other[0] > mine[0]) {
                rank++;
            }
        }
        return ok(obj("total_time", mine[0], "total_num", mine[1], "rank", rank));
    }

    // ---------------------------------------------------------------- teaching resources (课堂)

    private Reply bookList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject b : where(arr("resources", "books"), "course_id", need(p, "course_id"))) {
            list.add(obj("id", num(b, "id"), "name", str(b, "name")));
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    private Reply standardTree(Map<String, String> p) {
        List<JsonObject> nodes = where(arr("resources", "standards"), "book_id", need(p, "book_id"));
        JsonArray tree = children(nodes, "0");
        return tree.size() == 0 ? noData() : ok(obj("list", tree));
    }

    private JsonArray children(List<JsonObject> nodes, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject n : nodes) {
            if (str(n, "parent_id").equals(parentId)) {
                list.add(obj("id", num(n, "id"), "description", str(n, "description"), "child", children(nodes, str(n, "id"))));
            }
        }
        return list;
    }

    private Reply resourceList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject r : where(arr("resources", "resources"), "course_standard_id", need(p, "course_standard_id"))) {
            list.add(obj("uuid", str(r, "uuid"), "key", fileBase() + str(r, "file"), "title", str(r, "title"),
                    "type", num(r, "type"), "size", String.valueOf(dataFile(str(r, "file")).length())));
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    private Reply periodList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject q : where(arr("resources", "question_periods"), "course_standard_id", need(p, "course_standard_id"))) {
            // the hash follows the questions and their files, so a changed lesson is fetched again
            StringBuilder content = new StringBuilder();
            for (JsonObject item : each(q.getAsJsonArray("questions"))) {
                content.append(str(item, "uuid")).append(sha1(dataFile(str(item, "file"))));
            }
            list.add(obj("id", num(q, "id"), "title", str(q, "title"), "count", q.getAsJsonArray("questions").size(),
                    "uuid_hash", digest("MD5", content.toString().getBytes(StandardCharsets.UTF_8))));
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    private Reply periodDetails(Map<String, String> p) {
        JsonObject period = find(arr("resources", "question_periods"), "id", need(p, "question_period_id"));
        if (period == null || !str(period, "course_standard_id").equals(need(p, "course_standard_id"))) {
            return noData();
        }
        JsonArray list = new JsonArray();
        for (JsonObject q : each(period.getAsJsonArray("questions"))) {
            list.add(obj("uuid", str(q, "uuid"), "key", str(q, "file"), "source_id", num(q, "source_id")));
        }
        return ok(obj("list", list));
    }

    // ---------------------------------------------------------------- exercises and exams

    /** Exercises or exams of a course given to a class, as {exercise_id, content}. */
    private Reply paperList(String kind, String idKey, String titleKey, Map<String, String> p) {
        String classId = need(p, "class_id");
        JsonArray list = new JsonArray();
        for (JsonObject e : where(arr("exercises", kind), "course_id", need(p, "course_id"))) {
            if (hasClass(e, classId)) {
                list.add(obj("exercise_id", num(e, idKey), "content", str(e, titleKey)));
            }
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    /** The exercise's items and the class's students with the answers uploaded for it (by title). */
    private Reply exerciseData(Map<String, String> p) {
        JsonObject e = find(arr("exercises", "exercises"), "exercise_id", need(p, "exercise_id"));
        String classId = need(p, "class_id");
        if (e == null || !hasClass(e, classId)) {
            return noData();
        }
        Map<String, JsonObject> answered = new HashMap<>();
        for (JsonObject r : records("exercise/upload_lesson_exercise", null)) {
            JsonObject params = r.getAsJsonObject("params");
            if (classId.equals(str(params, "class_id")) && str(e, "content").equals(str(params, "name"))) {
                for (JsonObject sheet : each(parse(str(params, "json_data")).getAsJsonArray())) {
                    answered.put(str(sheet, "student_uid"), sheet);
                }
            }
        }
        JsonArray students = new JsonArray();
        for (JsonObject st : where(arr("students", "list"), "class_id", classId)) {
            JsonObject sheet = answered.get(str(st, "user_id"));
            // every item gets an answer; one the student has not done has if_right 0 (未作答)
            JsonArray answers = new JsonArray();
            for (JsonObject item : each(e.getAsJsonArray("items"))) {
                JsonObject done = null;
                for (JsonObject d : sheet == null ? new ArrayList<JsonObject>() : each(sheet.getAsJsonArray("details"))) {
                    done = str(item, "uuid").equals(str(d, "question_uuid")) ? d : done;
                }
                answers.add(obj("item_id", num(item, "item_id"), "answer", done == null ? "" : str(done, "answer"),
                        "if_right", done == null ? 0 : num(done, "judge")));
            }
            students.add(obj("student_id", num(st, "id"), "student_name", str(st, "name"),
                    "status", sheet == null ? 0 : sheet.has("attend") ? num(sheet, "attend") : 1, "answers", answers));
        }
        // if_right 0: not done, 3: right
        JsonArray items = withRates(e.getAsJsonArray("items"), students, "item_id",
                a -> num(a, "if_right").intValue() == 0 ? -1 : num(a, "if_right").intValue() == 3 ? 1 : 0);
        return ok(obj("item_list", items, "student_list", students));
    }

    /**
     * Copies of the questions, each with "correct": its correct rate in percent over the students
     * who did it ("" before any did). An answer matches a question by the key; outcome gives -1
     * (not done), 0 (wrong) or 1 (right).
     */
    private static JsonArray withRates(JsonArray questions, JsonArray students, String key, ToIntFunction<JsonObject> outcome) {
        JsonArray rated = new JsonArray();
        for (JsonObject q : each(questions)) {
            int done = 0;
            int right = 0;
            for (JsonObject st : each(students)) {
                for (JsonObject a : each(st.getAsJsonArray("answers"))) {
                    if (str(a, key).equals(str(q, key)) && outcome.applyAsInt(a) >= 0) {
                        done++;
                        right += outcome.applyAsInt(a);
                    }
                }
            }
            JsonObject copy = q.deepCopy();
            copy.addProperty("correct", done == 0 ? "" : String.valueOf(Math.round(right * 100.0 / done)));
            rated.add(copy);
        }
        return rated;
    }

    /** Marking sheets uploaded for an exam in a class, by student id (the latest upload wins). */
    private Map<String, JsonObject> markingSheets(String examId, String classId) {
        Map<String, JsonObject> sheets = new HashMap<>();
        for (JsonObject r : records("exam/upload_lesson_optional_web", null)) {
            JsonObject params = r.getAsJsonObject("params");
            if (examId.equals(str(params, "marking_id")) && classId.equals(str(params, "class_id"))) {
                for (JsonObject sheet : each(parse(str(params, "json_data")).getAsJsonArray())) {
                    sheets.put(str(sheet, "student_id"), sheet);
                }
            }
        }
        return sheets;
    }

    /** The whole body is the paper (KaoShiExplainModel): question groups, contexts and the class's marked sheets. */
    private Reply examData(Map<String, String> p) {
        String id = p.containsKey("exam_paper_id") ? p.get("exam_paper_id") : need(p, "marking_paper_id");
        String classId = need(p, "class_id");
        JsonObject exam = find(arr("exercises", "exams"), "exam_id", id);
        if (exam == null || !hasClass(exam, classId)) {
            return noData();
        }
        Map<String, JsonObject> sheets = markingSheets(id, classId);
        JsonArray groups = new JsonArray();
        for (JsonObject g : each(exam.getAsJsonArray("questions"))) {
            JsonArray items = new JsonArray();
            for (JsonObject i : each(g.getAsJsonArray("items"))) {
                // an item's "correct" is its correct rate in percent over the marked sheets ("" before any)
                int right = 0, all = 0;
                for (JsonObject sheet : sheets.values()) {
                    JsonObject d = find(sheet.getAsJsonArray("details"), "item_id", str(i, "item_id"));
                    if (d != null) {
                        all++;
                        right += num(d, "judge").intValue() == 1 ? 1 : 0;
                    }
                }
                items.add(obj("item_id", str(i, "item_id"), "number", str(i, "number"), "score", str(i, "score"),
                        "answer", str(i, "answer"), "options", str(i, "options"), "correct", all == 0 ? "" : String.valueOf(right * 100 / all),
                        "title", str(i, "title"), "parse", str(i, "parse"), "key", str(i, "key"), "contextId", 0,
                        "optional", num(i, "optional"), "optional_num", num(i, "optional_num"),
                        "optional_sub", i.has("optional_sub") ? i.get("optional_sub") : new JsonArray()));
            }
            groups.add(obj("type", num(g, "kaoshi_type"), "name", str(g, "name"), "number", str(g, "number"),
                    "score", str(g, "score"), "item_list", items));
        }
        JsonArray students = new JsonArray();
        for (JsonObject st : where(arr("students", "list"), "class_id", classId)) {
            JsonObject sheet = sheets.get(str(st, "id"));
            JsonArray answers = new JsonArray();
            if (sheet != null) {
                for (JsonObject d : each(sheet.getAsJsonArray("details"))) {
                    answers.add(obj("item_id", str(d, "item_id"), "answer", str(d, "answer"), "score", d.get("score")));
                }
            }
            students.add(obj("student_id", num(st, "id"), "status", sheet == null ? 0 : num(sheet, "attend"), "answers", answers));
        }
        return json(200, obj("status", 200, "msg", "ok", "data",
                obj("question_list", groups, "student_list", students, "contexts", exam.getAsJsonArray("contexts"))));
    }

    private Reply examListClass(Map<String, String> p) {
        String classId = need(p, "class_id");
        JsonArray list = new JsonArray();
        for (JsonObject e : each(arr("exercises", "exams"))) {
            if (hasClass(e, classId)) {
                list.add(obj("exam_id", num(e, "exam_id"), "name", str(e, "name")));
            }
        }
        JsonArray students = students(classId);
        return list.size() == 0 || students.size() == 0 ? noData() : ok(obj("list", list, "student_List", students));
    }

    /** The exam's items for marking, each with the right-answer rate of the sheets marked so far. */
    private Reply examItems(Map<String, String> p) {
        String id = need(p, "marking_id");
        String classId = need(p, "class_id");
        JsonObject exam = find(arr("exercises", "exams"), "exam_id", id);
        if (exam == null || !hasClass(exam, classId)) {
            return error(404, "没有此阅卷");
        }
        Map<String, JsonObject> sheets = markingSheets(id, classId);
        JsonArray groups = new JsonArray();
        for (JsonObject g : each(exam.getAsJsonArray("questions"))) {
            JsonArray items = new JsonArray();
            for (JsonObject i : each(g.getAsJsonArray("items"))) {
                int right = 0, all = 0;
                for (JsonObject sheet : sheets.values()) {
                    JsonObject d = find(sheet.getAsJsonArray("details"), "item_id", str(i, "item_id"));
                    if (d != null) {
                        all++;
                        right += num(d, "judge").intValue() == 1 ? 1 : 0;
                    }
                }
                items.add(obj("item_id", str(i, "item_id"), "number", str(i, "number"), "score", str(i, "score"),
                        "score_missed", str(i, "score_missed"), "answer", str(i, "answer"), "options", str(i, "options"),
                        "rate", all == 0 ? "" : (right * 100 / all) + "%", "type", num(g, "marking_type"), "BNum", 0));
            }
            groups.add(obj("question_type", num(g, "marking_type"), "question_name", str(g, "name"), "score", str(g, "score"),
                    "item_list", items));
        }
        return ok(obj("list", groups));
    }

    // ---------------------------------------------------------------- guided learning (导学)

    private Reply specialList(Map<String, String> p) {
        String classId = need(p, "class_id");
        JsonArray list = new JsonArray();
        for (JsonObject s : where(arr("guiding", "specials"), "course_id", need(p, "course_id"))) {
            if (hasClass(s, classId)) {
                list.add(obj("id", num(s, "id"), "name", str(s, "name"), "is_toa", num(s, "is_toa")));
            }
        }
        return list.size() == 0 ? noData() : ok(obj("special", list));
    }

    private Reply curriculaList(Map<String, String> p) {
        JsonObject special = find(arr("guiding", "specials"), "id", need(p, "special_id"));
        if (special == null || !hasClass(special, need(p, "class_id"))) {
            return noData();
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : where(arr("guiding", "curricula"), "special_id", str(special, "id"))) {
            list.add(obj("id", num(c, "id"), "title", str(c, "title"), "number", num(c, "number"), "status", num(c, "status")));
        }
        return list.size() == 0 ? noData() : ok(obj("curricula", list));
    }

    /** Answer sheets uploaded for a guided lesson in a class, by student id (the latest upload wins). */
    private Map<String, JsonObject> guidingSheets(String curriculaId, String classId) {
        Map<String, JsonObject> sheets = new HashMap<>();
        for (JsonObject r : records("guiding/upload_guiding", null)) {
            JsonObject params = r.getAsJsonObject("params");
            if (curriculaId.equals(str(params, "curricula_id")) && classId.equals(str(params, "class_id"))) {
                for (JsonObject sheet : each(parse(str(params, "json_data")).getAsJsonArray())) {
                    sheets.put(str(sheet, "student_id"), sheet);
                }
            }
        }
        return sheets;
    }

    private Reply guidingData(Map<String, String> p) {
        String classId = need(p, "class_id");
        JsonObject c = find(arr("guiding", "curricula"), "id", need(p, "curricula_id"));
        if (c == null || !hasClass(find(arr("guiding", "specials"), "id", str(c, "special_id")), classId)) {
            return noData();
        }
        JsonArray resources = new JsonArray();
        for (JsonObject r : each(c.getAsJsonArray("resources"))) {
            File f = dataFile(str(r, "file"));
            resources.add(obj("id", str(r, "id"), "title", str(r, "title"), "file_key", str(r, "file"), "file_type", str(r, "file_type"),
                    "file_size", String.valueOf(f.length()), "sha1", sha1(f), "m3u8", ""));
        }
        Map<String, JsonObject> sheets = guidingSheets(str(c, "id"), classId);
        JsonArray students = new JsonArray();
        for (JsonObject st : where(arr("students", "list"), "class_id", classId)) {
            JsonObject sheet = sheets.get(str(st, "id"));
            JsonArray answers = new JsonArray();
            boolean done = sheet != null && sheet.get("details") != null && sheet.get("details").isJsonArray();
            if (done) {
                for (JsonObject d : each(sheet.getAsJsonArray("details"))) {
                    JsonObject q = find(c.getAsJsonArray("questions"), "uuid", str(d, "uuid"));
                    answers.add(obj("item_id", q == null ? 0 : num(q, "item_id"), "uuid", str(d, "uuid"), "answer", str(d, "answer"),
                            "score", 0, "is_right", num(d, "is_right"), "if_right", num(d, "is_right")));
                }
            }
            students.add(obj("student_id", num(st, "id"), "status", done ? 1 : 0, "answers", answers));
        }
        // is_right 2: not done
        JsonArray questions = withRates(c.getAsJsonArray("questions"), students, "uuid",
                a -> num(a, "is_right").intValue() == 2 ? -1 : num(a, "is_right").intValue());
        return ok(obj("question_list", questions, "resource_list", resources, "student_list", students));
    }

    /** The WebView page of a guided lesson: its questions and which students of the class answered. */
    private Reply preview(String cookie, Map<String, String> p) {
        Map<String, String> cookies = new HashMap<>();
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        Session s = session(cookies.get("k12token"));
        if (s == null || !s.kind.equals("school") || !s.schoolCode.equals(cookies.get("k12code"))) {
            return html(403, "<h3>登录已过期，请重新登录</h3>");
        }
        String classId = need(p, "class_id");
        JsonObject c = find(arr("guiding", "curricula"), "id", need(p, "curricula_id"));
        JsonObject cls = find(arr("schools", "classes"), "id", classId);
        if (c == null || cls == null) {
            return html(404, "<h3>没有此导学</h3>");
        }
        StringBuilder page = new StringBuilder("<h2>第" + str(c, "number") + "课 " + str(c, "title") + "</h2><p>" + str(cls, "name") + "</p><ol>");
        for (JsonObject q : each(c.getAsJsonArray("questions"))) {
            String title = str(q, "title");
            if (title.isEmpty() && !str(q, "title_key").isEmpty()) {
                title = new String(readFile(dataFile(str(q, "title_key"))), StandardCharsets.UTF_8);
            }
            page.append("<li>").append(title).append("<p>答案：").append(str(q, "answer")).append("</p></li>");
        }
        int done = 0;
        for (JsonObject sheet : guidingSheets(str(c, "id"), classId).values()) {
            done += sheet.get("details") != null && sheet.get("details").isJsonArray() ? 1 : 0;
        }
        page.append("</ol><p>已提交：").append(done).append(" / ").append(where(arr("students", "list"), "class_id", classId).size()).append("</p>");
        return html(200, page.toString());
    }

    // ---------------------------------------------------------------- question bank (习题库)

    private Reply questionList(Map<String, String> p) {
        String lastId = p.get("last_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : each(arr("question_bank", "packages"))) {
            if (str(k, "course_id").equals(need(p, "course_id")) && str(k, "grade_id").equals(need(p, "grade_id"))
                    && str(k, "semester_id").equals(need(p, "semester_id")) && str(k, "source").equals(need(p, "source"))
                    && str(k, "library").equals(need(p, "library"))
                    && (lastId == null || lastId.isEmpty() || num(k, "id").longValue() < Long.parseLong(lastId))) {
                found.add(k);
            }
        }
        found.sort((a, b) -> Long.compare(num(b, "id").longValue(), num(a, "id").longValue()));
        int size = data.get("question_bank").get("page_size").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject k : found.subList(0, Math.min(size, found.size()))) {
            list.add(obj("id", num(k, "id"), "title", str(k, "title"), "key", str(k, "file"), "is_score", num(k, "is_score")));
        }
        if (list.size() == 0) {
            return noData();
        }
        return ok(obj("last_id", list.get(list.size() - 1).getAsJsonObject().get("id"), "list", list));
    }

    // ---------------------------------------------------------------- questionnaires (问卷)

    private Reply questionnaireTeachers(Session s, Map<String, String> p) {
        JsonObject me = find(where(arr("teachers", "list"), "school_code", s.schoolCode), "teacher_id", need(p, "teacher_id"));
        if (me == null) {
            return noData();
        }
        Map<String, JsonArray> byLetter = new TreeMap<>();
        for (JsonObject t : where(arr("teachers", "list"), "school_code", s.schoolCode)) {
            byLetter.computeIfAbsent(str(t, "letter"), k -> new JsonArray()).add(obj("teacher_id", str(t, "teacher_id"), "name", str(t, "name")));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            list.add(obj("first_letter", e.getKey(), "detail", e.getValue()));
        }
        return ok(obj("detail", obj("name", str(me, "name")), "list", list));
    }

    /** The teacher's questionnaires; count is the number of questions in each. */
    private Reply questionnaireList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject q : where(arr("questionnaires", "list"), "teacher_id", need(p, "teacher_id"))) {
            list.add(obj("id", num(q, "id"), "title", str(q, "title"), "publish_time", str(q, "publish_time"),
                    "count", q.getAsJsonArray("question").size(), "status", num(q, "status"), "update", str(q, "update")));
        }
        return list.size() == 0 ? noData() : ok(obj("list", list));
    }

    private Reply questionnaireData(Map<String, String> p) {
        JsonObject q = find(arr("questionnaires", "list"), "id", need(p, "questionnaire_id"));
        return q == null ? noData() : ok(obj("title", str(q, "title"), "question", q.getAsJsonArray("question")));
    }

    // ---------------------------------------------------------------- uploads

    /** Stores a task upload once per hash; the JSON field must parse, the id fields must be there. */
    private Reply storeUpload(Session s, String url, Map<String, String> p, String idField, String idField2, String jsonField) {
        need(p, idField);
        need(p, idField2);
        if (jsonField != null) {
            parse(need(p, jsonField));
        }
        String hash = p.get("hash");
        if (hash != null && !hash.isEmpty()) {
            for (JsonObject r : records(url, s.schoolCode)) {
                if (hash.equals(str(r.getAsJsonObject("params"), "hash"))) {
                    return ok(obj("id", r.get("id"), "repeated", 1));
                }
            }
        }
        return ok(obj("id", record(s, url, p).get("id")));
    }

    private Reply shardUpload(String token, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        Session s = session(token);
        if (s == null || !s.kind.equals("school")) {
            return error(403, "登录已过期，请重新登录");
        }
        if (files.isEmpty()) {
            return error(400, "no file part");
        }
        String part = files.containsKey("upload") ? "upload" : files.keySet().iterator().next();
        String name = new File(p.get(part + ".filename")).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String fileName = hex(randomBytes(4)) + "-" + name;
        byte[] content = files.get(part);
        Files.write(new File(new File(uploadDir, "files"), fileName).toPath(), content);
        String url = fileBase() + "uploads/" + fileName;
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("size", String.valueOf(content.length));
        record(s, "shard_upload", params);
        return ok(obj("url", url));
    }

    private synchronized JsonObject record(Session s, String url, Map<String, String> params) {
        JsonObject r = obj("id", records.size() + 1, "k12url", url, "school_code", s.schoolCode, "user_id", s.userId,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "params", gson.toJsonTree(params));
        records.add(r);
        try {
            Files.write(new File(uploadDir, "records.json").toPath(), gson.toJson(records).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot keep the upload records in " + uploadDir, e);
        }
        return r;
    }

    private synchronized List<JsonObject> records(String url, String schoolCode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : each(records)) {
            if (url.equals(str(r, "k12url")) && (schoolCode == null || schoolCode.equals(str(r, "school_code")))) {
                list.add(r);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- file server

    private Reply file(File root, String name) throws IOException {
        File f = new File(root, name).getCanonicalFile();
        if (name.isEmpty() || !f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            return error(404, "no such file");
        }
        String type = Files.probeContentType(f.toPath());
        if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
        } else if (name.endsWith(".html") || name.endsWith(".txt")) {
            type = (name.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8";
        }
        return new Reply(200, type == null ? "application/octet-stream" : type, readFile(f));
    }

    private File dataFile(String name) {
        return new File(new File(dataDir, "files"), name);
    }

    private String fileBase() {
        return "http://file.example" + portSuffix() + "/";
    }

    /** The file server over https: update downloads are offered only there. */
    private String secureFileBase() {
        return "https://file.example" + (httpsPort == 443 ? "" : ":" + httpsPort) + "/";
    }

    private String webHost() {
        return "http://web.example" + portSuffix();
    }

    private String portSuffix() {
        return port == 80 ? "" : ":" + port;
    }

    // ---------------------------------------------------------------- answers

    private Reply ok(Object data) {
        return json(200, obj("status", 200, "msg", "ok", "data", data));
    }

    private Reply noData() {
        return new Reply(204, null, new byte[0]);
    }

    private Reply error(int code, String msg) {
        return json(code, obj("status", code, "msg", msg));
    }

    private Reply json(int code, JsonObject body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply html(int code, String body) {
        return new Reply(code, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data helpers

    static class BadRequest extends RuntimeException {
        BadRequest(String msg) {
            super(msg);
        }
    }

    private static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new BadRequest("missing parameter " + name);
        }
        return v;
    }

    private JsonElement parse(String json) {
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            throw new BadRequest("not JSON: " + json);
        }
    }

    private JsonArray arr(String file, String key) {
        return data.get(file).getAsJsonArray(key);
    }

    private static List<JsonObject> each(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static List<JsonObject> where(JsonArray array, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : each(array)) {
            if (str(o, key).equals(value)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        List<JsonObject> list = where(array, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject teacher(String schoolCode, String userId) {
        for (JsonObject t : where(arr("teachers", "list"), "school_code", schoolCode)) {
            if (str(t, "user_id").equals(userId)) {
                return t;
            }
        }
        throw new IllegalStateException("no teacher " + userId + " in " + schoolCode);
    }

    private static boolean hasClass(JsonObject o, String classId) {
        if (o != null) {
            for (JsonElement e : o.getAsJsonArray("class_ids")) {
                if (e.getAsString().equals(classId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Number num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || str(o, key).isEmpty() ? 0 : e.getAsNumber();
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            JsonElement e;
            if (v == null) {
                e = JsonNull.INSTANCE;
            } else if (v instanceof JsonElement) {
                e = (JsonElement) v;
            } else if (v instanceof Number) {
                e = new JsonPrimitive((Number) v);
            } else if (v instanceof String) {
                e = new JsonPrimitive((String) v);
            } else if (v instanceof Collection) {
                e = new JsonArray();
                for (Object item : (Collection<?>) v) {
                    ((JsonArray) e).add(item instanceof JsonElement ? (JsonElement) item : gson.toJsonTree(item));
                }
            } else {
                e = gson.toJsonTree(v);
            }
            o.add((String) keyValues[i], e);
        }
        return o;
    }

    private static JsonElement readJson(File f) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    private static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(File f) {
        return f.isFile() ? digest("SHA-1", readFile(f)) : "";
    }

    // ---------------------------------------------------------------- request parsing

    /**
     * The app's GET values are not URL-encoded (OkHttp only escapes a few characters), so a piece
     * that does not start with "name=" belongs to the value before it; %XX is decoded, '+' kept.
     */
    static void parseQuery(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        String last = null;
        for (String piece : query.split("&")) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).matches("[A-Za-z0-9_]+")) {
                last = piece.substring(0, eq);
                params.put(last, percentDecode(piece.substring(eq + 1)));
            } else if (last != null) {
                params.put(last, params.get(last) + "&" + percentDecode(piece));
            }
        }
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String body, Map<String, String> params) throws UnsupportedEncodingException {
        for (String piece : body.split("&")) {
            int eq = piece.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(piece.substring(0, eq), "UTF-8"), URLDecoder.decode(piece.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Fields go to params; file parts to files by part name, with the file name in params as "<part>.filename". */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            if (piece.trim().startsWith("boundary=")) {
                boundary = piece.trim().substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new BadRequest("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentEnd = next - 2; // the CRLF before the delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null && name != null) {
                    files.put(name, content);
                    params.put(name + ".filename", fileName);
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- command line

    /**
     * Arguments: [--port 80] [--https-port 443 (0: none)] [--data stubs/server/data]
     * [--uploads target/server-uploads] [--token-ttl SECONDS]. Standard input: "expire" makes every
     * token issued so far answer 403; "quit" stops the server.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        SchoolServer server = start(new File(opts.getOrDefault("--data", "stubs/server/data")),
                new File(opts.getOrDefault("--uploads", "target/server-uploads")),
                Integer.parseInt(opts.getOrDefault("--port", "80")), Integer.parseInt(opts.getOrDefault("--https-port", "443")));
        server.setTokenTtl(Long.parseLong(opts.getOrDefault("--token-ttl", "0")));
        server.log = true;
        System.out.println("school server stand-in on 127.0.0.1:" + server.port + ", uploads in " + server.uploadDir
                + " (stdin: expire | quit)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("expire")) {
                server.expireTokens();
                System.out.println("all tokens expired");
            } else if (line.trim().equals("quit")) {
                server.stop();
                return;
            }
        }
        Thread.currentThread().join(); // no standard input: run until killed
    }
}
