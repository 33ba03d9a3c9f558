/*
 * Returns a node's predecessors or successors in a Guava ValueGraph; a node absent from the graph
 * raises IllegalArgumentException.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public abstract class ValueGraphs {
    public static Iterable predecessorsOf(ValueGraph valueGraph, Object node) {
        return valueGraph.predecessors(node);
    }

    public static Iterable successorsOf(ValueGraph valueGraph, Object node) {
        return valueGraph.successors(node);
    }
}
