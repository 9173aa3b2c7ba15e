/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.meta;

/** A source table name: SCHEMA.TABLE or CATALOG.SCHEMA.TABLE. */
public class TableName
{
    private final String originalName;
    private final String catalogName;
    private final String schemaName;
    private final String shortName;

    public TableName(String originalName)
    {
        this.originalName = originalName;
        String[] parts = originalName.split("\\.", 3);
        this.shortName = parts[parts.length - 1];
        this.schemaName = parts.length > 1 ? parts[parts.length - 2] : null;
        this.catalogName = parts.length > 2 ? parts[0] : null;
    }

    public String getOriginalName()
    {
        return originalName;
    }

    public String getOriginalShortName()
    {
        return shortName;
    }

    public String getOriginalSchemaName()
    {
        return schemaName;
    }

    public String getOriginalCatalogName()
    {
        return catalogName;
    }
}
