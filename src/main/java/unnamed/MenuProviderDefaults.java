package unnamed;

import android.view.Menu;

import androidx.core.view.MenuProvider;

/**
 * Empty default implementations for {@link MenuProvider} callbacks.
 */
public abstract class MenuProviderDefaults {

    /**
     * Empty, so providers need not handle menu preparation.
     */
    public static void onPrepareMenu(MenuProvider provider, Menu menu) {}

    /**
     * Empty; no menu items are added.
     */
    public static void onCreateMenu(MenuProvider provider, Menu menu) {}
}
