/*
 * Two statement-sending modes. compareMode matches a setting against each mode's text ignoring
 * case, and gives false for null.
 */
package oracle.goldengate.handler.cassandra.parameters;

public enum CassandraMode {

    ASYNC("async"),
    SYNC("sync");

    private final String mode;

    CassandraMode(String name) {
        mode = name;
    }

    public boolean compareMode(String value) {
        return mode.equalsIgnoreCase(value);
    }

}
