package unnamed;

import com.google.common.graph.ValueGraph;

public abstract class ValueGraphs {
    /**
     * Returns whatever Iterable the graph provides for the node.
     */
    public static Iterable predecessorsOf(ValueGraph valueGraph, Object obj) {
        return valueGraph.predecessors_2(obj);
    }

    public static Iterable successorsOf(ValueGraph valueGraph, Object obj) {
        return valueGraph.successors_2(obj);
    }
}
