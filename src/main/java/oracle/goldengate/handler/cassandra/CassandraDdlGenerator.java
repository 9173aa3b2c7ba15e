package oracle.goldengate.handler.cassandra;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.schemabuilder.Alter;
import com.datastax.driver.core.schemabuilder.Create;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;
import com.datastax.driver.core.schemabuilder.SchemaStatement;

import java.util.LinkedList;
import java.util.List;

import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;

/**
 * This class generates the DDL Statements for creating and altering tables in 
 * Cassandra. The statements are build using the {@link TableMetaData} from GG.
 * This logically maps the GG DataSource Types to the respective Cassandra Column
 * Types.
 *
 */
public class CassandraDdlGenerator {
    
    private CassandraParameters parameters;
    
    private boolean isSourceCassandra = false;
    
    public CassandraDdlGenerator() {

    }
    
    public void setCassandraParameters(CassandraParameters params) {
        this.parameters = params;
    }
    
    /**
     * Constructs and returns the CREATE TABLE statement using the 
     * {@link TableMetaData}. The column types are logically mapped 
     * from GG DataType to Cassandra DataType.
     * 
     * The first key column found in the metadata becomes the partition key,
     * the remaining key columns become clustering columns.
     * 
     * @param keyspaceName The keyspace of the table
     * @param ggTmeta The GG Table MetaData object
     * @return The CREATE TABLE statement.
     */
    public Statement buildCreateTableStm(String keyspaceName, TableMetaData ggTmeta) {
        Create createStm =
                SchemaBuilder.createTable(keyspaceName, ggTmeta.getTableName().getOriginalShortName());
        for (ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData()) {
            // Non-key columns are added in a separate pass, so the key-handling pass below sees
            // only key columns.
            if (!ggCmeta.isKeyCol()) {
                DataType type = convertGGTypeToCassType(ggCmeta);
                createStm.addColumn(ggCmeta.getOriginalColumnName(), type);
            }
        }
        boolean firstpass = true;
        // The first key column in metadata order becomes the partition key, and every later key
        // column becomes a clustering column. If no column is a key, no partition key is added.
        for (ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData()) {
            if (ggCmeta.isKeyCol()) {
                DataType type = convertGGTypeToCassType(ggCmeta);
                if (firstpass) {
                    createStm.addPartitionKey(ggCmeta.getOriginalColumnName(), type);
                    firstpass = false;
                } else {
                    createStm.addClusteringColumn(ggCmeta.getOriginalColumnName(), type);
                }
            }
        }
        // Parameters must have been set through setCassandraParameters before any build method
        // runs. The consistency level is applied only when one is configured.
        if (parameters.getConsistencyLevel() != null) {
            createStm.setConsistencyLevel(parameters.getConsistencyLevel());
        }
        return createStm;
    }
    
