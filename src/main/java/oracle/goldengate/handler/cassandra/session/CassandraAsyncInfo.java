/*
 * Pairs a pending asynchronous Cassandra result with the table name and position of the statement
 * that produced it, so a failure found later while waiting can be reported against the right table
 * and position.
 */
package oracle.goldengate.handler.cassandra.session;

import com.datastax.driver.core.ResultSetFuture;

public class CassandraAsyncInfo {

    private ResultSetFuture resultSetFuture;
    private String position;
    private String tableName;

    public void setResultSetFuture(ResultSetFuture rsf) {
        this.resultSetFuture = rsf;
    }

    public ResultSetFuture getResultSetFuture() {
        return this.resultSetFuture;
    }

    public void setPosition(String pos) {
        this.position = pos;
    }

    public String getPosition() {
        return this.position;
    }

    public void setTableName(String tn) {
        this.tableName = tn;
    }

    public String getTableName() {
        return this.tableName;
    }

}
