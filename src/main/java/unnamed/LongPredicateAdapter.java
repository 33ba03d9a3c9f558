/*
 * Long predicate whose test always returns true, because LongPredicates.alwaysTrue ignores its
 * value. and and or reject a null argument before wrapping this instance, while negate wraps it
 * directly.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

public final class LongPredicateAdapter implements FailableLongPredicate<Throwable> {
    
    @Override
    public FailableLongPredicate<Throwable> and(FailableLongPredicate<Throwable> predicate) {
        return LongPredicates.and(this, predicate);
    }
    
    @Override
    public FailableLongPredicate<Throwable> negate() {
        return LongPredicates.negate(this);
    }
    
    @Override
    public FailableLongPredicate<Throwable> or(FailableLongPredicate<Throwable> predicate) {
        return LongPredicates.or(this, predicate);
    }
    
    @Override
    final public boolean test(long value) {
        return LongPredicates.alwaysTrue(value);
    }
    
}