    /**
     * Constructs and returns a List of ALTER TABLE statements for the provided
     * Table. An add column statement is constructed for all the columns
     * present in GG and not in Cassandra only if adding columns is supported
     * by the parameters. And statements are constructed for dropping columns
     * that are present in Cassandra, but not in the GG metadata, only if
     * dropping columns is supported by the parameters.
     * 
     * @param ggTmeta The GG Table Metadata.
     * @param cassTmeta The Cassandra TableMetaData
     * @return The list of ALTER TABLE ... ADD/DROP column statements
     */
    public List<Statement> buildAlterTableStms(TableMetaData ggTmeta, TableMetadata cassTmeta) {
        List<Statement> alterTableStatements = new LinkedList<Statement>();
        // These stay null when the matching add or drop option is off, and the null checks below
        // then skip those statements.
        List<String> ggCols = null;
        List<String> cassCols = null;

        if (parameters.isAddColumnSupported()) {
            ggCols = identifyColumnsInGGNotInCassandra(ggTmeta, cassTmeta);
        }

        if (parameters.isDropColumnSupported()) {
            cassCols = identifyColumnsInCassandraNotInGG(ggTmeta, cassTmeta);
        }

        // Drop statements are queued before add statements, so a caller running the list in order
        // drops columns first.
        if (cassCols != null) {
            for (String cassColName : cassCols) {
                Alter alter = SchemaBuilder.alterTable(cassTmeta.getKeyspace().getName(),
                        cassTmeta.getName());
                SchemaStatement dropColStm = alter.dropColumn(cassColName);
                if (parameters.getConsistencyLevel() != null) {
                    dropColStm.setConsistencyLevel(parameters.getConsistencyLevel());
                }
                alterTableStatements.add(dropColStm);
            }
        }

        if (ggCols != null) {
            for (String ggColName : ggCols) {
                ColumnMetaData ggCMeta = null;
                // The name is matched with case-sensitive equals here, whereas the identify
                // methods match case-insensitively.
                for (ColumnMetaData tmpggCmeta : ggTmeta.getColumnMetaData()) {
                    if (tmpggCmeta.getOriginalColumnName().equals(ggColName)) {
                        ggCMeta = tmpggCmeta;
                        break;
                    }
                }
                Alter alter = SchemaBuilder.alterTable(cassTmeta.getKeyspace().getName(),
                        cassTmeta.getName());
                DataType type = convertGGTypeToCassType(ggCMeta);
                SchemaStatement addColStm = alter.addColumn(ggColName).type(type);
                if (parameters.getConsistencyLevel() != null) {
                    addColStm.setConsistencyLevel(parameters.getConsistencyLevel());
                }
                alterTableStatements.add(addColStm);
            }
        }
        return alterTableStatements;
    }

    /**
     * Returns a List of column names that are present in the GG table and
     * not present in the Cassandra table.
     * 
     * @param ggTmeta The GG Table Metadata
     * @param cassTmeta The Cassandra Table Metadata
     * @return The list of columns that are present in GG but not in Cassandra
     */
    private List<String> identifyColumnsInGGNotInCassandra(TableMetaData ggTmeta, 
            TableMetadata cassTmeta) {
        List<String> ggCols = new LinkedList<String>();

        for (ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData()) {
            ggCols.add(ggCmeta.getOriginalColumnName());
        }
        for (ColumnMetadata cassCmeta : cassTmeta.getColumns()) {
            for (String ggColName : ggCols) {
                if (ggColName.equalsIgnoreCase(cassCmeta.getName())) {
                    // Removing inside the for-each loop is safe only because the loop breaks
                    // straight after. Iterating on after a remove would throw
                    // ConcurrentModificationException.
                    ggCols.remove(ggColName);
                    break;
                }
            }
        }
        return ggCols;
    }

    /**
     * Returns a List of column names that are present in the Cassandra table
     * but not present in the GG table.
     * 
     * @param ggTmeta The GG Table Metadata
     * @param cassTmeta The Cassandra Table Metadata
     * @return The list of columns that are present in Cassandra but not GG
     */
    private List<String> identifyColumnsInCassandraNotInGG(TableMetaData ggTmeta,
            TableMetadata cassTmeta) {
        List<String> cassCols = new LinkedList<String>();
        for (ColumnMetadata cassCmeta : cassTmeta.getColumns()) {
            cassCols.add(cassCmeta.getName());
        }

        for (ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData()) {
            for (String cassColName : cassCols) {
                if (cassColName.equalsIgnoreCase(ggCmeta.getOriginalColumnName())) {
                    // Same rule as above: break right after remove, or the iterator fails. Names
                    // are compared case-insensitively, so a column differing only in case is
                    // neither dropped nor added.
                    cassCols.remove(cassColName);
                    break;
                }
            }
        }
        return cassCols;
    }

