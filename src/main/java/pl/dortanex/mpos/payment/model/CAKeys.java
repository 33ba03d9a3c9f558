/*
 * Holds an array of CAKey entries with a version string; the array reference is stored and
 * returned as given, without copying.
 */
package pl.dortanex.mpos.payment.model;

public class CAKeys {
    private CAKey[] keys;
    private String version;

    public void setKeys(CAKey[] keys)
    {
        this.keys = keys;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public CAKey[] getKeys() {
        return keys;
    }
}
