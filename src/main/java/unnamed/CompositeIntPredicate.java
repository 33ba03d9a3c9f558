/*
 * Int predicate built from two stored predicates. test hands both, with the value, to
 * IntPredicates.testAnd, and and, or and negate combine this whole object through IntPredicates.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

public final class CompositeIntPredicate implements FailableIntPredicate<Throwable> {
    
    /**
     * Both are set once by the constructor and read only by test in this class.
     */
    public final FailableIntPredicate first;
    public final FailableIntPredicate second;
    
    public CompositeIntPredicate(FailableIntPredicate first, FailableIntPredicate second) {
        this.first = first;
        this.second = second;
    }
    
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
    final public boolean test(int value) throws Throwable {
        return IntPredicates.testAnd(first, second, value);
    }
    
}
