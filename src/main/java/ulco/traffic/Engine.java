/*
 * Drives the simulation clock: vehicles are scheduled under an exact start time, and each run call
 * first releases those due at that time into the first element of their path, then advances the
 * whole network one tick.
 */
package ulco.traffic;

import java.util.HashMap;
import java.util.Vector;

public class Engine {
    public Engine(Network network) {
        this.network = network;
    }

    /**
     * PUBLIC METHODS
     */
    public void addVehicle(double time, Vehicle vehicle) {
        // Keys are exact doubles, so a vehicle is only released if run is later called with the
        // identical time value.
        if (!vehicles.containsKey(time)) {
            vehicles.put(time, new Vector<>());
        }
        vehicles.get(time).add(vehicle);
    }

    public Vehicle findVehicle(int id) {
        return activeVehicles.get(id);
    }

    public void run(double time) {
        Vector<Vehicle> vehicles = this.vehicles.get(time);

        if (vehicles != null) {
            vehicles.forEach(vehicle -> {
                vehicle.on();
                vehicle.getCurrentElement().addVehicle(time, vehicle);
                activeVehicles.put(vehicle.getId(), vehicle);
            });
        }

        network.run(time);
    }

    /**
     * ATTRIBUTES
     */
    private final Network network;
    private HashMap<Double, Vector<Vehicle>> vehicles = new HashMap<>();
    private HashMap<Integer, Vehicle> activeVehicles = new HashMap<>();

    /**
     * Ajoute à la simulation les information de début de simulation
     */
    public void start() {
        // Scheduled vehicles are cleared too, so addVehicle must be called after start, not
        // before.
        this.vehicles.clear();
        this.activeVehicles.clear();
        this.network.start();
    }

    public HashMap<Double, Vector<Vehicle>> getVehicles() {
        return vehicles;
    }

    public HashMap<Integer, Vehicle> getActiveVehicles() {
        return activeVehicles;
    }
}
