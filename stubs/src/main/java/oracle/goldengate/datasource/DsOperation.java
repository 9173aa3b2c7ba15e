/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.meta.TableMetaData;

/** One change of one row (or a truncate), with a column for each column of its table. */
public class DsOperation
{
    public enum OpType
    {
        INSERT, UPDATE, PK_UPDATE, DELETE, TRUNCATE, DDL;

        public boolean isInsert()
        {
            return this == INSERT;
        }

        /** A key-changing update is also an update. */
        public boolean isUpdate()
        {
            return this == UPDATE || this == PK_UPDATE;
        }

        public boolean isPkUpdate()
        {
            return this == PK_UPDATE;
        }

        public boolean isDelete()
        {
            return this == DELETE;
        }

        public boolean isTruncate()
        {
            return this == TRUNCATE;
        }
    }

    private final TableMetaData tableMetaData;
    private final OpType opType;
    private final List<DsColumn> columns;
    private final String position;
    private final Map<String, String> fileHeader;

    /**
     * @param columns one column for each column of the table, in table order
     * @param fileHeader the values of the trail's file header
     */
    public DsOperation(TableMetaData tableMetaData, OpType opType, List<DsColumn> columns, String position,
            Map<String, String> fileHeader)
    {
        this.tableMetaData = tableMetaData;
        this.opType = opType;
        this.columns = columns;
        this.position = position;
        this.fileHeader = fileHeader;
    }

    public TableMetaData getTableMetaData()
    {
        return tableMetaData;
    }

    public OpType getOpType()
    {
        return opType;
    }

    public List<DsColumn> getColumns()
    {
        return columns;
    }

    public String getPosition()
    {
        return position;
    }

    public Map<String, String> getFileHeader()
    {
        return fileHeader;
    }
}
