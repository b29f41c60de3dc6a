/*
 * Drives the REST server end to end. Main starts it once on the default Spark port, the answer to
 * GET /elements is kept from before POST /init, and the element list read after the first init
 * supplies every segment and crossroad id by index. Tests share this one server and its state, so
 * those that add vehicles or run the clock call POST /init first. The run helper steps the clock
 * one time at a time and checks each answer.
 */
package ulco.traffic.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import spark.Spark;

/**
 * Starts the server from Main once and sends it real HTTP requests. Ids are read from GET
 * /elements, which lists segments in the order System creates them, then c2, c4 and c5.
 */
public class MainTest {
    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Must be read before the first POST /init, since afterwards /elements answers with the
     * element lists.
     */
    private static String beforeInit;
    /**
     * Ids are taken from this first listing even after later inits; the first test checks that a
     * re-init gives the roundabout the same id.
     */
    private static JSONObject elements;

    @BeforeClass
    public static void startServer() throws Exception {
        Main.main(new String[0]);
        Spark.awaitInitialization();
        beforeInit = call("GET", "/elements", null);
        assertEquals("OK", call("POST", "/init", null));
        elements = new JSONObject(call("GET", "/elements", null));
    }

    /**
     * A null body sends none; headers come as name, value pairs and are set only when some are
     * given.
     */
    private static HttpResponse<String> send(String method, String path, String body, String... headers)
            throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:4567" + path))
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return client.send(request.build(), BodyHandlers.ofString());
    }

    private static String call(String method, String path, String body) throws Exception {
        return send(method, path, body).body();
    }

    /**
     * index follows the segment order of /elements, so segment(0) is e1_c1 and segment(5) is
     * c1_e2, as the path and run tests use them.
     */
    private static int segment(int index) {
        return elements.getJSONArray("segments").getJSONObject(index).getInt("id");
    }

    /**
     * Index 0 and 1 are the two traffic lights and 2 is the roundabout, as the first test checks.
     */
    private static int crossroad(int index) {
        return elements.getJSONArray("crossroads").getJSONObject(index).getInt("id");
    }

    /**
     * time is an Object so a test can send it as a number or as a string; both 0 and "5" are
     * accepted and listed under "0.0" and "5.0".
     */
    private static int addVehicle(Object time, int... path) throws Exception {
        String body = new JSONObject().put("time", time).put("path", new JSONArray(path)).toString();
        return new JSONObject(call("POST", "/vehicle", body)).getInt("id");
    }

    /**
     * Each /run/t answers with t as a double, so time 7 must give "7.0".
     */
    private static void run(int from, int to) throws Exception {
        for (int time = from; time <= to; time++) {
            assertEquals(time + ".0", call("POST", "/run/" + time, null));
        }
    }

    private static JSONObject vehicle(int id) throws Exception {
        return new JSONObject(call("GET", "/vehicle/" + id, null));
    }

    @Test
    public void initBuildsTheNetworkOnceAndThenRestarts() throws Exception {
        assertEquals("System not initialized", beforeInit);
        assertEquals(28, elements.getJSONArray("segments").length());
        JSONArray crossroads = elements.getJSONArray("crossroads");
        assertEquals(3, crossroads.length());
        assertEquals("TrafficLight", crossroads.getJSONObject(0).getString("type"));
        assertEquals("TrafficLight", crossroads.getJSONObject(1).getString("type"));
        assertEquals("Roundabout", crossroads.getJSONObject(2).getString("type"));

        // A second init still answers OK and keeps the roundabout at the same position and id.
        assertEquals("OK", call("POST", "/init", null));
        assertEquals(crossroad(2), new JSONObject(call("GET", "/elements", null))
                .getJSONArray("crossroads").getJSONObject(2).getInt("id"));
    }

    @Test
    public void getSegment() throws Exception {
        JSONObject segment = new JSONObject(call("GET", "/segment/" + segment(4), null));
        assertEquals(segment(4), segment.getInt("id"));
        assertEquals(10.0, segment.getDouble("stop_duration"), 0);
        // An unknown id gives an empty object rather than an error.
        assertEquals("{}", call("GET", "/segment/99999", null));
    }

    @Test
    public void putSegmentSetsItsSpeed() throws Exception {
        String path = "/segment/" + segment(1);
        // The speed comes as a string and is read as a number; text that is not a number gives an
        // error object instead.
        assertEquals(13.9, new JSONObject(call("PUT", path, "{\"speed\":\"13.9\"}")).getDouble("speed"), 0);
        assertEquals("Parameter is not valid",
                new JSONObject(call("PUT", path, "{\"speed\":\"fast\"}")).getString("error"));
        assertEquals("Segment with identifier 99999 not found",
                new JSONObject(call("PUT", "/segment/99999", "{\"speed\":\"5\"}")).getString("error"));
    }

    @Test
    public void putTrafficLightSetsItsFourDurations() throws Exception {
        String path = "/trafficlight/" + crossroad(1);
        JSONObject light = new JSONObject(call("PUT", path, "{\"greenDuration\":\"30\",\"orangeDuration\":\"4\","
                + "\"postRedDuration\":\"3\",\"nextPassageDuration\":\"8\"}"));
        assertEquals(30.0, light.getDouble("greenDuration"), 0);
        assertEquals(4.0, light.getDouble("orangeDuration"), 0);
        assertEquals(3.0, light.getDouble("postRedDuration"), 0);
        assertEquals(8.0, light.getDouble("nextPassageDuration"), 0);
        assertEquals("Parameters are not valid", new JSONObject(call("PUT", path, "{\"greenDuration\":\"x\","
                + "\"orangeDuration\":\"4\",\"postRedDuration\":\"3\",\"nextPassageDuration\":\"8\"}")).getString("error"));
    }

    @Test
    public void putRoundaboutSetsCapacityAndDuration() throws Exception {
        String path = "/roundabout/" + crossroad(2);
        JSONObject roundabout = new JSONObject(call("PUT", path, "{\"capacity\":\"2\",\"duration\":\"20\"}"));
        assertEquals(2, roundabout.getInt("capacity"));
        assertEquals(20.0, roundabout.getDouble("duration"), 0);
        // capacity must be a whole number, so 2.5 is rejected even with a valid duration.
        assertEquals("Parameters are not valid",
                new JSONObject(call("PUT", path, "{\"capacity\":\"2.5\",\"duration\":\"20\"}")).getString("error"));
    }

    @Test
    public void pathThroughATrafficLightAndThroughTheRoundabout() throws Exception {
        // e1_c1 to c2_e3 crosses c2; e4_c3 to c5_e7 crosses c5.
        assertEquals(new JSONArray(new int[] { segment(0), segment(2), crossroad(0), segment(7) }).toString(),
                new JSONArray(call("GET", "/path/" + segment(0) + "/" + segment(7), null)).toString());
        assertEquals(new JSONArray(new int[] { segment(12), segment(16), crossroad(2), segment(25) }).toString(),
                new JSONArray(call("GET", "/path/" + segment(12) + "/" + segment(25), null)).toString());
        // c1_e2 leaves the network, so no path leads back from it to e1_c1.
        assertEquals("[]", call("GET", "/path/" + segment(5) + "/" + segment(0), null));
    }

    @Test
    public void vehiclesAreGroupedByTime() throws Exception {
        // Re-initialized first so that the two new vehicles are the first under their times, since
        // other tests share the server.
        call("POST", "/init", null);
        int first = addVehicle(0, segment(0), segment(5));
        int second = addVehicle("5", segment(0), segment(5));
        JSONObject vehicles = new JSONObject(call("GET", "/vehicles", null));
        assertEquals(first, vehicles.getJSONArray("0.0").getJSONObject(0).getInt("id"));
        assertEquals(second, vehicles.getJSONArray("5.0").getJSONObject(0).getInt("id"));
    }

    @Test
    public void runMovesAVehicleAlongItsPathUntilItLeaves() throws Exception {
        call("POST", "/init", null);
        int id = addVehicle(0, segment(0), segment(5));

        // e1_c1 is 200 long and c1_e2 300, both at speed 10.
        run(0, 10);
        JSONObject active = new JSONObject(call("GET", "/activeVehicles", null)).getJSONObject("" + id);
        assertEquals(segment(0), active.getJSONObject("step").getInt("id"));
        // At speed 10, after the run up to 10 the vehicle is 100 into the 200-long e1_c1, half way
        // along.
        assertEquals(100.0, active.getDouble("position"), 0);
        run(11, 30);
        // By 30 it has covered the 200 of e1_c1 and is on c1_e2; 300 more at speed 10 take it past
        // the end by 60.
        assertEquals(segment(5), vehicle(id).getJSONObject("step").getInt("id"));
        run(31, 60);
        // Once it leaves, its step is an empty object and the last segment no longer lists it
        // among its end vehicles.
        assertTrue(vehicle(id).getJSONObject("step").isEmpty());
        assertTrue(new JSONObject(call("GET", "/segment/" + segment(5), null)).getJSONArray("end_vehicles").isEmpty());
        assertEquals("{}", call("GET", "/vehicle/99999", null));
    }

    @Test
    public void restartEmptiesTheCrossroads() throws Exception {
        call("POST", "/init", null);
        // With this duration the vehicle on the second path is still inside the roundabout at 100,
        // as the count below shows.
        call("PUT", "/roundabout/" + crossroad(2), "{\"capacity\":\"3\",\"duration\":\"60\"}");
        // This path crosses both traffic lights, c2 then c4, and at 100 its vehicle is held at the
        // first.
        addVehicle(0, segment(0), segment(2), crossroad(0), segment(8), crossroad(1), segment(19));
        addVehicle(0, segment(12), segment(16), crossroad(2), segment(25));
        run(0, 100);
        JSONArray crossroads = new JSONObject(call("GET", "/elements", null)).getJSONArray("crossroads");
        assertEquals(1, crossroads.getJSONObject(0).getJSONArray("vehicles").length());
        assertEquals(1, crossroads.getJSONObject(2).getJSONArray("vehicles").length());

        // A new init empties every crossroad and restarts the clock, so time 0 can be run again.
        call("POST", "/init", null);
        crossroads = new JSONObject(call("GET", "/elements", null)).getJSONArray("crossroads");
        for (int index = 0; index < crossroads.length(); index++) {
            assertTrue(crossroads.getJSONObject(index).getJSONArray("vehicles").isEmpty());
        }
        assertEquals("0.0", call("POST", "/run/0", null));
    }

    @Test
    public void preflightAnswersTheAskedMethodAndHeaders() throws Exception {
        // A CORS preflight: the answer repeats the asked method and headers and allows any origin,
        // while ordinary answers come back as application/json.
        HttpResponse<String> response = send("OPTIONS", "/segment/1", null,
                "Access-Control-Request-Method", "PUT", "Access-Control-Request-Headers", "Content-Type");
        assertEquals("OK", response.body());
        assertEquals("PUT", response.headers().firstValue("Access-Control-Allow-Methods").get());
        assertTrue(response.headers().allValues("Access-Control-Allow-Headers").contains("Content-Type"));
        assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").get());
        assertEquals("application/json", send("GET", "/elements", null).headers().firstValue("Content-Type").get());
    }
}