    /**
     * Converts the GG Datasource DataType to the native Cassandra DataType.
     * 
     * @param ggCmeta The GG column metadata.
     * @return the logically converted Cassandra DataType. Default is VARCHAR
     */
    private DataType convertGGTypeToCassType(ColumnMetaData ggCmeta) {
        DataType dataType = null;
        // For a Cassandra source, the native type code is mapped directly. An unknown code makes
        // fromInt return null, and the column then falls through to the GoldenGate type mapping
        // below.
        if (isSourceCassandra) {
            CassandraDataType cassandraDataType = CassandraDataType.fromInt(ggCmeta.getNativeDataType());
            if (cassandraDataType != null) {
                switch (cassandraDataType) {
                    case UTF8Type:
                       dataType = DataType.text();
                       break;
                    case AsciiType: dataType = DataType.ascii();
                       break;
                    case Int32Type: dataType = DataType.cint();
                        break;
                    case ShortType: dataType = DataType.smallint();
                        break;
                    case IntegerType: dataType = DataType.varint();
                        break;
                    case LongType: dataType = DataType.bigint();
                        break;
                    case ByteType: dataType = DataType.tinyint();
                        break;
                    case DecimalType: dataType = DataType.decimal();
                        break;
                    case DoubleType: dataType = DataType.cdouble();
                        break;
                    case FloatType: dataType = DataType.cfloat();
                        break;
                    case SimpleDateType: dataType = DataType.date();
                        break;
                    case TimestampType: dataType = DataType.timestamp();
                        break;
                    case TimeType: dataType = DataType.time();
                        break;
                    case BooleanType: dataType = DataType.cboolean();
                        break;
                    case InetAddressType: dataType = DataType.inet();
                        break;
                    case UUIDType: dataType = DataType.uuid();
                        break;
                    case TimeUUIDType: dataType = DataType.timeuuid();
                        break;
                    case BytesType: dataType = DataType.blob();
                        break;
                    case DurationType: dataType = DataType.duration();
                    default:
                        break;
                }
                return dataType;
            }
        }
        switch (ggCmeta.getDataType().getGGDataType()) {
            case GG_ASCII_F:
            case GG_ASCII_V:
                // Character columns that carry float or fixed-precision subtypes are stored as
                // double, and binary subtypes are stored as blob.
                if (ggCmeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FLOAT
                        || ggCmeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FIXED_PREC) {
                    dataType = DataType.cdouble();
                } else if (ggCmeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY) {
                    dataType = DataType.blob();
                } else {
                    dataType = DataType.varchar();
                }
                break;
            case GG_DOUBLE_F:
            case GG_DOUBLE_V:
            case GG_DOUBLE:
            case GG_IEEE_DOUBLE:
            case GG_DEC_U:
            case GG_DEC_LSS:
            case GG_DEC_LSE:
            case GG_DEC_TSS:
            case GG_DEC_TSE:
            case GG_DEC_PACKED:
                dataType = DataType.cdouble();
                break;

            case GG_16BIT_S:
            case GG_16BIT_U:
            case GG_32BIT_S:
                // A positive scale means the value has fractional digits, so double is used
                // instead of an integer type. For example, a scale of 2 turns 12345 into 123.45.
                if (ggCmeta.getDataType().getScale() > 0) {
                    dataType = DataType.cdouble();
                } else {
                    dataType = DataType.cint();
                }
                break;
            // An unsigned 32-bit value can exceed the signed int maximum of 2147483647, so it
            // needs bigint.
            case GG_32BIT_U:
            case GG_64BIT_S:
                if (ggCmeta.getDataType().getScale() > 0) {
                    dataType = DataType.cdouble();
                } else {
                    dataType = DataType.bigint();
                }
                break;
            // An unsigned 64-bit value can exceed the bigint maximum of 9223372036854775807, so it
            // uses arbitrary-precision varint.
            case GG_64BIT_U:
                if (ggCmeta.getDataType().getScale() > 0) {
                    dataType = DataType.cdouble();
                } else {
                    dataType = DataType.varint();
                }
                break;
            case GG_REAL:
            case GG_IEEE_REAL:
                dataType = DataType.cfloat();
                break;
            // Any unmapped GoldenGate type is stored as varchar.
            default:
                dataType = DataType.varchar();
                break;
        }
        return dataType;
    }
    
    /**
     * This must be set before DDL is built for native type codes to be honoured.
     */
    public void setSourceCassandra(boolean sourceCassandra) {
        isSourceCassandra = sourceCassandra;
    }
}
