/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

public abstract class AbstractHandler implements DataSourceListener
{
    private TxOpMode mode;
    private DsConfiguration config;
    private DsMetaData metaData;

    protected AbstractHandler(TxOpMode mode)
    {
        this.mode = mode;
    }

    /** The host sets the mode as any other property: "op" or "tx". */
    public void setMode(String mode)
    {
        this.mode = TxOpMode.valueOf(mode);
    }

    public TxOpMode getMode()
    {
        return mode;
    }

    public boolean isOperationMode()
    {
        return mode == TxOpMode.op;
    }

    public DsConfiguration getConfig()
    {
        return config;
    }

    public DsMetaData getMetaData()
    {
        return metaData;
    }

    public void init(DsConfiguration conf, DsMetaData metaData)
    {
        this.config = conf;
        this.metaData = metaData;
    }

    public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op)
    {
        return GGDataSource.Status.OK;
    }

    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx)
    {
        return GGDataSource.Status.OK;
    }

    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta)
    {
        return GGDataSource.Status.OK;
    }

    public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText)
    {
        return GGDataSource.Status.OK;
    }

    public void destroy()
    {
    }
}
