/*
 * Exposes the library's NOP FailableIntFunction and nullResult, a plain method that ignores its
 * int argument and returns null.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntFunction;

public abstract class FailableIntFunctions {
	public static FailableIntFunction nopFunction() {
		return FailableIntFunction.NOP;
	}

	public static Object nullResult(final int value) {
		return null;
	}

	static {
		FailableIntFunction function = FailableIntFunction.NOP;
	}
}
