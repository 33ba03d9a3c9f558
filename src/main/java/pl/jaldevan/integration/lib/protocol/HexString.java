package pl.jaldevan.integration.lib.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Extends <b>true hex representation</b> of the string based on the passed String.
 * The object is immutable and can be used everywhere where a consistent representation
 * of the string containing only hex is needed.
 *
 * @see androidx.annotation.NonNull
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HexString {
	public static final Random random = new Random();
	public static final Pattern hexPattern = Pattern.compile("^[0-9A-F]+$");

	@NonNull public final String hex;

	public HexString(String hex) {
		this.hex = hex;
	}

	/**
	 * Creates a new object based on the passed String.
	 *
	 * @param hex hex string to be used as a base
	 * @return new object
	 * @throws NullPointerException throws if hex is null
	 * @throws IllegalArgumentException throws if hex is shorter than 2, of odd length (size % 2 != 0), not uppercase, or contains invalid characters
	 */
	public static @NonNull HexString create(@NonNull String hex) {
		if (!isHexValid(hex)) {
			throw new IllegalArgumentException("the passed hex does not meet the requirements");
		}
		return new HexString(hex);
	}

	/**
	 * Generates a new <i>random</i> string filled with hex characters.
	 *
	 * @param length length of the string to be generated
	 * @return new object of length size
	 * @throws IllegalArgumentException throws if length is odd
	 */
	public static @NonNull HexString generate(int length) {
		if (length % 2 != 0) {
			throw new IllegalArgumentException("the length must be even");
		}
		StringBuilder stringBuilder = new StringBuilder();
		while (stringBuilder.length() < length) {
			stringBuilder.append(Integer.toHexString(random.nextInt()));
		}
		return HexString.create(stringBuilder.toString().substring(0, length).toUpperCase());
	}

	/**
	 * <b>Hex</b> validation. It's false if any of:
	 * <ul>
	 * <li>hex is less than {@code 2}</li>
	 * <li>hex is of odd length</li>
	 * <li>hex is not empty and does not contain valid hex characters: <code>[0-9A-F]</code></li>
	 * </ul>
	 *
	 * @param hex to be checked
	 * @return true if is valid hex
	 */
	public static boolean isHexValid(@NonNull String hex) {
		return hex.length() >= 2 && hex.length() % 2 == 0 && HexString.hexPattern.matcher(hex).matches();
	}

	@Override public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || HexString.class != o.getClass()) return false;

		final HexString that = (HexString) o;
		return this.hex.equals(that.hex);
	}

	@Override public int hashCode() {
		return Objects.hash(this.hex);
	}

	@Override public String toString() {
		return this.hex;
	}
}
