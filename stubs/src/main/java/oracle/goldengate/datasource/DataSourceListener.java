/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

/** What the host calls on a handler. */
public interface DataSourceListener
{
    void init(DsConfiguration conf, DsMetaData metaData);

    GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op);

    GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx);

    GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta);

    GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText);

    void destroy();

    String reportStatus();
}
