package unnamed;

public abstract class ExactLongSubtract {
    /**
     * Example: Long.MIN_VALUE - 1 wraps positive and throws instead of returning.
     */
    public static long subtractExact(long x, long y) {
        long difference = x - y;
        // overflow only when the operands differ in sign and the result takes the sign of y
        if ((((y ^ x) >= 0L ? 1 : 0) | ((x ^ difference) >= 0L ? 1 : 0)) == 0) {
            throw new ArithmeticException();
        }
        return difference;
    }
}
