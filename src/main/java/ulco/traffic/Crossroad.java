/*
 * Common base for intersections: it registers itself as the successor of every incoming segment
 * and the predecessor of every outgoing one, and it holds the vehicles currently inside.
 * Subclasses decide in run when and how those vehicles exit. Engine or segments hand vehicles in
 * through addVehicle, and start empties the list before a new run.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Crossroad extends Element {
    /**
     * CONSTRUCTOR
     */
    public Crossroad(Vector<Segment> in_segments, Vector<Segment> out_segments) {
        this.in_segments.addAll(in_segments);
        this.out_segments.addAll(out_segments);

        // Wiring happens in the constructor, so an instance is linked into the graph as soon as it
        // exists.
        makeConnections();
    }

    /**
     * PUBLIC METHODS
     */
    @Override
    public void addVehicle(double time, Vehicle vehicle) {
        vehicles.add(vehicle);
    }

    @Override
    public double getNextVehicleDistance() {
        // This is always far above the segments' 100-unit security distance, so a crossroad that
        // feeds the same element never makes a non-priority segment wait.
        return 1000000.0;
    }

    public int getVehicleNumber() {
        return vehicles.size();
    }

    /**
     * PRIVATE METHODS
     */
    private void makeConnections() {
        in_segments.forEach(segment -> segment.addNext(this));
        out_segments.forEach(segment -> this.addNext(segment));
    }
    
    /**
     * ATTRIBUTES
     */
    protected Vector<Segment> in_segments = new Vector<>();
    protected Vector<Segment> out_segments = new Vector<>();
    protected Vector<Vehicle> vehicles = new Vector<>();

    public void start() {
        vehicles.clear();
    }

    @Override
    public JSONObject toJson() {
        JSONObject crossroad = super.toJson();
        JSONArray in_segments = new JSONArray();
        JSONArray out_segments = new JSONArray();
        JSONArray vehicles = new JSONArray();

        this.in_segments.forEach(segment -> in_segments.put(segment.getId()));
        this.out_segments.forEach(segment -> out_segments.put(segment.getId()));
        this.vehicles.forEach(vehicle -> vehicles.put(vehicle.getId()));

        crossroad.put("in_segments", in_segments);
        crossroad.put("out_segments", out_segments);
        crossroad.put("vehicles", vehicles);

        return crossroad;
    }
}
