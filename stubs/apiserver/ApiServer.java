/*
 * Stand-in for the time-clock web API that AppConstants.apiBaseUrl names (network/CipAPI.java), a
 * server that can't be had here. It serves every path of CipAPI under /webservice/mobileApi/ on
 * 127.0.0.1, from the companies and users in seed.json beside this file, and keeps clock, break,
 * miles and note changes in memory while it runs. It listens on the port given (0 = any free one);
 * the README gives the command line that starts it on its own.
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class ApiServer {
    static final String PREFIX = "/webservice/mobileApi/";
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Path HOME = Paths.get("stubs", "apiserver");

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, Person> byHash = new HashMap<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(HOME.resolve("seed.json"))) {
            seed = gson.fromJson(reader, Seed.class);
        }
        for (Company company : seed.companies) {
            for (Person person : company.users) {
                person.company = company;
                person.hashId = UUID.nameUUIDFromBytes((company.slug + "/" + person.number)
                        .getBytes(StandardCharsets.UTF_8)).toString();
                byHash.put(person.hashId, person);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        api.start();
        System.out.println("API stand-in listening at " + api.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (path[0].equals("getAvatar") && path.length == 2) {
            Path file = avatarFile(path[1]);
            if (file != null) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
                return;
            }
        } else {
            Map<String, Object> answer = answer(path, query);
            if (answer != null) {
                send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one API path, or null for a path that CipAPI does not have. */
    private Map<String, Object> answer(String[] path, Map<String, String> query) {
        String name = path[0];
        if (name.equals("getCompanyUsers") && path.length == 2) {
            return companyUsers(path[1]);
        }
        if (name.equals("login") && path.length == 4) {
            return login(decodeBase64(path[1]), decodeBase64(path[2]), decodeBase64(path[3]));
        }
        int expected = name.equals("clockIn") || name.equals("clockOut") ? 4 : 2;
        if (path.length != expected) {
            return null;
        }
        Person person = byHash.get(path[1]);
        if (person == null) {
            return error("User not found");
        }
        LocalDateTime now = LocalDateTime.now(ZoneId.of(person.timezone)).truncatedTo(ChronoUnit.SECONDS);
        switch (name) {
            case "getUserData": return userData(person, now);
            case "getShiftDetails": return shiftDetails(person, now);
            case "clockIn": return clockIn(person, now);
            case "clockOut": return clockOut(person, now);
            case "startBreak": return startBreak(person, now);
            case "endBreak": return endBreak(person, now);
            case "setMiles": return setOnOpenShift(person, shift -> shift.miles = query.get("miles"));
            case "setShiftNote": return setOnOpenShift(person, shift -> shift.note = query.get("shiftNote"));
            default: return null;
        }
    }

    private Map<String, Object> companyUsers(String slug) {
        Company company = company(slug);
        if (company == null) {
            return refusal("Company not found");
        }
        Map<String, Object> answer = accepted("Company found");
        answer.put("listView", company.listView);
        if (company.listView.equals("1")) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Person person : company.users) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("name", person.name);
                user.put("avatar", person.avatar);
                user.put("email", person.number);
                users.add(user);
            }
            answer.put("users", users);
        }
        return answer;
    }

    private Map<String, Object> login(String username, String password, String slug) {
        Company company = company(slug);
        if (company == null) {
            return refusal("Company not found");
        }
        for (Person person : company.users) {
            if ((username.equalsIgnoreCase(person.email) || username.equals(person.number))
                    && password.equals(person.password)) {
                Map<String, Object> answer = accepted("Logged in");
                answer.put("hashId", person.hashId);
                return answer;
            }
        }
        return refusal("Wrong login or password");
    }

    private Map<String, Object> userData(Person person, LocalDateTime now) {
        Map<String, Object> answer = accepted(null);
        answer.put("name", person.name);
        answer.put("imagePath", person.avatar);
        answer.put("companyName", person.company.name);
        answer.put("timezone", person.timezone);
        answer.put("scheduledWorkTime", person.scheduledWorkTime);
        answer.put("allowAddMiles", person.allowAddMiles);
        answer.put("allowAddShiftNote", person.allowAddShiftNote);
        answer.put("distanceType", person.distanceType);
        Shift open = person.openShift();
        Pause pause = open == null ? null : open.runningBreak();
        answer.put("clockIn", open != null);
        answer.put("onBreak", pause != null);
        Duration worked = open == null ? Duration.ZERO : open.worked(now);
        answer.put("clockInTime", worked.toHours() + "." + worked.toMinutesPart() + "." + worked.toSecondsPart());
        Duration onBreak = pause == null ? Duration.ZERO : Duration.between(parse(pause.start), now);
        answer.put("breakTime", onBreak.toHours() + ":" + onBreak.toMinutesPart() + ":" + onBreak.toSecondsPart());
        return answer;
    }

    /** The open shift while clocked in, else the last closed one. */
    private Map<String, Object> shiftDetails(Person person, LocalDateTime now) {
        if (person.shifts.isEmpty()) {
            return error("No shifts yet");
        }
        Shift shift = person.shifts.get(person.shifts.size() - 1);
        Map<String, Object> answer = accepted(null);
        answer.put("clockInDateTime", shift.clockIn);
        answer.put("clockOutDateTime", shift.clockOut);
        Duration worked = shift.worked(now);
        answer.put("duration", String.format("%d.%02d", worked.toHours(), worked.toMinutesPart()));
        answer.put("miles", shift.miles);
        answer.put("note", shift.note);
        answer.put("request", shift.request != null);
        if (shift.request != null) {
            answer.put("requestType", shift.request.type);
            answer.put("requestStatus", shift.request.status);
            answer.put("requestDate", shift.request.date);
            answer.put("requestReason", shift.request.reason);
        }
        answer.put("breaks", shift.breaks);
        return answer;
    }

    private Map<String, Object> clockIn(Person person, LocalDateTime now) {
        if (person.openShift() != null) {
            return refusal("You are already clocked in");
        }
        Shift shift = new Shift();
        shift.clockIn = now.format(FORMAT);
        person.shifts.add(shift);
        return accepted("Clocked in");
    }

    private Map<String, Object> clockOut(Person person, LocalDateTime now) {
        Shift open = person.openShift();
        if (open == null) {
            return refusal("You are not clocked in");
        }
        if (open.runningBreak() != null) {
            return refusal("End your break before clocking out");
        }
        open.clockOut = now.format(FORMAT);
        return accepted("Clocked out");
    }

    private Map<String, Object> startBreak(Person person, LocalDateTime now) {
        Shift open = person.openShift();
        if (open == null) {
            return refusal("You are not clocked in");
        }
        if (open.runningBreak() != null) {
            return refusal("You are already on a break");
        }
        Pause pause = new Pause();
        pause.start = now.format(FORMAT);
        open.breaks.add(pause);
        return accepted("Break started");
    }

    private Map<String, Object> endBreak(Person person, LocalDateTime now) {
        Shift open = person.openShift();
        Pause pause = open == null ? null : open.runningBreak();
        if (pause == null) {
            return refusal("You are not on a break");
        }
        pause.end = now.format(FORMAT);
        return accepted("Break ended");
    }

    private Map<String, Object> setOnOpenShift(Person person, Consumer<Shift> change) {
        Shift open = person.openShift();
        if (open == null) {
            return refusal("You are not clocked in");
        }
        change.accept(open);
        return accepted("Saved");
    }

    /** The avatar image of the user whose avatar key this is, or null. */
    private Path avatarFile(String key) {
        for (Company company : seed.companies) {
            for (Person person : company.users) {
                if (!key.isEmpty() && key.equals(person.avatar)) {
                    Path file = HOME.resolve("avatars").resolve(key + ".png");
                    return Files.exists(file) ? file : null;
                }
            }
        }
        return null;
    }

    private Company company(String slug) {
        for (Company company : seed.companies) {
            if (company.slug.equalsIgnoreCase(slug)) {
                return company;
            }
        }
        return null;
    }

    private static Map<String, Object> accepted(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "1");
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> refusal(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "0");
        answer.put("message", message);
        return answer;
    }

    /** A refusal that getUserData and getShiftDetails callers read as errorMessage. */
    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = refusal(message);
        answer.put("errorMessage", message);
        return answer;
    }

    private static String decodeBase64(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    static LocalDateTime parse(String dateTime) {
        return LocalDateTime.parse(dateTime, FORMAT);
    }

    static class Seed {
        List<Company> companies;
    }

    static class Company {
        String slug;
        String name;
        String listView;
        List<Person> users;
    }

    static class Person {
        String number;
        String email;
        String password;
        String name;
        String avatar;
        String timezone;
        long scheduledWorkTime;
        boolean allowAddMiles;
        boolean allowAddShiftNote;
        String distanceType;
        List<Shift> shifts = new ArrayList<>();
        transient Company company;
        transient String hashId;

        Shift openShift() {
            Shift last = shifts.isEmpty() ? null : shifts.get(shifts.size() - 1);
            return last != null && last.clockOut == null ? last : null;
        }
    }

    static class Shift {
        String clockIn;
        String clockOut;
        String miles;
        String note;
        List<Pause> breaks = new ArrayList<>();
        Request request;

        Pause runningBreak() {
            Pause last = breaks.isEmpty() ? null : breaks.get(breaks.size() - 1);
            return last != null && last.end == null ? last : null;
        }

        /** Time from clock-in to clock-out (or now, or the running break's start), less breaks. */
        Duration worked(LocalDateTime now) {
            Pause pause = runningBreak();
            LocalDateTime end = clockOut != null ? parse(clockOut) : pause != null ? parse(pause.start) : now;
            Duration worked = Duration.between(parse(clockIn), end);
            for (Pause each : breaks) {
                if (each.end != null) {
                    worked = worked.minus(Duration.between(parse(each.start), parse(each.end)));
                }
            }
            return worked;
        }
    }

    static class Pause {
        String start;
        String end;
    }

    static class Request {
        String type;
        String status;
        String date;
        String reason;
    }
}
