package unnamed;

import com.google.common.graph.Network;

/**
 * Forwards to Guava Network.predecessors and successors for one node, returning the library's
 * results as plain Iterables.
 */
public abstract class NetworkNodes {
    public static Iterable predecessorsOf(Network receiver, Object node) {
        return receiver.predecessors(node);
    }

    public static Iterable successorsOf(Network receiver, Object node) {
        return receiver.successors(node);
    }
}
