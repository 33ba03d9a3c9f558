package unnamed;

public abstract class ExactLongAdd {
    /**
     * Example: Long.MAX_VALUE + 1 wraps negative and throws instead of returning.
     */
    public static long addExact(long x, long y) {
        long sum = x + y;
        // overflow only when both operands share a sign that the sum does not
        if ((((y ^ x) < 0L ? 1 : 0) | ((x ^ sum) >= 0L ? 1 : 0)) == 0) {
            throw new ArithmeticException();
        }
        return sum;
    }
}
