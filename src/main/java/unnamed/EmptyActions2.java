package unnamed;

public abstract class EmptyActions2 {
	public static void noOp() {
	}
}
