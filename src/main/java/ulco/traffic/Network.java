/*
 * Holds the segments and crossroads of the road graph, resolves ids to them for paths and
 * connections, advances them once per tick, and resets or exports them as a whole. Elements must
 * be added here to be run; linking them through addNext alone does not register them.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Network {
    /**
     * PUBLIC METHODS
     */
    public void addConnection(int sourceID, int destinationID) {
        Segment source = findSegment(sourceID);
        Segment destination = findSegment(destinationID);
        // Unknown ids are ignored silently, and only segment-to-segment links can be made this
        // way.
        if (source != null && destination != null) {
            source.addNext(destination);
        }
    }

    public void addSegment(Segment segment) {
        this.segments.add(segment);
    }

    public void addSegments(Vector<Segment> segments) {
        this.segments.addAll(segments);
    }

    public void addCrossroad(Crossroad crossroad) {
        crossroads.add(crossroad);
    }

    public Segment findSegment(int id) {
        boolean found = false;
        int index = 0;
        // Linear scan in insertion order; returns the first match, or null when no segment has the
        // id, which lets Path fall back to crossroads.
        while (!found && index < segments.size()) {
            if (segments.get(index).getId() == id) {
                found = true;
            } else {
                index++;
            }
        }
        return found ? segments.get(index) : null;
    }

    public Crossroad findCrossroad(int id) {
        boolean found = false;
        int index = 0;
        while (!found && index < crossroads.size()) {
            if (crossroads.get(index).getId() == id) {
                found = true;
            } else {
                index++;
            }
        }
        return found ? crossroads.get(index) : null;
    }

    public Vector<Segment> getSegments() {
        return segments;
    }

    public Vector<Crossroad> getCrossroads() {
        return crossroads;
    }

    public void run(double time) {
        // All segments run before any crossroad, so a vehicle that a segment hands to a crossroad
        // this tick is already inside when that crossroad runs.
        segments.forEach(segment -> segment.run(time));
        crossroads.forEach(crossroad -> crossroad.run(time));
    }

    public int size() {
        // Counts both kinds of element; vehicles are not included.
        return segments.size() + crossroads.size();
    }

    /**
     * ATTRIBUTES
     */
    private Vector<Segment> segments = new Vector<>();
    private Vector<Crossroad> crossroads = new Vector<>();

    /**
     * Ajoute aux éléments du réseau leurs informations de début de simulation
     */
    public void start() {
        // Resets every element so that no vehicle remains from an earlier run.
        this.segments.forEach(segment -> segment.start());
        this.crossroads.forEach(crossroad -> crossroad.start());
    }

    /**
     * Exporte le réseau
     *
     * @return Réseau au format JSON
     */
    public JSONObject toJson() {
        JSONArray segments = new JSONArray();
        JSONArray crossroads = new JSONArray();
        JSONObject network = new JSONObject();

        this.segments.forEach(segment -> segments.put(segment.toJson()));
        this.crossroads.forEach(crossroad -> crossroads.put(crossroad.toJson()));

        network.put("segments", segments);
        network.put("crossroads", crossroads);

        return network;
    }
}
