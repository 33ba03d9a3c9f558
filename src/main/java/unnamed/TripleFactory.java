/*
 * createTriple ignores its formatter, locale and collection arguments, so every call returns
 * whatever r.a() gives.
 */
package unnamed;

import io.renbeza.client.meta.logging2.e;
import io.renbeza.client.meta.logging2.r;

import java.util.Collection;
import java.util.Locale;

import kotlin.Triple;

public abstract class TripleFactory {

    public static Triple createTriple(
        e defaultFormatter,
        Locale locale,
        Collection arrayStyle
    ) {
        return r.a();
    }

}
