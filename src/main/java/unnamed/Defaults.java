package unnamed;

public abstract class Defaults {
    /**
     * The receiver wins when non-null; if both are null, NullPointerException names defaultObj.
     */
    public static Object orDefault(Object receiver, Object defaultObj) {
        Object obj;

        if (receiver != null) {
            obj = receiver;
        } else if (defaultObj != null) {
            obj = defaultObj;
        } else {
            throw new NullPointerException("defaultObj");
        }

        return obj;
    }
}
