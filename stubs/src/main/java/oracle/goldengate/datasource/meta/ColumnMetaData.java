/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.meta;

public class ColumnMetaData
{
    private final String name;
    private final int index;
    private final boolean keyCol;
    private final DsType dataType;
    private final int nativeDataType;

    /**
     * @param index the column's place in its table, from 0
     * @param nativeDataType the source's own type code
     */
    public ColumnMetaData(String name, int index, boolean keyCol, DsType dataType, int nativeDataType)
    {
        this.name = name;
        this.index = index;
        this.keyCol = keyCol;
        this.dataType = dataType;
        this.nativeDataType = nativeDataType;
    }

    /** The stand-in maps no names: the column name is the source's. */
    public String getColumnName()
    {
        return name;
    }

    public String getOriginalColumnName()
    {
        return name;
    }

    /** The source column that this metadata describes. */
    public ColumnMetaData getColumn()
    {
        return this;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean isKeyCol()
    {
        return keyCol;
    }

    public DsType getDataType()
    {
        return dataType;
    }

    public int getNativeDataType()
    {
        return nativeDataType;
    }
}
