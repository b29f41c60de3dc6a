/*
 * Phases of one light as TrafficLight cycles them; vehicles pass only in GREEN or ORANGE.
 */
package ulco.traffic;

public enum TrafficLightState {
    GREEN,
    ORANGE,
    RED,
    POST_RED
}
