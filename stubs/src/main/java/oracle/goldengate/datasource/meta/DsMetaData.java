/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.meta;

import java.util.HashMap;
import java.util.Map;

/** The table metadata that the host knows, by the tables' original names. */
public class DsMetaData
{
    private final Map<String, TableMetaData> tables = new HashMap<>();

    public void setTableMetaData(TableMetaData tableMetaData)
    {
        tables.put(tableMetaData.getTableName().getOriginalName(), tableMetaData);
    }

    public TableMetaData getTableMetaData(String originalName)
    {
        return tables.get(originalName);
    }
}
