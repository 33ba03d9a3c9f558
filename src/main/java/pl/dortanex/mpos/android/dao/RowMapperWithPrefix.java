/*
 * Base for mappers whose column names carry a prefix joined by an underscore.
 */
package pl.dortanex.mpos.android.dao;

public abstract class RowMapperWithPrefix<T> implements RowMapper<T> {
    private final String prefix;
    private String separator = "_";

    public RowMapperWithPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSeparator() {
        return separator;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * A null prefix returns the column unchanged; prefix "merchantCurrency" with column "code"
     * gives "merchantCurrency_code".
     */
    public String getColumnNameWithPrefix(String column) {
        if (prefix == null) {
            return column;
        }
        return prefix + separator + column;
    }

}
