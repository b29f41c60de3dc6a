/*
 * Couples a network element with a flag marking it settled in path searches.
 */
package ulco.traffic.rest;

import ulco.traffic.Element;

class Pair {
    public Element element;
    public Boolean inPath;

    public Pair(Element element, Boolean inPath) {
        this.element = element;
        this.inPath = inPath;
    }
}
