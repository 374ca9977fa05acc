// Stand-in for the remote MobileService, which cannot be reached from here: a small HTTP server on
// loopback that answers the four POST requests TraineeApi sends (login, TraineeProfile,
// AllocationDetails, PrintSlip) from the trainees in a JSON data file (stubs/mobileservice/
// trainees.json). Session tokens and printed lessons are kept in memory, so a restart forgets them.
package mobileservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MobileService {
    public static final String path = "/MobileService/MobileService.svc/";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<Long> printed = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** Starts serving on the loopback address; port 0 takes any free port. */
    public MobileService(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path.length());
        JsonObject reply;
        int status = 200;
        try {
            JsonObject request = "POST".equals(exchange.getRequestMethod()) ? JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            JsonObject trainee = request == null ? null : session(request);
            if (request == null) {
                status = 405;
                reply = refused("", "Only POST is served.");
            } else if (name.equals("login")) {
                reply = login(request);
            } else if (!name.matches("TraineeProfile|AllocationDetails|PrintSlip")) {
                status = 404;
                reply = refused("", "Unknown operation " + name + ".");
            } else if (trainee == null) {
                // A missing or stale token carries an error code, which the app maps to its own text.
                reply = refused("InvalidSession", "The session has ended; please log in again.");
            } else if (name.equals("TraineeProfile")) {
                reply = profile(trainee);
            } else if (name.equals("AllocationDetails")) {
                reply = allocation(trainee, request);
            } else {
                reply = print(trainee, request);
            }
        } catch (RuntimeException e) {
            reply = refused("", "Malformed request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(JsonObject request) {
        String nric = text(request, "traineeNric");
        JsonObject trainee = trainee(nric);
        if (trainee == null || !trainee.get("password").getAsString().equals(text(request, "password"))) {
            return refused("", "Invalid NRIC or password.");
        }
        String token = new BigInteger(130, random).toString(32);
        tokens.put(nric, token);
        JsonObject reply = succeeded();
        reply.addProperty("traineeNric", nric);
        reply.addProperty("sessionToken", token);
        return reply;
    }

    private JsonObject profile(JsonObject trainee) {
        JsonObject reply = withTrainee(trainee);
        JsonArray courses = new JsonArray();
        for (JsonElement element : trainee.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            JsonObject detail = new JsonObject();
            for (String key : new String[] {"courseName", "expiryDate", "graduateDate", "terminateDate", "courseType"}) {
                detail.add(key, course.get(key));
            }
            detail.addProperty("isExpired", LocalDate.parse(course.get("expiryDate").getAsString()).isBefore(LocalDate.now()));
            detail.add("acccountId", course.get("accountId"));
            courses.add(detail);
        }
        reply.add("courseDetails", courses);
        return reply;
    }

    private JsonObject allocation(JsonObject trainee, JsonObject request) {
        JsonObject course = course(trainee, request.get("accountId").getAsLong());
        if (course == null) {
            return refused("", "This course is not one of yours.");
        }
        if (!course.has("lesson")) {
            return refused("", "No lesson is booked for " + course.get("courseName").getAsString() + ".");
        }
        JsonObject reply = withTrainee(trainee);
        JsonObject lesson = course.getAsJsonObject("lesson");
        for (Map.Entry<String, JsonElement> entry : lesson.entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        reply.add("courseName", course.get("courseName"));
        reply.add("accountId", course.get("accountId"));
        reply.addProperty("isPrinted", printed.contains(lesson.get("bookingId").getAsLong()));
        return reply;
    }

    private JsonObject print(JsonObject trainee, JsonObject request) {
        JsonObject course = course(trainee, request.get("accountId").getAsLong());
        JsonObject lesson = course == null ? null : course.getAsJsonObject("lesson");
        long bookingId = request.get("bookingId").getAsLong();
        if (lesson == null || lesson.get("bookingId").getAsLong() != bookingId
                || lesson.get("sessionNo").getAsInt() != request.get("sessionNo").getAsInt()) {
            return refused("", "No lesson " + bookingId + " to print.");
        }
        String session = "session " + lesson.get("sessionNo").getAsInt();
        if (!printed.add(bookingId)) {
            return refused("", "The attendance slip for " + session + " has already been printed.");
        }
        JsonObject reply = succeeded();
        reply.addProperty("statusDescription", "Attendance slip printed for " + session + ".");
        return reply;
    }

    private JsonObject trainee(String nric) {
        for (JsonElement element : data.getAsJsonArray("trainees")) {
            if (element.getAsJsonObject().get("traineeNric").getAsString().equals(nric)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The trainee whose current token the request carries, or null. */
    private JsonObject session(JsonObject request) {
        String nric = text(request, "traineeNric");
        String token = tokens.get(nric);
        return token != null && token.equals(text(request, "sessionToken")) ? trainee(nric) : null;
    }

    private static JsonObject course(JsonObject trainee, long accountId) {
        for (JsonElement element : trainee.getAsJsonArray("courses")) {
            if (element.getAsJsonObject().get("accountId").getAsLong() == accountId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject succeeded() {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccessful", true);
        return reply;
    }

    private static JsonObject withTrainee(JsonObject trainee) {
        JsonObject reply = succeeded();
        reply.add("traineeNric", trainee.get("traineeNric"));
        reply.add("name", trainee.get("name"));
        return reply;
    }

    private static JsonObject refused(String errorCode, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccessful", false);
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("statusDescription", description);
        return reply;
    }
}
