/*
 * Stand-in for the app's backend server, which can't be had here.
 *
 * A small HTTP server (JDK com.sun.net.httpserver) that keeps real state in memory: one company,
 * its users, attendance rows (check-ins and breaks), leave reasons and requests, manual attendance
 * requests, inquiries and uploaded images. Every call is a POST to /<apiName> with form or
 * multipart parameters; every reply is computed from the stored state and written as JSON with
 * "status" ("Success" or "Error") and "msg". Uploaded images are served back by GET /uploads/<name>.
 *
 * Tests in the same JVM can read and change the state through the public fields; hold the server's
 * monitor (synchronized (server) { ... }) while doing so, as the request handler does.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    // ---------------------------------------------------------------- state

    public static class Company {
        public String id = "1";
        public String name = "Demo Company";
        public double latitude = 25.3756434;
        public double longitude = 68.3491141;
        public double locationRadius = 400;          // metres
        public String qrCode = "SAS-QR-DEMO-COMPANY";
        public String dayEndTime = "20:30:00";
        public String jobHours = "8";
        public int leavesPerYear = 20;
        public String overview = "A demo company for attendance runs and tests.";
        public String about = "Demo Company keeps its staff attendance with SAS.";
    }

    public static class User {
        public String id;
        public String username;
        public String password;
        public String name;
        public String email;
        public String apiKey;
        public String salary;
        public String usertype = "employee";
        public String departement = "";
        public String contact = "";
        public String skype = "";
        public String profilePic = "";               // full URL, or "" when none
        public String deviceToken = "";
        public String createdOn;
        public String status = "1";
        public String isLogin = "0";
        public String forgotPasswordToken = "";
        public String tokenExp = "";
    }

    /** One attendance row: type "checking" (a day's check-in/out) or "break". */
    public static class Attendance {
        public String id;
        public String userId;
        public String dateof;                        // yyyy-MM-dd
        public String type;                          // "checking" or "break"
        public String timeIn;                        // HH:mm:ss
        public String timeOut;                       // HH:mm:ss, null while open
        public String timeDiff = "00:00:00";
        public String location = "";
        public String locationCheckin = "";
        public String locationCheckout = "";
        public String userIp = "";
        public String userIpOut = "";
        public String device = "";
        public String deviceOut = "";
        public String imei = "";
        public String userAgent = "";
        public String checkInImage = "";             // stored upload name
        public String checkOutImage = "";
        public String breakType = "";
        public String breakMsg = "";
        public String dayEnded = "false";
        public String dayEndedNote = "";
        public String syncData = "0";                // "1" when it came from syncAttendance
        public String createdTime;
        public String updatedTime;
    }

    public static class LeaveReason {
        public String id;
        public String reason;

        public LeaveReason(String id, String reason) {
            this.id = id;
            this.reason = reason;
        }
    }

    public static class LeaveRequest {
        public String id;
        public String userId;
        public String reasonId;
        public String leaveReason;                   // the employee's own text
        public String dateFrom;
        public String dateTo;
        public int totalDays;
        public String status = "pending";            // pending / approved / rejected
        public String createdOn;
    }

    public static class ManualRequest {
        public String id;
        public String userId;
        public String dateof;
        public String timeIn;                        // HH:mm:ss
        public String timeOut;
        public String note;
        public String status = "pending";
        public String createdOn;
    }

    public static class Inquiry {
        public String name;
        public String email;
        public String phone;
        public String message;
        public String createdOn;
    }

    public static class StoredFile {
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public Clock clock = Clock.systemDefaultZone();
    public final Company company = new Company();
    public final List<User> users = new ArrayList<>();
    public final List<Attendance> attendance = new ArrayList<>();
    public final List<LeaveReason> leaveReasons = new ArrayList<>();
    public final List<LeaveRequest> leaveRequests = new ArrayList<>();
    public final List<ManualRequest> manualRequests = new ArrayList<>();
    public final List<Inquiry> inquiries = new ArrayList<>();
    public final Map<String, StoredFile> uploads = new LinkedHashMap<>();
    private int nextId = 100;

    // ---------------------------------------------------------------- server

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        seed();
    }

    public static BackendServer start(int port) {
        BackendServer server = new BackendServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new RuntimeException("-- backend stand-in can't bind port " + port, e);
        }
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String assetUrl() {
        return baseUrl() + "uploads/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        BackendServer server = start(port);
        System.out.println("-- backend stand-in listening on " + server.baseUrl());
        // the server's threads are daemons, so the main thread keeps the process alive
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                server.stop();
                return;
            }
        }
    }

    private void seed() {
        String now = LocalDateTime.now(clock).format(STAMP);

        users.add(user("1", "ali", "ali123", "Ali Raza", "ak-ali-7f3c9e21", "50000", "Development", "+92 300 1111111", now));
        users.add(user("2", "sara", "sara123", "Sara Khan", "ak-sara-4b8d0a56", "60000", "Human Resources", "+92 300 2222222", now));

        leaveReasons.add(new LeaveReason("1", "Sick"));
        leaveReasons.add(new LeaveReason("2", "Casual"));
        leaveReasons.add(new LeaveReason("3", "Annual"));
    }

    private static User user(String id, String username, String password, String name, String apiKey, String salary,
                             String departement, String contact, String createdOn) {
        User user = new User();
        user.id = id;
        user.username = username;
        user.password = password;
        user.name = name;
        user.email = username + "@demo-company.test";
        user.apiKey = apiKey;
        user.salary = salary;
        user.departement = departement;
        user.contact = contact;
        user.skype = name.toLowerCase(Locale.ROOT).replace(' ', '.');
        user.createdOn = createdOn;
        return user;
    }

    // ---------------------------------------------------------------- request plumbing

    private static class Request {
        String api;
        String remoteIp;
        String userAgent;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int up = path.indexOf("/uploads/");
            if (up >= 0 && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveUpload(ex, path.substring(up + "/uploads/".length()));
                return;
            }
            Request req = new Request();
            String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            req.api = trimmed.substring(trimmed.lastIndexOf('/') + 1);
            req.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            req.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            if (req.userAgent == null) {
                req.userAgent = "";
            }
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, contentType, req);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
            }
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(req);
            }
            System.out.println("-- backend stand-in: " + req.api + " -> " + reply.get("status").getAsString()
                    + " (" + reply.get("msg").getAsString() + ")");
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    GSON.toJson(error("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        StoredFile file;
        synchronized (this) {
            file = uploads.get(URLDecoder.decode(name, StandardCharsets.UTF_8));
        }
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.contentType, file.bytes);
        }
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to params, files (with content) to files, read by commons-fileupload. */
    private static void parseMultipart(byte[] body, String contentType, Request req) throws FileUploadException, IOException {
        RequestContext context = new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return contentType;
            }

            public int getContentLength() {
                return body.length;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }
        };
        FileItemIterator items = new FileUpload().getItemIterator(context);
        while (items.hasNext()) {
            FileItemStream item = items.next();
            byte[] bytes = item.openStream().readAllBytes();
            if (item.isFormField()) {
                req.params.put(item.getFieldName(), new String(bytes, StandardCharsets.UTF_8));
            } else if (bytes.length > 0) {
                req.files.put(item.getFieldName(), bytes);
            }
        }
    }

    // ---------------------------------------------------------------- calls

    private JsonObject dispatch(Request r) {
        switch (r.api) {
            case "login": return login(r);
            case "forgotPassword": return forgotPassword(r);
            case "sendInquiry": return sendInquiry(r);
            case "checkAppVersion": return checkAppVersion(r);
            case "getLeaveSubjects": return getLeaveSubjects(r);
            case "employeeLeave": return employeeLeave(r);
            case "allEmployeesLeaves": return allEmployeesLeaves(r);
            case "validateQR": return validateQR(r);
            case "markAttendance": return markAttendance(r);
            case "getAttendance": return getAttendance(r);
            case "manualAttendance": return manualAttendance(r);
            case "changePassword": return changePassword(r);
            case "update_profile_image": return updateProfileImage(r);
            case "syncAttendance": return syncAttendance(r);
            default: return error("Unknown call: " + r.api);
        }
    }

    private JsonObject login(Request r) {
        String username = p(r, "username");
        String password = p(r, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return error("Please enter your username and password");
        }
        User user = null;
        for (User u : users) {
            if (u.username.equalsIgnoreCase(username)) {
                user = u;
            }
        }
        if (user == null) {
            return error("No account found with the username " + username);
        }
        if (!user.password.equals(password)) {
            return error("Incorrect password, please try again");
        }
        user.isLogin = "1";
        if (!p(r, "device_token").isEmpty()) {
            user.deviceToken = p(r, "device_token");
        }

        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.addProperty("name", user.name);
        data.addProperty("username", user.username);
        data.addProperty("email", user.email);
        data.addProperty("signup_from", "admin");
        data.addProperty("platform", "android");
        data.addProperty("device_token", user.deviceToken);
        data.addProperty("usertype", user.usertype);
        data.addProperty("created_on", user.createdOn);
        data.addProperty("profile_pic", user.profilePic);
        data.addProperty("status", user.status);
        data.addProperty("is_login", user.isLogin);
        data.addProperty("forgot_password_token", user.forgotPasswordToken);
        data.addProperty("token_exp", user.tokenExp);
        data.addProperty("company_id", company.id);
        data.addProperty("overview", company.overview);
        data.addProperty("contact", user.contact);
        data.addProperty("departement_name", user.departement);
        data.addProperty("about_company", company.about);
        data.addProperty("skype", user.skype);
        data.addProperty("company_name", company.name);
        data.addProperty("api_key", user.apiKey);
        data.addProperty("job_hours", company.jobHours);
        data.addProperty("location_radius", String.valueOf(company.locationRadius));
        data.addProperty("company_latitude", String.valueOf(company.latitude));
        data.addProperty("company_longitude", String.valueOf(company.longitude));

        // today's rows: the check-in first, then the breaks by start time, an open break last
        String today = today();
        List<Attendance> rows = new ArrayList<>();
        for (Attendance a : attendance) {
            if (a.userId.equals(user.id) && a.dateof.equals(today)) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparing((Attendance a) -> a.type.equals("checking") ? 0 : a.timeOut == null ? 2 : 1)
                .thenComparing(a -> a.timeIn));
        JsonArray arr = new JsonArray();
        for (Attendance a : rows) {
            arr.add(rowJson(a));
        }
        data.add("attendance", arr);

        JsonObject res = success("Welcome " + user.name);
        res.add("data", data);
        return res;
    }

    private JsonObject forgotPassword(Request r) {
        String email = p(r, "email");
        if (email.isEmpty()) {
            return error("Please enter your email address");
        }
        User user = null;
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                user = u;
            }
        }
        if (user == null) {
            return error("No account is registered with " + email);
        }
        user.forgotPasswordToken = UUID.randomUUID().toString().replace("-", "");
        user.tokenExp = LocalDateTime.now(clock).plusDays(1).format(STAMP);
        return success("A link to reset your password has been sent to " + user.email);
    }

    private JsonObject sendInquiry(Request r) {
        String missing = missing(r, "name", "email", "phone", "message");
        if (missing != null) {
            return error("Please enter your " + missing);
        }
        if (!p(r, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("Please enter a valid email address");
        }
        Inquiry inquiry = new Inquiry();
        inquiry.name = p(r, "name");
        inquiry.email = p(r, "email");
        inquiry.phone = p(r, "phone");
        inquiry.message = p(r, "message");
        inquiry.createdOn = LocalDateTime.now(clock).format(STAMP);
        inquiries.add(inquiry);
        return success("Thank you " + inquiry.name + ", your inquiry has been received. We will contact you at "
                + inquiry.email + " soon.");
    }

    private JsonObject checkAppVersion(Request r) {
        JsonObject res = success(leaveReasons.size() + " leave reasons");
        res.add("leave_reasons", leaveReasonsJson());
        User user = caller(r);
        if (user != null) {
            JsonObject salary = new JsonObject();
            salary.addProperty("salary", user.salary);
            res.add("employee_salary", salary);
        }
        return res;
    }

    private JsonObject getLeaveSubjects(Request r) {
        if (leaveReasons.isEmpty()) {
            return error("No leave reasons have been set up");
        }
        JsonObject res = success(leaveReasons.size() + " leave reasons");
        res.add("data", leaveReasonsJson());
        return res;
    }

    private JsonObject employeeLeave(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        String missing = missing(r, "reason_id", "leave_reason", "date_from", "date_to");
        if (missing != null) {
            return error("Please provide " + missing.replace('_', ' '));
        }
        LeaveReason reason = reasonById(p(r, "reason_id"));
        if (reason == null) {
            return error("Unknown leave reason");
        }
        LocalDate from = parseDate(p(r, "date_from"));
        LocalDate to = parseDate(p(r, "date_to"));
        if (from == null || to == null) {
            return error("Dates must be given as yyyy-MM-dd");
        }
        if (to.isBefore(from)) {
            return error("To date can't be before from date");
        }
        for (LeaveRequest l : leaveRequests) {
            if (l.userId.equals(user.id) && !l.status.equals("rejected")
                    && !parseDate(l.dateTo).isBefore(from) && !parseDate(l.dateFrom).isAfter(to)) {
                return error("You have already applied for leave from " + l.dateFrom + " to " + l.dateTo);
            }
        }
        LeaveRequest l = new LeaveRequest();
        l.id = newId();
        l.userId = user.id;
        l.reasonId = reason.id;
        l.leaveReason = p(r, "leave_reason");
        l.dateFrom = from.format(DATE);
        l.dateTo = to.format(DATE);
        l.totalDays = (int) ChronoUnit.DAYS.between(from, to) + 1;
        l.createdOn = LocalDateTime.now(clock).format(STAMP);
        leaveRequests.add(l);
        return success("Your " + reason.reason.toLowerCase(Locale.ROOT) + " leave request for " + l.totalDays
                + (l.totalDays == 1 ? " day" : " days") + " has been sent for approval");
    }

    private JsonObject allEmployeesLeaves(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        int year = LocalDate.now(clock).getYear();
        int applied = 0, approved = 0;
        List<LeaveRequest> mine = new ArrayList<>();
        for (LeaveRequest l : leaveRequests) {
            if (l.userId.equals(user.id)) {
                mine.add(l);
                if (parseDate(l.dateFrom).getYear() == year) {
                    applied += l.totalDays;
                    if (l.status.equals("approved")) {
                        approved += l.totalDays;
                    }
                }
            }
        }
        JsonObject res;
        if (mine.isEmpty()) {
            res = error("You have not applied for any leave yet");
        } else {
            res = success(mine.size() + " leave requests");
        }
        res.addProperty("total_applied_leaves", applied);
        res.addProperty("approved_leaves", approved);
        res.addProperty("leaves_left", Math.max(0, company.leavesPerYear - approved));
        res.addProperty("total_leaves", company.leavesPerYear);
        if (!mine.isEmpty()) {
            mine.sort(Comparator.comparing((LeaveRequest l) -> l.createdOn).thenComparing(l -> Integer.parseInt(l.id)).reversed());
            JsonArray data = new JsonArray();
            for (LeaveRequest l : mine) {
                LeaveReason reason = reasonById(l.reasonId);
                JsonObject o = new JsonObject();
                o.addProperty("_id", l.id);
                o.addProperty("employee_id", l.userId);
                o.addProperty("leave_reason", l.leaveReason);
                o.addProperty("date_from", l.dateFrom);
                o.addProperty("date_to", l.dateTo);
                o.addProperty("total_days", String.valueOf(l.totalDays));
                o.addProperty("reason_id", l.reasonId);
                o.addProperty("status", l.status);
                o.addProperty("created_on", l.createdOn);
                o.addProperty("reason", reason == null ? "" : reason.reason);
                data.add(o);
            }
            res.add("data", data);
        }
        return res;
    }

    private JsonObject validateQR(Request r) {
        if (caller(r) == null) {
            return unknownUser();
        }
        String code = p(r, "qrcode");
        if (code.isEmpty()) {
            return error("No QR code was read");
        }
        if (!code.trim().equals(company.qrCode)) {
            return error("Invalid QR code, please scan the code of " + company.name);
        }
        JsonObject data = new JsonObject();
        data.addProperty("day_endtime", company.dayEndTime);
        JsonObject res = success("QR code verified");
        res.add("data", data);
        return res;
    }

    private JsonObject markAttendance(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        String type = p(r, "type");
        String what = p(r, "attendance_for");
        if (!type.equals("checking") && !type.equals("break")) {
            return error("Unknown attendance type: " + type);
        }
        if (!what.equals("time_in") && !what.equals("time_out")) {
            return error("attendance_for must be time_in or time_out");
        }
        String today = today();
        String now = LocalTime.now(clock).format(TIME);
        Attendance checkin = findCheckin(user.id, today);
        Attendance openBreak = findOpenBreak(user.id, today);
        Attendance row;
        String msg;

        if (type.equals("checking") && what.equals("time_in")) {
            if (checkin != null) {
                return error("You have already checked in today at " + checkin.timeIn);
            }
            row = newRow(user.id, today, "checking", now, r);
            row.locationCheckin = p(r, "location");
            row.checkInImage = storeUpload(r.files.get("employee_img"), "checkin_" + user.id);
            attendance.add(row);
            msg = "Check-in marked successfully at " + now;
        } else if (type.equals("checking")) {
            if (checkin == null) {
                return error("You have not checked in today");
            }
            if (checkin.timeOut != null) {
                return error("You have already checked out today at " + checkin.timeOut);
            }
            if (openBreak != null) {
                return error("Please end your break before checking out");
            }
            row = checkin;
            row.timeOut = now;
            row.timeDiff = hms(seconds(row.timeIn, now));
            row.locationCheckout = p(r, "location");
            row.userIpOut = r.remoteIp;
            row.deviceOut = p(r, "device");
            row.checkOutImage = storeUpload(r.files.get("employee_img"), "checkout_" + user.id);
            row.dayEnded = p(r, "day_ended").equalsIgnoreCase("true") ? "true" : "false";
            row.dayEndedNote = p(r, "day_ended_note");
            row.updatedTime = LocalDateTime.now(clock).format(STAMP);
            msg = "Check-out marked successfully at " + now;
        } else if (what.equals("time_in")) {
            if (checkin == null) {
                return error("Please check in before starting a break");
            }
            if (checkin.timeOut != null) {
                return error("You have already checked out today");
            }
            if (openBreak != null) {
                return error("A break is already running since " + openBreak.timeIn);
            }
            row = newRow(user.id, today, "break", now, r);
            row.breakType = p(r, "break_type");
            row.breakMsg = p(r, "break_msg");
            row.checkInImage = "image_not_required";
            attendance.add(row);
            msg = "Break started successfully at " + now;
        } else {
            if (openBreak == null) {
                return error("No break is running");
            }
            row = openBreak;
            row.timeOut = now;
            row.timeDiff = hms(seconds(row.timeIn, now));
            row.locationCheckout = p(r, "location");
            row.updatedTime = LocalDateTime.now(clock).format(STAMP);
            msg = "Break ended successfully at " + now;
        }
        return success(msg);
    }

    private JsonObject getAttendance(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        String type = p(r, "type");
        LocalDate from, to;
        String label;
        if (type.equals("month")) {
            try {
                int month = Integer.parseInt(p(r, "month").trim());
                int year = Integer.parseInt(p(r, "year").trim());
                from = LocalDate.of(year, month, 1);
            } catch (Exception e) {
                return error("Please give a valid month and year");
            }
            to = from.withDayOfMonth(from.lengthOfMonth());
            label = from.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH) + " " + from.getYear();
        } else {
            String missing = missing(r, "date_from", "date_to");
            if (missing != null) {
                return error("Please provide " + missing.replace('_', ' '));
            }
            from = parseDate(p(r, "date_from"));
            to = parseDate(p(r, "date_to"));
            if (from == null || to == null) {
                return error("Dates must be given as yyyy-MM-dd");
            }
            if (to.isBefore(from)) {
                return error("To date can't be before from date");
            }
            label = from.format(DATE) + " to " + to.format(DATE);
        }

        List<Attendance> days = new ArrayList<>();
        for (Attendance a : attendance) {
            if (a.userId.equals(user.id) && a.type.equals("checking")) {
                LocalDate d = parseDate(a.dateof);
                if (d != null && !d.isBefore(from) && !d.isAfter(to)) {
                    days.add(a);
                }
            }
        }
        if (days.isEmpty()) {
            return error("No attendance found for " + label);
        }
        days.sort(Comparator.comparing((Attendance a) -> a.dateof).reversed());

        JsonArray data = new JsonArray();
        for (Attendance day : days) {
            List<Attendance> breaks = breaksOf(user.id, day.dateof);
            long gross = day.timeOut == null ? 0 : seconds(day.timeIn, day.timeOut);
            long net = 0;
            if (day.timeOut != null) {
                long onBreak = 0;
                for (Attendance b : breaks) {
                    if (b.timeOut != null) {
                        long start = Math.max(secondOfDay(b.timeIn), secondOfDay(day.timeIn));
                        long end = Math.min(secondOfDay(b.timeOut), secondOfDay(day.timeOut));
                        onBreak += Math.max(0, end - start);
                    }
                }
                net = Math.max(0, gross - onBreak);
            }

            JsonArray breakIn = new JsonArray();
            JsonArray breakOut = new JsonArray();
            List<String> ins = new ArrayList<>(), outs = new ArrayList<>();
            for (Attendance b : breaks) {
                breakIn.add(b.timeIn);
                breakOut.add(b.timeOut);                 // JSON null while the break is open
                ins.add(b.timeIn);
                outs.add(b.timeOut == null ? "" : b.timeOut);
            }
            JsonObject breaksJson = new JsonObject();
            breaksJson.add("break_time_in", breakIn);
            breaksJson.add("break_time_out", breakOut);

            JsonObject o = new JsonObject();
            o.addProperty("_id", day.id);
            o.addProperty("user_id", day.userId);
            o.addProperty("dateof", day.dateof);
            o.addProperty("time_in", day.timeIn);
            o.addProperty("time_out", day.timeOut);
            o.addProperty("type", day.type);
            o.addProperty("location", day.location);
            o.addProperty("total_time", hms(gross));
            o.addProperty("break_time_in", String.join(",", ins));
            o.addProperty("break_time_out", String.join(",", outs));
            o.addProperty("total_time_duration", hms(net));
            o.addProperty("location_checkin", day.locationCheckin);
            o.addProperty("location_checkout", day.locationCheckout);
            o.addProperty("user_ip", joinInOut(day.userIp, day.userIpOut));
            o.addProperty("imei", day.imei);
            o.addProperty("device", joinInOut(day.device, day.deviceOut));
            o.addProperty("check_in_image", day.checkInImage);
            o.addProperty("check_out_image", day.checkOutImage);
            o.addProperty("day_ended", day.dayEnded);
            o.addProperty("day_ended_note", day.dayEndedNote);
            o.add("breaks", breaksJson);
            data.add(o);
        }

        int workingDays = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                workingDays++;
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("job_hours", company.jobHours);
        settings.addProperty("total_days", String.valueOf(workingDays));

        JsonObject res = success(days.size() + (days.size() == 1 ? " day" : " days") + " of attendance for " + label);
        res.addProperty("asset_url", assetUrl());
        res.add("data", data);
        res.add("report_settings", settings);
        return res;
    }

    private JsonObject manualAttendance(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        String missing = missing(r, "dateof", "time_in", "time_out", "note");
        if (missing != null) {
            return error("All fields are required (" + missing.replace('_', ' ') + " is missing)");
        }
        LocalDate date = parseDate(p(r, "dateof"));
        if (date == null) {
            return error("The date must be given as yyyy-MM-dd");
        }
        if (date.isAfter(LocalDate.now(clock))) {
            return error("Manual attendance can't be requested for a future date");
        }
        LocalTime in = parseClock(p(r, "time_in"));
        LocalTime out = parseClock(p(r, "time_out"));
        if (in == null || out == null) {
            return error("Times must be given like 09:00 AM");
        }
        if (!out.isAfter(in)) {
            return error("Time out must be after time in");
        }
        for (ManualRequest m : manualRequests) {
            if (m.userId.equals(user.id) && m.dateof.equals(date.format(DATE)) && m.status.equals("pending")) {
                return error("A manual attendance request for " + m.dateof + " is already pending");
            }
        }
        ManualRequest m = new ManualRequest();
        m.id = newId();
        m.userId = user.id;
        m.dateof = date.format(DATE);
        m.timeIn = in.format(TIME);
        m.timeOut = out.format(TIME);
        m.note = p(r, "note");
        m.createdOn = LocalDateTime.now(clock).format(STAMP);
        manualRequests.add(m);
        return success("Your manual attendance request for " + m.dateof + " has been sent for approval");
    }

    private JsonObject changePassword(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        String missing = missing(r, "old_password", "new_password");
        if (missing != null) {
            return error("Please provide " + missing.replace('_', ' '));
        }
        if (!user.password.equals(p(r, "old_password"))) {
            return error("Your old password is incorrect");
        }
        if (p(r, "new_password").equals(user.password)) {
            return error("The new password must differ from the old one");
        }
        user.password = p(r, "new_password");
        return success("Password changed successfully");
    }

    private JsonObject updateProfileImage(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        byte[] file = r.files.get("profile_image");
        if (file == null) {
            return error("Please attach a profile image");
        }
        String name = storeUpload(file, "profile_" + user.id);
        user.profilePic = assetUrl() + name;
        JsonObject data = new JsonObject();
        data.addProperty("image_url", user.profilePic);
        JsonObject res = success("Profile picture updated successfully");
        res.add("data", data);
        return res;
    }

    private JsonObject syncAttendance(Request r) {
        User user = caller(r);
        if (user == null) {
            return unknownUser();
        }
        JsonArray rows;
        try {
            rows = GSON.fromJson(p(r, "attendance"), JsonArray.class);
        } catch (Exception e) {
            rows = null;
        }
        if (rows == null) {
            return error("attendance must be a JSON array of rows");
        }
        if (rows.size() == 0) {
            return error("There is no attendance to sync");
        }
        // check-ins first (in their order), then breaks, so a break finds its day's check-in
        List<Integer> order = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < rows.size(); i++) {
                boolean checking = rows.get(i).isJsonObject() && "checking".equals(str(rows.get(i).getAsJsonObject(), "type"));
                if (checking == (pass == 0)) {
                    order.add(i);
                }
            }
        }
        // one refused row makes the whole reply an Error, so the app keeps every row to send again
        // (rows already stored are accepted again then)
        List<String> failed = new ArrayList<>();
        for (int i : order) {
            String problem = rows.get(i).isJsonObject() ? syncRow(user, rows.get(i).getAsJsonObject(), i, r) : "not an object";
            if (problem != null) {
                failed.add("row " + i + ": " + problem);
            }
        }
        if (!failed.isEmpty()) {
            return error(failed.size() + " of " + rows.size() + " attendance rows could not be synced: " + String.join("; ", failed));
        }
        return success(rows.size() + " attendance rows synced");
    }

    /** Applies one offline row; returns null when it is stored (or was already), else the reason. */
    private String syncRow(User user, JsonObject row, int index, Request r) {
        String type = str(row, "type");
        LocalDate date = parseDate(str(row, "dateof"));
        LocalTime in = parseClock(str(row, "time_in"));
        LocalTime out = parseClock(str(row, "time_out"));
        if (!type.equals("checking") && !type.equals("break")) {
            return "unknown type " + type;
        }
        if (date == null) {
            return "dateof must be yyyy-MM-dd";
        }
        if (in == null) {
            return "time_in is missing";
        }
        if (out != null && out.isBefore(in)) {
            return "time_out is before time_in";
        }
        String dateof = date.format(DATE);
        String timeIn = in.format(TIME);
        String timeOut = out == null ? null : out.format(TIME);
        String checkInImage = syncImage(row, "check_in_image", r.files.get("check_in_image_" + index), "checkin_" + user.id);
        String checkOutImage = syncImage(row, "check_out_image", r.files.get("check_out_image_" + index), "checkout_" + user.id);
        String stamp = LocalDateTime.now(clock).format(STAMP);

        if (type.equals("checking")) {
            Attendance day = findCheckin(user.id, dateof);
            if (day == null) {
                day = newRow(user.id, dateof, "checking", timeIn, r);
                fillFromRow(day, row);
                day.locationCheckin = first(str(row, "location_checkin"), str(row, "location"));
                day.checkInImage = checkInImage;
                day.syncData = "1";
                attendance.add(day);
            }
            if (timeOut != null && day.timeOut == null) {
                day.timeOut = timeOut;
                day.timeDiff = hms(seconds(day.timeIn, timeOut));
                day.locationCheckout = first(str(row, "location_checkout"), str(row, "location"));
                day.deviceOut = str(row, "device");
                day.checkOutImage = checkOutImage;
                day.dayEnded = str(row, "day_ended").equalsIgnoreCase("true") ? "true" : "false";
                day.dayEndedNote = str(row, "day_ended_note");
                day.updatedTime = stamp;
            }
            return null;
        }

        if (findCheckin(user.id, dateof) == null) {
            return "no check-in on " + dateof + " for this break";
        }
        Attendance same = null;
        for (Attendance b : breaksOf(user.id, dateof)) {
            if (b.timeIn.equals(timeIn)) {
                same = b;
            }
        }
        Attendance open = findOpenBreak(user.id, dateof);
        if (same == null && timeOut != null && open != null) {
            same = open;                                 // the offline end of the running break
        }
        if (same != null) {
            if (timeOut != null && same.timeOut == null) {
                same.timeOut = timeOut;
                same.timeDiff = hms(seconds(same.timeIn, timeOut));
                same.locationCheckout = first(str(row, "location_checkout"), str(row, "location"));
                same.updatedTime = stamp;
            }
            return null;
        }
        if (timeOut == null && open != null) {
            return "a break is already running on " + dateof;
        }
        Attendance b = newRow(user.id, dateof, "break", timeIn, r);
        fillFromRow(b, row);
        b.breakType = str(row, "break_type");
        b.breakMsg = str(row, "break_msg");
        b.checkInImage = "image_not_required";
        b.syncData = "1";
        if (timeOut != null) {
            b.timeOut = timeOut;
            b.timeDiff = hms(seconds(timeIn, timeOut));
            b.locationCheckout = first(str(row, "location_checkout"), str(row, "location"));
        }
        attendance.add(b);
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private Attendance newRow(String userId, String dateof, String type, String timeIn, Request r) {
        String stamp = LocalDateTime.now(clock).format(STAMP);
        Attendance a = new Attendance();
        a.id = newId();
        a.userId = userId;
        a.dateof = dateof;
        a.type = type;
        a.timeIn = timeIn;
        a.location = p(r, "location");
        a.device = p(r, "device");
        a.imei = p(r, "imei");
        a.userIp = r.remoteIp;
        a.userAgent = r.userAgent;
        a.createdTime = stamp;
        a.updatedTime = stamp;
        return a;
    }

    private static void fillFromRow(Attendance a, JsonObject row) {
        a.location = str(row, "location");
        a.device = str(row, "device");
        a.imei = str(row, "imei");
    }

    private String syncImage(JsonObject row, String key, byte[] part, String prefix) {
        if (part != null) {
            return storeUpload(part, prefix);
        }
        String given = str(row, key);
        // a local file path means the photo wasn't sent; a plain name is already stored here
        return uploads.containsKey(given) || given.equals("image_not_required") ? given : "";
    }

    private Attendance findCheckin(String userId, String dateof) {
        for (Attendance a : attendance) {
            if (a.userId.equals(userId) && a.dateof.equals(dateof) && a.type.equals("checking")) {
                return a;
            }
        }
        return null;
    }

    private Attendance findOpenBreak(String userId, String dateof) {
        for (Attendance a : attendance) {
            if (a.userId.equals(userId) && a.dateof.equals(dateof) && a.type.equals("break") && a.timeOut == null) {
                return a;
            }
        }
        return null;
    }

    private List<Attendance> breaksOf(String userId, String dateof) {
        List<Attendance> list = new ArrayList<>();
        for (Attendance a : attendance) {
            if (a.userId.equals(userId) && a.dateof.equals(dateof) && a.type.equals("break")) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing(a -> a.timeIn));
        return list;
    }

    private JsonObject rowJson(Attendance a) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", a.id);
        o.addProperty("user_id", a.userId);
        o.addProperty("dateof", a.dateof);
        o.addProperty("time_in", a.timeIn);
        o.addProperty("time_out", a.timeOut);
        o.addProperty("time_diff", a.timeDiff);
        o.addProperty("type", a.type);
        o.addProperty("location_checkin", a.locationCheckin);
        o.addProperty("location_checkout", a.locationCheckout);
        o.addProperty("location", a.location);
        o.addProperty("user_ip", a.userIp);
        o.addProperty("device", a.device);
        o.addProperty("imei", a.imei);
        o.addProperty("created_time", a.createdTime);
        o.addProperty("updated_time", a.updatedTime);
        o.addProperty("user_agent", a.userAgent);
        o.addProperty("check_in_image", a.checkInImage);
        o.addProperty("check_out_image", a.checkOutImage);
        o.addProperty("sync_data", a.syncData);
        o.addProperty("checking_notify", "0");
        o.addProperty("break_type", a.breakType);
        o.addProperty("break_msg", a.breakMsg);
        return o;
    }

    private JsonArray leaveReasonsJson() {
        JsonArray arr = new JsonArray();
        for (LeaveReason lr : leaveReasons) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", lr.id);
            o.addProperty("reason", lr.reason);
            arr.add(o);
        }
        return arr;
    }

    /** Stores an uploaded image; returns its name under /uploads/, or "" when nothing was sent. */
    private String storeUpload(byte[] b, String prefix) {
        if (b == null) {
            return "";
        }
        boolean png = b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        StoredFile f = new StoredFile();
        f.name = prefix + "_" + newId() + (png ? ".png" : ".jpg");
        f.contentType = png ? "image/png" : "image/jpeg";
        f.bytes = b;
        uploads.put(f.name, f);
        return f.name;
    }

    private User caller(Request r) {
        String id = p(r, "user_id");
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        String key = p(r, "api_key");
        for (User u : users) {
            if (!key.isEmpty() && u.apiKey.equals(key)) {
                return u;
            }
        }
        return null;
    }

    private LeaveReason reasonById(String id) {
        for (LeaveReason lr : leaveReasons) {
            if (lr.id.equals(id)) {
                return lr;
            }
        }
        return null;
    }

    private String today() {
        return LocalDate.now(clock).format(DATE);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String p(Request r, String key) {
        String v = r.params.get(key);
        return v == null ? "" : v.trim();
    }

    /** Names the first of the keys that is missing or empty, or null when all are there. */
    private static String missing(Request r, String... keys) {
        for (String k : keys) {
            if (p(r, k).isEmpty()) {
                return k;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        String s = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return s.equalsIgnoreCase("null") ? "" : s;
    }

    private static String first(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.trim(), DATE);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads "HH:mm:ss", "HH:mm" or "hh:mm a"; null when empty or unreadable. */
    private static LocalTime parseClock(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim().toUpperCase(Locale.ENGLISH);
        String[] patterns = {"H:mm:ss", "H:mm", "h:mm a", "h:mm:ss a"};
        for (String pattern : patterns) {
            try {
                return LocalTime.parse(t, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static long secondOfDay(String time) {
        LocalTime t = parseClock(time);
        return t == null ? 0 : t.toSecondOfDay();
    }

    private static long seconds(String from, String to) {
        return Math.max(0, secondOfDay(to) - secondOfDay(from));
    }

    private static String hms(long seconds) {
        Duration d = Duration.ofSeconds(seconds);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
    }

    private static String joinInOut(String in, String out) {
        return out == null || out.isEmpty() ? in : in + "||" + out;
    }

    private static JsonObject success(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "Success");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "Error");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject unknownUser() {
        return error("Unknown user, please sign in again");
    }
}
