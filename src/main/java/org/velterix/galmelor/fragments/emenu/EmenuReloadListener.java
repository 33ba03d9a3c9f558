/*
 * Callback contract with a single reload() method.
 */
package org.velterix.galmelor.fragments.emenu;

public interface EmenuReloadListener {
    void reload();
}
