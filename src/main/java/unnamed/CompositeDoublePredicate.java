/*
 * Double predicate built from two stored predicates. test passes both, with the value, to
 * FailableDoublePredicates.testOr, while and, or and negate wrap this whole object through
 * FailableDoublePredicates rather than the stored parts.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class CompositeDoublePredicate implements FailableDoublePredicate<Throwable> {
    
    /**
     * Both are set once by the constructor and read only by test within this class.
     */
    public final FailableDoublePredicate first;
    public final FailableDoublePredicate second;
    
    public CompositeDoublePredicate(FailableDoublePredicate first, FailableDoublePredicate second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public FailableDoublePredicate<Throwable> and(FailableDoublePredicate<Throwable> predicate) {
        return FailableDoublePredicates.and(this, predicate);
    }
    
    @Override
    public FailableDoublePredicate<Throwable> negate() {
        return FailableDoublePredicates.negate(this);
    }
    
    @Override
    public FailableDoublePredicate<Throwable> or(FailableDoublePredicate<Throwable> predicate) {
        return FailableDoublePredicates.or(this, predicate);
    }
    
    @Override
    final public boolean test(double value) throws Throwable {
        return FailableDoublePredicates.testOr(first, second, value);
    }
    
}
