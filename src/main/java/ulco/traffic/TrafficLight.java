/*
 * Crossroad with one light per incoming segment that serves its in-segments in turn. The active
 * light goes from green to orange, then post-red, then red while the next index turns green.
 * Vehicles pass only from the active in-segment while its light is green or orange, one at a time,
 * separated by nextPassageDuration.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONObject;

public class TrafficLight extends Crossroad {
    /**
     * CONSTRUCTOR
     */
    public TrafficLight(Vector<Segment> in_segments, Vector<Segment> out_segments) {
        super(in_segments, out_segments);

        // One state per approach, with index 0 active; run wraps activeIndex after 4, so
        // in_segments needs at least four entries for in_segments.get(activeIndex).
        this.states.add(TrafficLightState.GREEN);
        this.states.add(TrafficLightState.RED);
        this.states.add(TrafficLightState.RED);
        this.states.add(TrafficLightState.RED);

        this.nextChange = 0.0;
        this.nextPassage = 0.0;
        this.activeIndex = 0;
    }

    /**
     * PUBLIC METHODS
     */
    @Override
    public boolean isFree() {
        // Segments never wait for room here; only the lights gate the flow.
        return true;
    }

    @Override
    public void run(double time) {

        // At most one state step happens per call. nextChange grows by each duration rather than
        // being set from the current time, so the cycle keeps its own schedule. Because nextChange
        // starts at 0, run(0) turns light 0 orange at once, run(5) makes it post-red, and run(10)
        // makes it red with light 1 green until 55.
        if (time >= nextChange) {
            if (states.get(activeIndex) == TrafficLightState.GREEN) {
                states.set(activeIndex, TrafficLightState.ORANGE);
                nextChange += orangeDuration;
            } else if (states.get(activeIndex) == TrafficLightState.ORANGE) {
                states.set(activeIndex, TrafficLightState.POST_RED);
                nextChange += postRedDuration;
            } else if (states.get(activeIndex) == TrafficLightState.POST_RED) {
                states.set(activeIndex, TrafficLightState.RED);
                activeIndex++;
                if (activeIndex == 4) {
                    activeIndex = 0;
                }
                states.set(activeIndex, TrafficLightState.GREEN);

                nextChange += this.greenDuration;
            }
        }

        // At most one vehicle passes per call, and then none passes until nextPassageDuration has
        // gone by.
        if (nextPassage <= time) {
            if (states.get(activeIndex) == TrafficLightState.GREEN
                    || states.get(activeIndex) == TrafficLightState.ORANGE) {
                boolean found = false;
                int index = 0;

                while (!found && index < vehicles.size()) {
                    Vehicle vehicle = vehicles.get(index);
                    // getPreviousElement is the in-segment the vehicle came from, because Segment
                    // advanced its path index when it handed the vehicle here.
                    if (vehicle.getPreviousElement().getId() == in_segments.get(activeIndex).getId()) {
                        found = true;
                    } else {
                        index++;
                    }
                }

                if (found) {
                    Vehicle vehicle = vehicles.get(index);
                    vehicle.getNextElement().addVehicle(time, vehicle);
                    vehicle.nextSegment();
                    vehicles.removeIf(v -> v.getId() == vehicle.getId());
                    nextPassage = time + nextPassageDuration;
                }
            }
        }
    }

    /**
     * ATTRIBUTES
     */
    private Vector<TrafficLightState> states = new Vector<>();
    private double nextChange;
    private double nextPassage;
    private int activeIndex;

    private double greenDuration = 45.0;
    private double orangeDuration = 5.0;
    private double postRedDuration = 5.0;
    private double nextPassageDuration = 10.0;

    /**
     * GETTER / SETTER
     */
    public double getGreenDuration() {
        return greenDuration;
    }

    public void setGreenDuration(double greenDuration) {
        this.greenDuration = greenDuration;
    }

    public double getOrangeDuration() {
        return orangeDuration;
    }

    public void setOrangeDuration(double orangeDuration) {
        this.orangeDuration = orangeDuration;
    }

    public double getPostRedDuration() {
        return postRedDuration;
    }

    public void setPostRedDuration(double postRedDuration) {
        this.postRedDuration = postRedDuration;
    }

    public double getNextPassageDuration() {
        return nextPassageDuration;
    }

    public void setNextPassageDuration(double nextPassageDuration) {
        this.nextPassageDuration = nextPassageDuration;
    }

    @Override
    public void start() {
        super.start();
        // Rebuilds the same initial states as the constructor, so a rerun starts with light 0 and
        // a fresh schedule.
        this.states.clear();

        this.states.add(TrafficLightState.GREEN);
        this.states.add(TrafficLightState.RED);
        this.states.add(TrafficLightState.RED);
        this.states.add(TrafficLightState.RED);

        this.nextChange = 0.0;
        this.nextPassage = 0.0;
        this.activeIndex = 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject trafficLight = super.toJson();

        trafficLight.put("greenDuration", greenDuration);
        trafficLight.put("orangeDuration", orangeDuration);
        trafficLight.put("postRedDuration", postRedDuration);
        trafficLight.put("nextPassageDuration", nextPassageDuration);

        return trafficLight;
    }
}
