/*
 * Vehicle moving along a Path: path_index marks the current element, segments set its speed and
 * entry time and record when it stops. The active flag is set by Engine and cleared at its last
 * segment, and it gates position updates and the JSON step.
 */
package ulco.traffic;

import org.json.JSONObject;

public class Vehicle {
    /**
     * CONSTRUCTOR
     */
    public Vehicle() {
        this.speed = 0.0;
        this.start_time = 0.0;
        this.active = false;
    }

    public Vehicle(Path path) {
        this();
        this.path = path;
    }


    /**
     * PUBLIC METHODS
     */
    public void addPath(Path path) {
        this.path = path;
    }

    public Element getCurrentElement() {
        return path != null ? path.get(path_index) : null;
    }

    public int getId() {
        return this.id;
    }

    public Element getNextElement() {
        // Returns null at the last step, which lets Segment fall back to its first successor.
        return path != null && path_index < (path.size()-1) ? path.get(path_index + 1) : null;
    }

    public Path getPath() {
        return path;
    }

    public double getPosition() {
        return this.position;
    }

    public Element getPreviousElement() {
        return path != null ? path.get(path_index - 1) : null;
    }

    public double getSpeed() {
        return speed;
    }

    public double getStopTime() {
        return stop_time;
    }

    public void off() { this.active = false; }

    /**
     * ATTRIBUTES
     */
    private final int id = ID.new_id();
    private double speed;
    private double position = 0.0;
    private double start_time;
    private Path path;
    /**
     * Starts at 0, so a newly scheduled vehicle begins at the path's first element.
     */
    private int path_index;
    private double stop_time;
    private boolean active;

    public void on() { this.active = true; }

    public boolean isLastElement() {
        return path != null && path_index == (path.size() - 1);
    }

    public void nextSegment() {
        this.path_index++;
    }

    public void run(double time) {
        if (this.active) {
            // Position is recomputed from the segment entry, not accumulated: speed 10, entered at
            // 20 and run at 25 gives 50.
            this.position = this.speed * (time - start_time);
        }
    }

    /**
     * Initialise la position du véhicule et ajuste sa vitesse pour le début de la simulation
     *
     * @param time  Temps de la simulation
     * @param speed Vitesse du véhicule
     */
    public void start(double time, double speed) {
        this.start_time = time;
        // Called on each segment entry, so position is relative to the current segment's start.
        this.position = 0.0;
        this.speed = speed;
    }

    public void stop(double time) {
        this.stop_time = time;
    }

    public JSONObject toJson() {
        JSONObject vehicle = new JSONObject();

        vehicle.put("id", id);
        vehicle.put("speed", speed);
        vehicle.put("position", position);
        // Inactive vehicles export an empty step object.
        if (active) {
            vehicle.put("step", path.get(path_index).toJson());
        } else {
            vehicle.put("step", new JSONObject());
        }

        return vehicle;
    }

}
