/*
 * Lets the framework create the handler through its no-argument constructor, so each new handler
 * starts in TxOpMode.tx.
 */
package oracle.goldengate.handler.cassandra;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HandlerFactory;

public class CassandraHandlerFactory extends HandlerFactory
{
    public DataSourceListener instantiateHandler()
    {
        return new CassandraHandler();
    }
}
