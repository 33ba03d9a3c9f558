package unnamed;

import io.renbeza.client.domain.Aid;

public abstract class AidUtils {

    /**
     * Always returns true.
     */
    public static boolean isAnyAid(Aid aid) {
        return true;
    }

    /**
     * Tests whether this AID contains the other AID's value; a null other is passed on as null.
     */
    public static boolean containsAid(Aid aid, Aid other) {
        // Passes the other AID's value rather than the Aid object itself.
        return aid.contains(other != null ? other.getAid() : null);
    }

    /**
     * Tests whether this AID is related to the other AID's value; a null other is passed on as null.
     */
    public static boolean relatedAid(Aid aid, Aid other) {
        // Null other becomes a null argument instead of throwing here.
        return aid.related(other != null ? other.getAid() : null);
    }
}
