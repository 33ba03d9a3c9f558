/*
 * Wraps a Locale array into an Android LocaleList, keeping the array's order.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleLists {

    public static LocaleList of(Locale[] locales) {
        return new LocaleList(locales);
    }

}
