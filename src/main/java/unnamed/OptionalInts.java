package unnamed;

import java.util.OptionalInt;

public abstract class OptionalInts {
    public static OptionalInt ofInt(int i) {
        // Always present; never returns an empty OptionalInt.
        return OptionalInt.of(i);
    }
}
