/*
 * Static pass-throughs that return the predecessors or successors of a node in a Guava graph as
 * plain Iterables.
 */
package unnamed;

import com.google.common.graph.Graph;

public abstract class GraphNeighbors {

    public static Iterable predecessors(Graph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successors(Graph graph, Object node) {
        return graph.successors(node);
    }

}
