/*
 * Base node of the road graph: each element keeps its successors and predecessors, an id drawn
 * from the shared counter, and a JSON export of those links. Subclasses supply the vehicle
 * handling and the per-tick behaviour.
 */
package ulco.traffic;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Element {
    /**
     * PUBLIC METHODS
     */
    public void addNext(Element element) {
        // Links both directions in one call, so previousList stays the mirror of every nextList;
        // Segment reads previousList to find the competing feeders of an element.
        nextList.add(element);
        element.addPrevious(this);
    }

    public abstract void addVehicle(double time, Vehicle vehicle);

    public int getId() {
        return id;
    }

    public Vector<Element> getNext() {
        return nextList;
    }

    public abstract double getNextVehicleDistance();

    public abstract boolean isFree();

    public abstract void run(double time);

    /**
     * ATTRIBUTES
     */
    protected Vector<Element> nextList = new Vector<>();
    protected Vector<Element> previousList = new Vector<>();

    private final int id;

    {
        // Runs before any subclass constructor body, so the id is already set while Crossroad
        // wires its connections.
        this.id = ID.new_id();
    }

    private void addPrevious(Element element) {
        previousList.add(element);
    }

    /**
     * Exporte l'instance
     *
     * @return Instance au format JSON
     */
    public JSONObject toJson() {
        JSONObject element = new JSONObject();
        JSONArray next = new JSONArray();
        JSONArray previous = new JSONArray();

        this.nextList.forEach(el -> next.put(el.getId()));
        this.previousList.forEach(el -> previous.put(el.getId()));

        element.put("id", this.id);
        element.put("type", this.getClass().getSimpleName());
        element.put("next", next);
        element.put("previous", previous);

        return element;
    }

}
