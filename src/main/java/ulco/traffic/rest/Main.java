package ulco.traffic.rest;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import spark.Spark;

import ulco.traffic.Engine;
import ulco.traffic.Path;
import ulco.traffic.Roundabout;
import ulco.traffic.Segment;
import ulco.traffic.TrafficLight;
import ulco.traffic.Vehicle;

/**
 * Serves the traffic simulation over HTTP with Spark. Network and engine are static and shared by
 * every request; they stay null until POST /init.
 */
public class Main {
	
    /**
     * Preflight OPTIONS requests get back the headers and method they asked for. The before filter
     * gives every response the fixed origin and a JSON content type, even plain answers such as
     * "OK".
     */
    private static void enableCORS(final String origin, final String methods, final String headers) {
        Spark.options("/*", (request, response) -> {
            final String accessControlRequestHeaders = request.headers("Access-Control-Request-Headers");
            if (accessControlRequestHeaders != null) {
                response.header("Access-Control-Allow-Headers", accessControlRequestHeaders);
            }
            final String accessControlRequestMethod = request.headers("Access-Control-Request-Method");
            if (accessControlRequestMethod != null) {
                response.header("Access-Control-Allow-Methods", accessControlRequestMethod);
            }
            return "OK";
        });
        Spark.before(
            (request, response) -> {
                response.header("Access-Control-Allow-Origin", origin);
                response.header("Access-Control-Request-Method", methods);
                response.header("Access-Control-Allow-Headers", headers);
                response.type("application/json");
            }
        );
    }

	public static void main(String[] args) {
		/// CORS
		enableCORS("*", "*", "*");

		/// PROCESSES REQUESTS
		// Return the all the information of the network
	    Spark.get("/elements", (request, response) -> {
	    	if (system == null) {
				return "System not initialized";
			}
	        return system.getNetwork().toJson();
	    });

		// Return a JSON object representing the segment identified by {id}. Return the empty JSON object if not found.
	    Spark.get("/segment/:id", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			// The id is parsed before the lookup and outside any try, so a non-numeric id throws
			// instead of returning an empty object.
			int id = Integer.parseInt(request.params("id"));
			Segment segment = system.getNetwork().findSegment(id);
			if (segment != null) {
				return segment.toJson();
			}
			return new JSONObject();
	    });

