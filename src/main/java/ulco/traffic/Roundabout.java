/*
 * Crossroad that admits up to capacity vehicles and releases each one when the tick time reaches
 * its entry time plus duration. vehicles and exitTimes are parallel lists in which the same index
 * holds a vehicle and its exit time, so every addition and removal must touch both.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONObject;

public class Roundabout extends Crossroad {
    /**
     * CONSTRUCTOR
     */
    public Roundabout(Vector<Segment> in_segments, Vector<Segment> out_segments) {
        super(in_segments, out_segments);
    }

    /**
     * PUBLIC METHODS
     */
    @Override
    public void addVehicle(double time, Vehicle vehicle) {
        super.addVehicle(time, vehicle);
        // With the default duration of 10, a vehicle entering at time 20 leaves on the tick at
        // time 30.
        exitTimes.add(time + this.duration);
    }

    @Override
    public boolean isFree() {
        return this.capacity > vehicles.size();
    }

    @Override
    public void run(double time) {

        for (int index = 0; index < vehicles.size(); ) {
            // The comparison is exact, so a vehicle only leaves on a tick whose time equals its
            // computed exit time.
            if (exitTimes.get(index) == time) {
                Vehicle vehicle = vehicles.get(index);
                vehicle.getNextElement().addVehicle(time, vehicle);
                vehicle.nextSegment();
                vehicles.removeIf(v -> v.getId() == vehicle.getId());
                exitTimes.remove(index);
                // Both lists have shifted after the removal, so the scan restarts from the front.
                index = 0;
            } else {
                index++;
            }
        }
    }

    /**
     * ATTRIBUTES
     */
    private Vector<Double> exitTimes = new Vector<>();
    private int capacity = 3;
    private double duration = 10.0;

    /**
     * GETTER / SETTER
     */
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public void start() {
        super.start();
        exitTimes.clear();
    }

    @Override
    public JSONObject toJson() {
        JSONObject roundabout = super.toJson();

        roundabout.put("capacity", capacity);
        roundabout.put("duration", duration);

        return roundabout;
    }
}
