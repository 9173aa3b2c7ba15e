/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

/** An operation seen through its table's metadata. */
public class Op
{
    private final DsOperation operation;
    private final TableMetaData tableMeta;

    public Op(DsOperation operation, TableMetaData tableMeta, DsConfiguration config)
    {
        this.operation = operation;
        this.tableMeta = tableMeta;
    }

    public TableName getTableName()
    {
        return tableMeta.getTableName();
    }

    public TableMetaData getTableMeta()
    {
        return tableMeta;
    }

    public DsOperation.OpType getOpType()
    {
        return operation.getOpType();
    }

    public DsOperation.OpType getOperationType()
    {
        return operation.getOpType();
    }

    public String getPosition()
    {
        return operation.getPosition();
    }

    /** The column at that index of the table; one the trail lacks has neither image. */
    public DsColumn getColumn(int index)
    {
        DsColumn column = index < operation.getColumns().size() ? operation.getColumns().get(index) : null;
        return column != null ? column : new DsColumn(null, null);
    }

    /** A value of the trail's file header for group GGFILEHEADER, else null. */
    public String getEnv(String group, String name)
    {
        return "GGFILEHEADER".equals(group) ? operation.getFileHeader().get(name) : null;
    }
}
