package ulco.traffic.rest;

import java.util.HashMap;
import java.util.Vector;

import ulco.traffic.Element;
import ulco.traffic.Network;

/**
 * Finds the path with the fewest elements between two ids, using Dijkstra's method where every hop
 * costs 1. Segment lengths are not weighed.
 */
public class PathSearcher {
    private Network network;

    public PathSearcher(Network network) {
        this.network = network;
    }

    // Returns null if no segment or crossroad has this identifier
    Element findElementById(int id) {
        // Segment ids are tried first, so if a crossroad shared an id with a segment, the segment
        // would be returned.
        Element element = network.findSegment(id);
        if (element == null) element = network.findCrossroad(id);
        return element;
    }

    /**
     * Returns an empty path if origin names no element or destination cannot be reached.
     */
    Vector<Integer> search(int origin, int destination) {
        if (findElementById(origin) == null) return new Vector<Integer>();
        HashMap<Integer, Pair> inPathPairs = new HashMap<>();
        HashMap<Integer, Double> costs = new HashMap<>();
        HashMap<Integer, Element> parents = new HashMap<>();
        int nodeNumber = network.size();

        costs.put(origin, 0.);
        inPathPairs.put(origin, new Pair(findElementById(origin), false));

        // Each pass settles at most one element, so network.size() passes cover every reachable
        // element.
        for (int count = 0; count < nodeNumber; count++) {

            // Only costs up to 1e6 can be selected.
            double minCost = 1e6;
            Pair minPair = null;

            // Processing best candidate to construct ongoing path
            for (HashMap.Entry<Integer, Double> entry : costs.entrySet()) {
                Integer key = entry.getKey();
                Double value = entry.getValue();
                Pair pair = inPathPairs.get(key);
                // Settled elements are skipped. On equal cost, the later entry in map order wins.
                if ((pair != null && pair.inPath) || value > minCost)
                    continue;
                minCost = value;
                minPair = pair;
            }

            if (minPair != null) {
                minPair.inPath = true;
                for (Element adjacent : minPair.element.getNext()) {
                    // Only a strictly lower cost replaces an entry. That resets its Pair to
                    // unsettled and records the new parent.
                    if (costs.get(adjacent.getId()) != null
                            && minCost + 1 >= costs.get(adjacent.getId()))
                        continue;
                    costs.put(adjacent.getId(), minCost + 1);
                    inPathPairs.put(adjacent.getId(), new Pair(adjacent, false));
                    parents.put(adjacent.getId(), minPair.element);
                }
            }
        }
        // Constructing resulting path in a vector
        Vector<Integer> path = new Vector<Integer>();
        // Parents are walked back from the destination. For example, parents 9→5 and 5→2 with
        // origin 2 give [2, 5, 9]. If the destination equals an origin that has no parent, the
        // result is just [origin, destination].
        if (!costs.containsKey(destination)) return path;
        Element element = parents.get(destination);
        path.add(destination);
        while (element != null && element.getId() != origin) {
            path.add(0, element.getId());
            element = parents.get(element.getId());
        }
        path.add(0, origin);

        return path;
    }
}
