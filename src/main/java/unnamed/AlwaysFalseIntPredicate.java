/*
 * Stateless int predicate: test hands each value to IntPredicates.testFalse, and and, or and
 * negate build combined predicates through IntPredicates around this instance.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

public final class AlwaysFalseIntPredicate implements FailableIntPredicate<Throwable> {
    
    @Override
    public FailableIntPredicate<Throwable> and(FailableIntPredicate<Throwable> predicate) {
        return IntPredicates.and(this, predicate);
    }
    
    @Override
    public FailableIntPredicate<Throwable> negate() {
        return IntPredicates.negate(this);
    }
    
    @Override
    public FailableIntPredicate<Throwable> or(FailableIntPredicate<Throwable> predicate) {
        return IntPredicates.or(this, predicate);
    }
    
    @Override
    final public boolean test(int value) {
        return IntPredicates.testFalse(value);
    }
    
}
