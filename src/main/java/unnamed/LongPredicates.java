package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableLongPredicate;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class LongPredicates {
    
    static {
        // Reading FALSE here forces FailableLongPredicate to be initialized.
        FailableLongPredicate predicate = FailableLongPredicate.FALSE;
    } 
    
    /**
     * Returns a {@link FailableLongPredicate} that is true if and only if {@code predicate}
     * and {@code other} are both true.
     */
    public static FailableLongPredicate and(FailableLongPredicate $this, FailableLongPredicate other) {
        // Throws NullPointerException at once when other is null, rather than later when the
        // predicate is tested.
        Objects.requireNonNull(other);
        return (new AndLongPredicate($this, other));
    }
    
    /**
     * Returns a {@link FailableLongPredicate} that is true if and only if {@code predicate}
     * is false.
     */
    public static FailableLongPredicate negate(FailableLongPredicate $this) {
        // $this is not checked for null here.
        return (new NegatedLongPredicate($this));
    }
    
    /**
     * Returns a {@link FailableLongPredicate} that is true if and only if {@code predicate}
     * or {@code other} are true.
     */
    public static FailableLongPredicate or(FailableLongPredicate $this, FailableLongPredicate other) {
        // Throws NullPointerException at once when other is null.
        Objects.requireNonNull(other);
        return (new OrLongPredicate($this, other));
    }
    
    public static boolean testAnd(FailableLongPredicate $this, FailableLongPredicate other, long value) throws Throwable {
        // Short-circuits, so other is not called when $this is false.
        return $this.test(value) && other.test(value);
    }
    
    public static boolean testNegate(FailableLongPredicate $this, long value) throws Throwable {
        return !$this.test(value);
    }
    
    public static boolean testOr(FailableLongPredicate $this, FailableLongPredicate other, long value) throws Throwable {
        // Short-circuits, so other is not called when $this is true.
        return $this.test(value) || other.test(value);
    }
    
    public static FailableLongPredicate falsePredicate() {
        return FailableLongPredicate.FALSE;
    }
    
    // Ignores the value.
    public static boolean alwaysFalse(long value) {
        return false;
    }
    
    public static boolean alwaysTrue(long value) {
        return true;
    }
    
    public static FailableLongPredicate truePredicate() {
        return FailableLongPredicate.TRUE;
    }
    
}
