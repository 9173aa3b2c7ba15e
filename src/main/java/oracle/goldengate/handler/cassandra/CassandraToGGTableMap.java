/*
 * Describes how one source table maps onto one Cassandra table for the purpose named by the
 * description. It also holds the prepared statement text and an ordered list of column links. The
 * keyspace, table name and their dotted form are set together so they stay consistent. logMapInfo
 * writes the whole mapping, one line per column, as a single info log entry.
 */
package oracle.goldengate.handler.cassandra;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraToGGTableMap
{
    private static final Logger logger = LoggerFactory.getLogger(CassandraToGGTableMap.class);

    private String description;

    private String ggTableName;

    private String cassKeyspace;
    private String cassTableName;
    private String cassQualifiedTableName;

    private String preparedStmText;

    /**
     * LinkedList keeps columns in the order they were added; getColumnMap returns this list
     * itself, so callers see and can change the live list.
     */
    private List<CassandraToGGColumnMap> columnMap = new LinkedList<CassandraToGGColumnMap>();

    public CassandraToGGTableMap(String desc)
    {
        this.description = desc;
    }

    public String getDescription()
    {
        return description;
    }

    public void setGGTableName(String fqtn)
    {
        this.ggTableName = fqtn;
    }

    public String getGGTableName()
    {
        return ggTableName;
    }

    public void setCassQualifiedTableName(String keyspace, String tableName)
    {
        this.cassKeyspace = keyspace;
        this.cassTableName = tableName;
        // String.valueOf turns a null keyspace into the text null. For example, keyspace ks and
        // table t give ks.t.
        this.cassQualifiedTableName = new StringBuilder(String.valueOf(keyspace)).append(".").append(tableName).toString();
    }

    public String getCassKeyspace()
    {
        return cassKeyspace;
    }

    public String getCassTableName()
    {
        return cassTableName;
    }

    public String getCassQualifiedTableName()
    {
        return cassQualifiedTableName;
    }

    public void addColumnMapElement(CassandraToGGColumnMap element)
    {
        this.columnMap.add(element);
    }

    public List<CassandraToGGColumnMap> getColumnMap()
    {
        return this.columnMap;
    }

    public void setPreparedStmText(String stm)
    {
        preparedStmText = stm;
    }

    public void logMapInfo()
    {
        if(logger.isInfoEnabled())
        {
            StringBuilder sb = new StringBuilder();
            // The header joins the keyspace and table from their separate fields rather than
            // reading the stored qualified name.
            sb.append("Mapping of Cassandra table [").append(this.getCassKeyspace()).append(".").append(this.getCassTableName()).append("] to GG table [").append(this.getGGTableName()).append("] for [").append(this.getDescription()).append("].");
            sb.append(System.lineSeparator());
            // If setPreparedStmText was never called, the statement prints as null.
            sb.append("  Prepared Statement [").append(preparedStmText).append("]");
            sb.append(System.lineSeparator());

            for(CassandraToGGColumnMap element : this.getColumnMap())
            {
                element.logMapInfo(sb);
            }

            logger.info(sb.toString());
        }
    }
}
