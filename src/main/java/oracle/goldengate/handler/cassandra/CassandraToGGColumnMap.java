/*
 * Links one Cassandra column to one source column. It records both names, the column's position in
 * the source record and in the prepared statement, whether it belongs to the primary key, and its
 * Cassandra type. logMapInfo appends one line of this to a caller's buffer.
 */
package oracle.goldengate.handler.cassandra;

import com.datastax.driver.core.DataType;

public class CassandraToGGColumnMap
{
    private String cassColName;
    private String ggColName;
    /**
     * Position used when binding values into the prepared statement, set through
     * setPreparedStatementColIndex.
     */
    private int cassIndex;
    /**
     * Position of the matching column in the source record.
     */
    private int ggIndex;
    private boolean primaryKey;
    private DataType dataType;

    public CassandraToGGColumnMap()
    {

    }

    public void setCassColName(String name)
    {
        this.cassColName = name;
    }

    public String getCassColName()
    {
        return this.cassColName;
    }

    public void setGgColName(String name)
    {
        this.ggColName = name;
    }

    public String getGgColName()
    {
        return this.ggColName;
    }

    public void setPreparedStatementColIndex(int index)
    {
        this.cassIndex = index;
    }

    public int getPreparedStatementColIndex()
    {
        return this.cassIndex;
    }

    public void setGgColIndex(int index)
    {
        this.ggIndex = index;
    }

    public int getGgColIndex()
    {
        return this.ggIndex;
    }

    public void setPrimaryKey(boolean pk)
    {
        this.primaryKey = pk;
    }

    public boolean isPrimaryKey()
    {
        return this.primaryKey;
    }

    public DataType getCassDataType()
    {
        return dataType;
    }

    public void setCassDataType(DataType dt)
    {
        this.dataType = dt;
    }

    /**
     * The data type must be set, since its name is read here; the prepared statement index is not
     * printed.
     */
    public void logMapInfo(StringBuilder sb)
    {
        if(isPrimaryKey())
        {
            sb.append("  Cassandra primary key column [");
        }
        else
        {
            sb.append("  Cassandra column [");
        }
        sb.append(cassColName).append("] maps to GG column [").append(ggColName);

        sb.append("] Cassandra data type [").append(dataType.getName());
        sb.append("] GG index [").append(ggIndex).append("].");
        sb.append(System.lineSeparator());
    }
}
