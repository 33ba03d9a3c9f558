/*
 * Default behaviors for hooks on a p receiver. Four hooks do nothing and one forwards to
 * receiver.b. The rest raise a formatter error, filter or scan a list for nulls, or return an
 * empty map, and none keeps state between calls.
 */
package unnamed;

import io.renbeza.client.meta.format.p;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.KotlinNothingValueException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class MetaHandlers {
    public static void onBegin(p receiver, p.a scope) {
    }

    public static void onEnd(p receiver, p.a scope, List list) {
    }

    public static void onIndex(p receiver, p.a scope, List list, int i) {
    }

    public static void onItems(p receiver, p.a scope, List list, int i) {
    }

    public static Object delegateCall(p receiver, p.a scope, String name, List args) {
        return receiver.b(scope, name, args);
    }

    public static String unsupportedVar(p receiver, p.a scope, Object value) {
        // The throw below means the method never returns normally, so no String is ever produced,
        // even if raiseFormatter returns.
        FormatterCalls.raiseFormatter(scope, "var not supported: " + value, null, 2, null);
        throw new KotlinNothingValueException();
    }

    public static List filterNonNull(p receiver, p.a scope, List list, List otherList, int i) {
        // Example: [a, null, b] yields [a, b].
        return CollectionsKt.filterNotNull(list);
    }

    // 1 if the list holds any non-null element, else 0
    public static int firstNonNullFlag(p receiver, p.a scope, List list) {
        // Stops at the first non-null element. Example: [null, x] returns 1 on the second step,
        // while [] or [null, null] returns 0.
        Iterator iterator = list.iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (element == null);
        if (element == null) {
            return 0;
        }
        return 1;
    }

    public static Map defaultMap(p receiver) {
        return MapsKt.emptyMap();
    }
}
