/*
 * Ordered list of the elements a vehicle follows, built from element ids resolved through the
 * network.
 */
package ulco.traffic;

import java.util.Vector;

public class Path {
    public Path(Network network, int... steps) {
        this.network = network;
        addSteps(steps);
    }

    /**
     * PUBLIC METHODS
     */
    public void addStep(int id) {
        // Segments are looked up first, then crossroads; an id matching neither is dropped, so
        // size can be smaller than the number of ids given, and later steps shift down.
        Segment segment = network.findSegment(id);
        if (segment != null) {
            steps.add(segment);
        } else {
            Crossroad crossroad = network.findCrossroad(id);
            if (crossroad != null) {
                steps.add(crossroad);
            }
        }

    }

    public void addSteps(int... steps) {
        for (int step : steps) {
            addStep(step);
        }
    }

    public Element get(int index) {
        return steps.get(index);
    }

    public int size() {
        return steps.size();
    }

    /**
     * ATTRIBUTES
     */
    private final Network network;
    private final Vector<Element> steps = new Vector<>();

}
