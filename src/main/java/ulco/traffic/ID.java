/*
 * Lazily created singleton counter shared by elements and vehicles; the pre-increment makes the
 * first id 1, and ids are unique across both kinds.
 */
package ulco.traffic;

public class ID {
    /**
     * PUBLIC METHODS
     */
    public static int new_id() {
        if (instance == null) {
            instance = new ID();
        }
        return ++instance.id;
    }

    /**
     * PRIVATE METHODS
     */
    private ID() {
    }

    /**
     * ATTRIBUTES
     */

    private static ID instance = null;
    private int id = 0;
}
