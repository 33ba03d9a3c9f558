/*
 * Returns receiver when it is non-null, otherwise defaultObj; when both are null it throws
 * NullPointerException with message defaultObj.
 */
package unnamed;

public abstract class Defaults {
    public static Object orDefault(Object receiver, Object defaultObj) {
        Object result;

        if (receiver != null) {
            result = receiver;
        } else if (defaultObj != null) {
            result = defaultObj;
        } else {
            throw new NullPointerException("defaultObj");
        }

        return result;
    }
}
