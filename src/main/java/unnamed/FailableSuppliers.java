/*
 * Exposes the library's NUL FailableSupplier, plus nullValue, a plain method that always returns
 * null.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableSupplier;

public abstract class FailableSuppliers {

	public static Object nullValue() {
		return null;
	}

	public static FailableSupplier nullSupplier() {
		return FailableSupplier.NUL;
	}

	static {
		FailableSupplier supplier = FailableSupplier.NUL;
	}
}
