/*
 * Checks the movement rules of traffic lights, roundabouts, stops and non-priority segments, each
 * test on a network of its own. The helpers add segments to the network, build each vehicle's path
 * from the ids of elements already in it, and schedule the vehicle at time 0. run then steps the
 * Engine one time unit at a time, so the assertions between two run calls see the state after the
 * last time run.
 */
package ulco.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules that POST /run rests on, each on a small network of its own run by an Engine.
 */
public class RulesTest {
    /**
     * JUnit builds a new instance for each test, so no network, engine or vehicle carries over
     * from one test to the next.
     */
    private final Network network = new Network();
    private final Engine engine = new Engine(network);

    /**
     * Adds the segment to the network before returning it, so its id can be used in a path;
     * priority false makes it a segment that yields, as the last test shows.
     */
    private Segment segment(double length, boolean priority) {
        Segment segment = new Segment(length, 10, priority);
        network.addSegment(segment);
        return segment;
    }

    /**
     * Steps go in as ids in the order given, and every vehicle starts at time 0.
     */
    private Vehicle vehicle(Element... steps) {
        Path path = new Path(network);
        for (Element step : steps) {
            path.addStep(step.getId());
        }
        Vehicle vehicle = new Vehicle(path);
        engine.addVehicle(0, vehicle);
        return vehicle;
    }

    /**
     * Both bounds are included, and each call goes on from the engine's last time, so run(10, 10)
     * runs time 10 alone.
     */
    private void run(int from, int to) {
        for (int time = from; time <= to; time++) {
            engine.run(time);
        }
    }

    @Test
    public void trafficLightPassesAVehicleOnlyInItsInSegmentPhase() {
        // Four in segments so the vehicle can start on the second one, index 1, which phase 1
        // serves after phase 0.
        Vector<Segment> in = new Vector<>();
        for (int index = 0; index < 4; index++) {
            in.add(segment(10, true));
        }
        Segment out = segment(1000, true);
        TrafficLight light = new TrafficLight(in, new Vector<>(List.of(out)));
        network.addCrossroad(light);
        Vehicle vehicle = vehicle(in.get(1), light, out);

        // Phase 0 is orange, then post red, until 10, when phase 1 turns green.
        run(0, 9);
        // Until 9 the vehicle is counted at the light; at 10 the count drops to 0 as it moves onto
        // out.
        assertEquals(1, light.getVehicleNumber());
        run(10, 10);
        assertEquals(0, light.getVehicleNumber());
        assertSame(out, vehicle.getCurrentElement());
    }

    @Test
    public void roundaboutHoldsAtMostItsCapacityAndReleasesAfterItsDuration() {
        Segment first_in = segment(10, true);
        Segment second_in = segment(10, true);
        Segment out = segment(1000, true);
        Roundabout roundabout = new Roundabout(new Vector<>(List.of(first_in, second_in)), new Vector<>(List.of(out)));
        network.addCrossroad(roundabout);
        roundabout.setCapacity(1);
        roundabout.setDuration(5);
        Vehicle first = vehicle(first_in, roundabout, out);
        Vehicle second = vehicle(second_in, roundabout, out);

        // The first enters at 2 and leaves at 7; the second waits until the roundabout has room.
        run(0, 6);
        assertSame(roundabout, first.getCurrentElement());
        assertSame(second_in, second.getCurrentElement());
        run(7, 8);
        assertSame(out, first.getCurrentElement());
        assertSame(roundabout, second.getCurrentElement());
    }

    @Test
    public void stopHoldsAVehicleAtTheEndOfItsSegmentForItsDuration() {
        Segment stop = segment(10, true);
        Segment next = segment(1000, true);
        stop.addNext(next);
        stop.addStop(10);
        Vehicle vehicle = vehicle(stop, next);

        // It reaches the end at 1, so it may leave at 11.
        run(0, 10);
        assertSame(stop, vehicle.getCurrentElement());
        run(11, 11);
        assertSame(next, vehicle.getCurrentElement());
    }

    @Test
    public void nonPrioritySegmentWaitsWhileAnotherFeederHasAVehicleNearItsEnd() {
        Segment main = segment(100, true);
        Segment minor = segment(10, false);
        Segment next = segment(1000, true);
        main.addNext(next);
        minor.addNext(next);
        Vehicle mainVehicle = vehicle(main, next);
        Vehicle minorVehicle = vehicle(minor, next);

        // From 2 on, the vehicle on main is within the security distance of its end.
        run(0, 10);
        assertSame(minor, minorVehicle.getCurrentElement());
        run(11, 20);
        assertSame(next, mainVehicle.getCurrentElement());
        assertSame(next, minorVehicle.getCurrentElement());
    }
}