		// Return a JSON object representing the vehicle identified by {id}. Return the empty JSON object if not found.
	    Spark.get("/vehicle/:id", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			int id = Integer.parseInt(request.params("id"));
			Vehicle vehicle = engine.findVehicle(id);
			if (vehicle != null) {
				return vehicle.toJson();
			}
			return new JSONObject();
	    });

		// Set the speed of a given segment. Return a JSON object representing the corresponding segment. 
		// In case of invalid speed, return a JSON object filled with an “error” key and a corresponding message.
	    Spark.put("/segment/:id", (request, response) -> {
			// The id and body are parsed before the try, so a bad id or a malformed body is not
			// reported as an error object.
			int id = Integer.parseInt(request.params("id"));
			JSONObject data = new JSONObject(request.body());
			try {
				// speed must arrive as a JSON string such as "13.9". A JSON number fails the
				// String cast and gets the "Parameter is not valid" error, as a missing key does.
				double speed = Double.parseDouble((String) data.get("speed"));
				Segment segment = system.getNetwork().findSegment(id);
				if (segment != null) {
					segment.setSpeed(speed);
					return segment.toJson();
				}
				return new JSONObject().put("error", "Segment with identifier " + id + " not found");
			} catch (Exception e) {
				return new JSONObject().put("error", "Parameter is not valid");
			}
	    });

		// Set the four durations (green, orange, post red and next passage) of a given traffic light. Return a JSON object representing 
		// the corresponding traffic light. 
		// In case of invalid values for any of the durations, return a JSON object filled with an “error” key and a corresponding message.
	    Spark.put("/trafficlight/:id", (request, response) -> {
			int id = Integer.parseInt(request.params("id"));
			JSONObject data = new JSONObject(request.body());
			try {
				// All four values are parsed before the lookup, so one bad or missing value leaves
				// the light unchanged.
				double greenDuration = Double.parseDouble((String) data.get("greenDuration"));
				double orangeDuration = Double.parseDouble((String) data.get("orangeDuration"));
				double postRedDuration = Double.parseDouble((String) data.get("postRedDuration"));
				double nextPassageDuration = Double.parseDouble((String) data.get("nextPassageDuration"));
				// An id that names a roundabout fails this cast and is reported as invalid
				// parameters, not as not found.
				TrafficLight trafficLight = (TrafficLight)system.getNetwork().findCrossroad(id);
				if (trafficLight != null) {
					trafficLight.setGreenDuration(greenDuration);
					trafficLight.setOrangeDuration(orangeDuration);
					trafficLight.setPostRedDuration(postRedDuration);
					trafficLight.setNextPassageDuration(nextPassageDuration);
					return trafficLight.toJson();
				}
				return new JSONObject().put("error", "Traffic light with identifier " + id + " not found");
			} catch (Exception e) {
				return new JSONObject().put("error", "Parameters are not valid");
			}
	    });

		// Set the capacity and duration of a given roundabout. Return a JSON object representing the 
		// corresponding roundabout. 
		// In case of invalid values for either the capacity or duration, return a JSON object filled with an “error” key and a corresponding message.
	    Spark.put("/roundabout/:id", (request, response) -> {
			int id = Integer.parseInt(request.params("id"));
			JSONObject data = new JSONObject(request.body());
			try {
				// capacity must be an integer string, so "2.5" is rejected.
				int capacity = Integer.parseInt((String) data.get("capacity"));
				double duration = Double.parseDouble((String) data.get("duration"));
				// An id that names a traffic light fails this cast and is reported as invalid
				// parameters, not as not found.
				Roundabout roundabout = (Roundabout)system.getNetwork().findCrossroad(id);
				if (roundabout != null) {
					roundabout.setCapacity(capacity);
					roundabout.setDuration(duration);
					return roundabout.toJson();
				}
				return new JSONObject().put("error", "Roundabout with identifier " + id + " not found");
			} catch (Exception e) {
				return new JSONObject().put("error", "Parameters are not valid");
			}
		});

		// Add a new vehicle to the system at a given time, and return the corresponding JSON object.
	    Spark.post("/vehicle", "application/json", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			JSONObject req = new JSONObject(request.body());
			JSONArray jsonPath = (JSONArray)req.get("path");
			// time and each path step go through toString, so they may be sent either as JSON
			// numbers or as strings.
			double time = Double.parseDouble(req.get("time").toString());
			Path path = new Path(system.getNetwork());
			jsonPath.forEach((step) -> path.addStep(Integer.parseInt(step.toString())));
			Vehicle vehicle = new Vehicle(path);
			engine.addVehicle(time, vehicle);
			return vehicle.toJson();
		});

		// Return all the vehicles added to the system, grouped by arrival times.
	    Spark.get("/vehicles", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			HashMap<Double, Vector<Vehicle>> vehicles = engine.getVehicles();
			JSONObject data = new JSONObject();
			for (Map.Entry<Double,Vector<Vehicle>> entry: vehicles.entrySet()) {
				Double time = entry.getKey();		
				Vector<Vehicle> currentVehicles = entry.getValue(); 
				JSONArray jsonVehicles = new JSONArray();
				for (Vehicle v: currentVehicles) {
					jsonVehicles.put(v.toJson());
				}
				// Keys are Double.toString of the arrival time, so a vehicle added at time 5 is
				// listed under "5.0". Neither map is sorted, so key order is not guaranteed.
				data.put(time.toString(), jsonVehicles);
			}
	        return data;
	    });

		// Return all the active vehicles of the engine, keyed by identifier.
	    Spark.get("/activeVehicles", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			HashMap<Integer, Vehicle> vehicles = engine.getActiveVehicles();
			JSONObject data = new JSONObject();
			for (Map.Entry<Integer,Vehicle> entry: vehicles.entrySet()) {
				Integer identifier = entry.getKey();		
				Vehicle currentVehicle = entry.getValue();
				data.put(identifier.toString(), currentVehicle.toJson());
			}
	        return data;
	    });

		// Run the engine with the given time and return that time.
	    Spark.post("/run/:time", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			double time = Double.parseDouble(request.params("time"));
			engine.run(time);
	        // The parsed double is rendered, so /run/12 answers 12.0.
	        return time;
	    });

		// Initialize the system (or restart the engine if already initialized) and return the status OK.
		Spark.post("/init", (request, response) -> {
			// Both are set together, so every call after the first only restarts the engine. The
			// network keeps any speeds and durations changed through the PUT routes.
			if (system == null && engine == null) {
				// System here is ulco.traffic.rest.System, which hides java.lang.System throughout
				// this package.
				system = new System();
				engine = new Engine(system.getNetwork());
			}
			else {
				engine.start();
			}	        
	        return "OK";
	    });

		// Return a path from an origin segment to a destination segment.
		Spark.get("/path/:origin/:destination", (request, response) -> {
			if (system == null) {
				return "System not initialized";
			}
			int origin = Integer.parseInt(request.params("origin"));
			int destination = Integer.parseInt(request.params("destination"));
			PathSearcher pathSearcher = new PathSearcher(system.getNetwork());
			Vector<Integer> path = pathSearcher.search(origin, destination);
			// The body is the Vector's string form, for example [2, 5, 9], which is also valid
			// JSON.
			return path;
		});
	}

	/// MEMBER
	private static System system = null;
	private static Engine engine = null;
}
