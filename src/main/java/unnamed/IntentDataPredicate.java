/*
 * String predicate that answers test with IntentSanitizer.Builder.k of the input, and builds its
 * and, or and negate results through CorePredicates.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentDataPredicate implements Predicate<String> {
    
    @Override
    final public boolean test(String x) {
        return IntentSanitizer.Builder.k(x);
    }
    
    @Override
    public Predicate<String> and(Predicate<? super String> other) {
        return CorePredicates.and(this, other);
    }
    
    @Override
    public Predicate<String> negate() {
        return CorePredicates.negate(this);
    }
    
    @Override
    public Predicate<String> or(Predicate<? super String> other) {
        return CorePredicates.or(this, other);
    }
    
}
