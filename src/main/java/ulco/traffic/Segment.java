/*
 * Road section with a length, speed and priority flag. Entering vehicles move until their position
 * reaches the length, then wait in end_vehicles until go lets them into the next element or, on a
 * segment with no successor, until they leave the simulation. Other segments query isFree and
 * getNextVehicleDistance to decide whether to send vehicles here.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Segment extends Element {
    /**
     * CONSTRUCTOR
     */
    public Segment(double length, double speed, boolean priority) {
        this.length = length;
        this.speed = speed;
        this.priority = priority;
        this.stop_duration = 0.0;
        this.moving_vehicles = new Vector<>();
        this.end_vehicles = new Vector<>();
    }

    /**
     * PUBLIC METHODS
     */
    public void addStop(double duration) {
        // Replaces any earlier stop time rather than adding to it; each waiting vehicle must stay
        // this long after its stop time.
        stop_duration = duration;
    }

    @Override
    public void addVehicle(double time, Vehicle vehicle) {
        moving_vehicles.add(vehicle);
        // Resets the vehicle's position to 0 and its clock to this time, so later positions are
        // measured from this segment's start.
        vehicle.start(time, speed);
    }

    @Override
    public double getNextVehicleDistance() {
        if (!end_vehicles.isEmpty()) {
            return 0.0;
        }

        // Sentinel for no vehicle, large enough that an empty segment never blocks a non-priority
        // feeder.
        double min = 1000000.0;

        for (int index = 0; index < moving_vehicles.size(); index++) {
            Vehicle vehicle = moving_vehicles.get(index);
            double distance = length - vehicle.getPosition();

            if (distance < min) {
                min = distance;
            }
        }

        return min;
    }

    public double getSpeed() {
        return speed;
    }

    public int getVehicleID(int index) {
        // Moving vehicles come first, then waiting ones: with 2 moving and 1 waiting, index 2
        // returns the first waiting vehicle's id and index 3 throws.
        if (moving_vehicles.size() > index) {
            return moving_vehicles.get(index).getId();
        } else if (moving_vehicles.size() + end_vehicles.size() > index) {
            return end_vehicles.get(index - moving_vehicles.size()).getId();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int getVehicleNumber() {
        return moving_vehicles.size() + end_vehicles.size();
    }

    public int getToEndVehicleNumber() {
        return end_vehicles.size();
    }

    @Override
    public boolean isFree() {
        boolean free = true;

        // This room test counts the newcomer: each vehicle takes 8 units, so a 100-unit segment
        // holding 12 vehicles needs 13 × 8 = 104 and is not free.
        if (length < (moving_vehicles.size() + end_vehicles.size() + 1) * vehicle_length) {
            free = false;
        } else {
            boolean found = false;
            int index = 0;
            while (!found && index != moving_vehicles.size()) {
                // Entry is also refused while any moving vehicle is still within the first 30
                // units.
                if (moving_vehicles.get(index).getPosition() < distance_between_vehicles) {
                    found = true;
                } else {
                    index++;
                }
            }
            if (found) {
                free = false;
            }
        }

        return free;
    }

    @Override
    public void run(double time) {
        if (!nextList.isEmpty()) {
            for (int index = 0; index < end_vehicles.size(); ) {
                Vehicle vehicle = end_vehicles.get(index);
                if (go(time, vehicle)) {
                    getNext(vehicle).addVehicle(time, vehicle);
                    vehicle.nextSegment();
                    end_vehicles.remove(index);
                    // A removal shifts the list, so the scan restarts and every remaining vehicle
                    // is checked again against the new state.
                    index = 0;
                } else {
                    index++;
                }
            }
        } else {
            for (int index = 0; index < end_vehicles.size(); ) {
                Vehicle vehicle = end_vehicles.get(index);
                // Only vehicles whose path ends here leave; one whose path goes on stays in
                // end_vehicles.
                if ((vehicle.getStopTime() + stop_duration) <= time && vehicle.isLastElement()) {
                    vehicle.off();
                    end_vehicles.remove(index);
                    index = 0;
                } else {
                    index++;
                }
            }
        }

        // Positions are updated first, then vehicles at or past the length are stopped, which
        // records their stop time, and copied to end_vehicles. Removal is a separate pass because
        // the list cannot be changed inside forEach.
        moving_vehicles.forEach(vehicle -> vehicle.run(time));
        moving_vehicles.forEach(vehicle -> {
            if (vehicle.getPosition() >= length) {
                vehicle.stop(time);
                end_vehicles.add(vehicle);
            }
        });
        moving_vehicles.removeIf(vehicle -> vehicle.getPosition() >= length);
    }

    /*
     * Réinitilise l'instance
     */
    public void start() {
        moving_vehicles.clear();
        end_vehicles.clear();
    }
    /**
     * PRIVATE METHODS
     */

    private boolean go(double time, Vehicle vehicle) {

        // A vehicle may leave only when its stop time is served, its next element exists and has
        // room, and, on a non-priority segment, every other feeder of that element has its nearest
        // vehicle more than 100 units from its end. For example, a feeder with a vehicle 80 units
        // from its end makes this vehicle wait.
        if ((vehicle.getStopTime() + stop_duration) <= time) {
            Element next = getNext(vehicle);

            if (next != null && next.isFree()) {
                if (!priority) {
                    boolean ok = true;
                    Vector<Element> list = next.previousList;

                    for (int index = 0; ok && index < list.size(); index++) {
                        Element element = list.get(index);
                        if (element.getId() != getId()) {
                            ok = element.getNextVehicleDistance() > security_distance;
                        }
                    }

                    return ok;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private Element getNext(Vehicle vehicle) {
        // The path's next step wins; the first successor is only a fallback for a vehicle whose
        // path has no next step.
        Element next = vehicle.getNextElement();

        if (next == null && !nextList.isEmpty()) {
            next = nextList.get(0);
        }

        return next;
    }

    /**
     * ATTRIBUTES
     */
    private final double length;
    private double speed;
    private final boolean priority;
    private double stop_duration;

    private Vector<Vehicle> moving_vehicles;
    private Vector<Vehicle> end_vehicles;
    /**
     * Spacing thresholds in the same unit as length: the entry gap, the gap other feeders must
     * keep from their end, and the room each vehicle takes.
     */
    private double distance_between_vehicles = 30.0;
    private double security_distance = 100.0;
    private double vehicle_length = 8.0;

    /**
     * GETTER / SETTER
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public JSONObject toJson() {
        JSONObject segment = super.toJson();
        JSONArray moving_vehicles = new JSONArray();
        JSONArray end_vehicles = new JSONArray();

        this.moving_vehicles.forEach(vehicle -> moving_vehicles.put(vehicle.getId()));
        this.end_vehicles.forEach(vehicle -> end_vehicles.put(vehicle.getId()));

        segment.put("moving_vehicles", moving_vehicles);
        segment.put("end_vehicles", end_vehicles);
        segment.put("length", length);
        segment.put("speed", speed);
        segment.put("priority", priority);
        segment.put("stop_duration", stop_duration);

        return segment;
    }

}
