/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.meta;

import java.util.List;
import java.util.stream.Collectors;

public class TableMetaData
{
    private final TableName tableName;
    private final List<ColumnMetaData> columns;

    /** @param columns in column order */
    public TableMetaData(TableName tableName, List<ColumnMetaData> columns)
    {
        this.tableName = tableName;
        this.columns = columns;
    }

    public TableName getTableName()
    {
        return tableName;
    }

    public List<ColumnMetaData> getColumnMetaData()
    {
        return columns;
    }

    public List<ColumnMetaData> getKeyColumns()
    {
        return columns.stream().filter(ColumnMetaData::isKeyCol).collect(Collectors.toList());
    }
}
