/*
 * Builds one fixed road network when constructed: it creates directed segments in reverse pairs,
 * groups the segments meeting at c2, c4 and c5 into two traffic lights and a roundabout, and
 * registers all of them with a Network. The junctions c1 and c3 are wired by explicit
 * segment-to-segment connections instead. Callers share that single network through getNetwork,
 * and the handlers in Main and the engine read and change it.
 */
package ulco.traffic.rest;

import java.util.Arrays;
import java.util.Vector;

import ulco.traffic.Network;
import ulco.traffic.Roundabout;
import ulco.traffic.Segment;
import ulco.traffic.TrafficLight;

/**
 * Inside this package the simple name System resolves to this class rather than java.lang.System,
 * so Main's new System() builds this network.
 */
public class System {
    /**
     * Created once in the constructor and never replaced.
     */
    private Network network;

    public System() {
        // Each segment has a reverse twin, such as e1_c1 and c1_e1, built with the same first two
        // arguments; only e2_c1, e4_c3 and c5_c3 pass false as the third.
        Segment e1_c1 = new Segment(200, 10, true);
        Segment c1_e1 = new Segment(200, 10, true);
        Segment c1_c2 = new Segment(500, 10, true);
        Segment c2_c1 = new Segment(500, 10, true);
        Segment e2_c1 = new Segment(300, 10, false);
        Segment c1_e2 = new Segment(300, 10, true);
        Segment e3_c2 = new Segment(250, 10, true);
        Segment c2_e3 = new Segment(250, 10, true);
        Segment c2_c4 = new Segment(600, 10, true);
        Segment c4_c2 = new Segment(600, 10, true);
        Segment c2_c3 = new Segment(450, 10, true);
        Segment c3_c2 = new Segment(450, 10, true);
        Segment e4_c3 = new Segment(250, 10, false);
        Segment c3_e4 = new Segment(250, 10, true);
        Segment e5_c3 = new Segment(350, 10, true);
        Segment c3_e5 = new Segment(350, 10, true);
        Segment c3_c5 = new Segment(380, 10, true);
        Segment c5_c3 = new Segment(380, 10, false);
        Segment e9_c4 = new Segment(220, 10, true);
        Segment c4_e9 = new Segment(220, 10, true);
        Segment e8_c4 = new Segment(320, 10, true);
        Segment c4_e8 = new Segment(320, 10, true);
        Segment c4_c5 = new Segment(180, 10, true);
        Segment c5_c4 = new Segment(180, 10, true);
        Segment e7_c5 = new Segment(150, 10, true);
        Segment c5_e7 = new Segment(150, 10, true);
        Segment e6_c5 = new Segment(200, 10, true);
        Segment c5_e6 = new Segment(200, 10, true);

        // The in and out arrays list reverse segments at matching positions, for example e3_c2 at
        // index 0 with c2_e3.
        Segment[] c2_in_segments = { e3_c2, c3_c2, c4_c2, c1_c2 };
        Segment[] c2_out_segments = { c2_e3, c2_c3, c2_c4, c2_c1 };
        TrafficLight c2 = new TrafficLight(new Vector<Segment>(Arrays.asList(c2_in_segments)),
                new Vector<Segment>(Arrays.asList(c2_out_segments)));

        Segment[] c4_in_segments = { c2_c4, c5_c4, e8_c4, e9_c4 };
        Segment[] c4_out_segments = { c4_c2, c4_c5, c4_e8, c4_e9 };
        TrafficLight c4 = new TrafficLight(new Vector<Segment>(Arrays.asList(c4_in_segments)),
                new Vector<Segment>(Arrays.asList(c4_out_segments)));

        Segment[] c5_in_segments = { c3_c5, e6_c5, e7_c5, c4_c5 };
        Segment[] c5_out_segments = { c5_c3, c5_e6, c5_e7, c5_c4 };
        Roundabout c5 = new Roundabout(new Vector<Segment>(Arrays.asList(c5_in_segments)),
                new Vector<Segment>(Arrays.asList(c5_out_segments)));

        // Only c2, c4 and c5 become crossroads; c1 and c3 exist only as connections below.
        this.network = new Network();

        final Segment[] segments = {e1_c1, c1_e1, c1_c2, c2_c1, e2_c1, c1_e2, e3_c2, c2_e3, c2_c4, c4_c2, c2_c3, c3_c2, e4_c3, c3_e4, e5_c3, c3_e5, c3_c5, c5_c3, e9_c4, c4_e9, e8_c4, c4_e8, c4_c5, c5_c4, e7_c5, c5_e7, e6_c5, c5_e6};
        this.network.addSegments(new Vector<Segment>(Arrays.asList(segments)));

        this.network.addCrossroad(c2);
        this.network.addCrossroad(c4);
        this.network.addCrossroad(c5);

        // e2_c1 is the only segment given a stop.
        e2_c1.addStop(10.);

        // No incoming segment at c1 or c3 is connected to its own reverse, so e2_c1 leads to c1_e1
        // and c1_c2 but not to c1_e2.
        this.network.addConnection(e2_c1.getId(), c1_e1.getId());
        this.network.addConnection(e2_c1.getId(), c1_c2.getId());

        this.network.addConnection(e1_c1.getId(), c1_c2.getId());
        this.network.addConnection(e1_c1.getId(), c1_e2.getId());

        this.network.addConnection(c2_c1.getId(), c1_e1.getId());
        this.network.addConnection(e4_c3.getId(), c3_c2.getId());
        this.network.addConnection(e4_c3.getId(), c3_e5.getId());
        this.network.addConnection(e4_c3.getId(), c3_c5.getId());
        this.network.addConnection(e5_c3.getId(), c3_e4.getId());
        this.network.addConnection(e5_c3.getId(), c3_c2.getId());
        this.network.addConnection(c2_c3.getId(), c3_e5.getId());
        this.network.addConnection(c2_c3.getId(), c3_c5.getId());
        this.network.addConnection(c2_c3.getId(), c3_e4.getId());
        this.network.addConnection(c5_c3.getId(), c3_e4.getId());
        this.network.addConnection(c5_c3.getId(), c3_e5.getId());
        this.network.addConnection(c5_c3.getId(), c3_c2.getId());
    }

    /**
     * Returns the live instance, so changes made through it persist across requests.
     */
    Network getNetwork() {
        return this.network;
    }
}
