/*
 * Declares how a replicated column's value is converted for Cassandra, either bound into a
 * prepared statement or returned as an object.
 */
package oracle.goldengate.handler.cassandra;

import com.datastax.driver.core.BoundStatement;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.util.GGException;

public interface CassandraDataConverter {
    /**
     * Reports the outcome through the returned status rather than an exception.
     */
    public GGDataSource.Status bindField(BoundStatement boundStatement, CassandraToGGColumnMap gg2CasColMap,
            DsColumn column);
    /**
     * Failures surface as GGException.
     */
    public Object convertField(CassandraToGGColumnMap gg2CasColMap, DsColumn column) throws GGException;
}
