package oracle.goldengate.handler.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Truncate;
import com.datastax.driver.core.querybuilder.Update;

import java.util.Iterator;
import java.util.List;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;
import oracle.goldengate.handler.cassandra.session.CassandraSession;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the Cassandra table operation needed to persist @GGNote.1@
 * source records to equivalent Cassandra tables.
 *
 * An instance holds prepared statements and column maps for one table at a time. uninitialize
 * drops them so the next operation rebuilds them against current metadata.
 */
public class CassandraTableManager
{
    private static final Logger logger = LoggerFactory.getLogger(CassandraTableManager.class);

    /**
     * Stores the Cassandra session needed to perform DML operations.
     */
    private CassandraSession cassandraSession;

    private CassandraParameters parameters;
    private CassandraDdlGenerator cassandraDdlGenerator;

    /**
     * Stores the data needed to perform insert operations into the Cassandra
     * database.
     */
    private CassandraToGGTableMap insertMap;
    /**
     * This is null until initialization succeeds, and uninitialize resets it.
     */
    private PreparedStatement insertPreparedStatement;

    /**
     * Stores the data needed to perform delete operations in the Cassandra
     * database.
     */
    private CassandraToGGTableMap deleteMap;
    private PreparedStatement deletePreparedStatement;

    /**
     * Stores the data needed to perform update operations in the Cassandra
     * database.
     */
    private CassandraToGGTableMap updateMap;
    /**
     * This is also null when compressed updates are configured or the table has no mappable
     * non-key column.
     */
    private PreparedStatement updatePreparedStatement;

    /** Flag to determine if the current object has been initialized or not.*/
    private boolean initialized = false;

    /** Set to true when performing an operation to Cassandra.  Is cleared on transaction commit. */
    private boolean hasActiveOperations = false;

    /*
     * The data convert which performs Golden Gate column data to Cassandra
     * column data conversion.
     */
    private CassandraDataConverter dataConverter;

    /*
     * Flag to determine if a message has been logged that warns the user
     * about the lack of full image data in the Golden Gate trail file.
     */
    private static boolean warned = false;

    /**
     * Flag which allows us to determine if the primary key columns are
     * same between the Cassandra table and the source DB table.
     */
    private boolean primaryKeyColsAreSame = false;

    /**
     * If the source DB type is already queried from the file header then there is
     * no need to check again for each tables.
     */
    private boolean isSourceDBTypeSet = false;

    /**
     * Set when the source DB is Cassandra; inserts are then applied as updates.
     */
    private boolean isCassandraSource = false;

    /**
     * Set the Cassandra session management object for the current handler
     * instance.
     *
     * @param cs the CassandraSession to be used for generating prepared
     *        statements.
     */
    public void setCassandraSession(CassandraSession cs)
    {
        this.cassandraSession = cs;
    }

    /**
     * Set the Cassandra handler parameters.
     * @param params The Cassandra handler parameters instance.
     */
    public void setCassandraParameters(CassandraParameters params)
    {
        this.parameters = params;
    }

    /**
     * This method sets the Cassandra DDL generator.
     * @param generator A Cassandra DDL generator instance.
     */
    public void setCassandraDdlGenerator(CassandraDdlGenerator generator)
    {
        this.cassandraDdlGenerator = generator;
    }

    /**
     * Returns the initialization status of the table definition.
     *
     * @return boolean whether the table definition has been initialized or
     *         not.
     */
    private boolean isInitialized()
    {
        return initialized;
    }

    /**
     * This method uninitializes the table. This may result from a table
     * definition change.
     */
    public void uninitialize()
    {
        this.insertPreparedStatement = null;
        this.deletePreparedStatement = null;
        this.updatePreparedStatement = null;
        this.insertMap = null;
        this.updateMap = null;
        this.deleteMap = null;
        this.initialized = false;
    }

    /**
     * This method processes the source operation. It initializes the table
     * manager if needed and then maps the operation to a Cassandra operation.
     *
     * @param currentTx The current transaction information.
     * @param op The operation. INSERT, UPDATE, DELETE and TRUNCATE are supported.
     * @return status Indicates whether the operation is Ok or not.
     */
    public GGDataSource.Status processOperation(Tx currentTx, Op op)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;
        // This is set before initialization runs. If initialization must execute ALTER statements,
        // reconcileCassandraTable then flushes the session before the schema changes, even when
        // this operation is the first since the last commit.
        this.hasActiveOperations = true;

        if (!this.isInitialized())
        {
            // The source database type is read from the file header of the first operation this
            // instance sees. It is never read again, even after uninitialize. An absent DBTYPE
            // counts as a non-Cassandra source, and the match on "CASSANDRA" is case-sensitive.
            if (!isSourceDBTypeSet)
            {
                isSourceDBTypeSet = true;
                String dbType = op.getEnv("GGFILEHEADER", "DBTYPE");
                if (dbType != null && dbType.equals("CASSANDRA")) 
                {
                    isCassandraSource = true;
                } 
                logger.debug("Database type [{}]", dbType);
                
                /* Allow the Cassandra DDL generator to know whether the source is Cassandra or not */
                cassandraDdlGenerator.setSourceCassandra(isCassandraSource);
            }
            status = this.initialize(op);
        }

        if (status == GGDataSource.Status.OK)
        {
            // Counters are incremented before processing, so failed operations are counted too.
            if (op.getOpType().isInsert())
            {
                parameters.incrementInsert();
                // For a Cassandra source, inserts take the compressed-update path. That path sets
                // only the columns present in the after image and skips a missing or null key
                // value instead of failing. In CQL an UPDATE creates the row when it does not
                // exist, so the insert still lands.
                if (isCassandraSource) 
                {
                    status = processCompressedUpdate(currentTx, op);
                } else
                    status = processInsert(currentTx, op);
            }
            else if (op.getOperationType().isDelete())
            {
                parameters.incrementDelete();
                status = processDelete(currentTx, op);
            }
            else if (op.getOperationType().isUpdate())
            {
                parameters.incrementUpdate();
                // Cassandra does not allow primary key updates.
                /* Check to see if the update is a primary key update.  If yes, then issue
                 * a delete followed by an insert.  If no, then process the update as a
                 * regular update.
                 */
                if (isPrimaryKeyUpdate(currentTx, op))
                {
                    status = processPrimaryKeyUpdate(currentTx, op);
                }
                else
                {
                    // This flag must agree with buildPreparedStatements. With compressed updates
                    // no update prepared statement is built, and the compressed path builds its
                    // statement per operation.
                    if (this.parameters.getCompressedUpdates())
                        status = processCompressedUpdate(currentTx, op);
                    else
                        status = processNoCompressedUpdate(currentTx, op);
                }
            }
            else if (op.getOperationType().isTruncate())
            {
                parameters.incrementTruncate();
                status = processTruncate(currentTx, op);
            }
            else
            {
                // Unsupported operation types are logged and skipped, and the status stays OK so
                // processing continues.
                logger.warn(new StringBuilder("Process operation type [")
                                .append(op.getOperationType().toString())
                                .append("] for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("] at position [")
                                .append(op.getPosition())
                                .append("] is not a supported operation.")
                                .toString());
            }
        }
        return status;
    }

    /*
     * This method initializes the transaction writer for a given table.
     * Internal mutable objects are created and reused for every operation.
     *
     * @param op The Op object, which gives access to the table metadata.
     * @return GGDataSource.Status OK if initialization succeeded and not ok if
     * the initialization failed.
     */
    private GGDataSource.Status initialize(Op op)
    {
        logger.info(new StringBuilder("Initalizing the Cassandra table interaction manager for [")
                        .append(op.getTableName().getOriginalName())
                        .append("].")
                        .toString());

        // Set the Cassandra data type converter.
        if (this.dataConverter == null)
            this.dataConverter = (CassandraDataConverter)Util.newInstance(this.parameters.getDataConverterClass());

        // Get the components of the table name.
        String keyspaceName = getMappedKeyspaceName(op.getTableName());
        String tableName = op.getTableName().getOriginalShortName();

        // Make sure the Cassandra keyspace exists.
        GGDataSource.Status status = verifyCassandraKeyspace(keyspaceName);
        if (status == GGDataSource.Status.OK)
        {
            // Reconcile difference or differences between the source Golden Gate table metadata and the Cassandra table.
            status = reconcileCassandraTable(keyspaceName, tableName, op.getTableMeta());
        }
        if (status == GGDataSource.Status.OK)
        {
            // Build prepared statements based on the source and target Cassandra table.
            status = buildPreparedStatements(keyspaceName, tableName, op.getTableMeta());
        }

        if (status == GGDataSource.Status.OK)
            this.initialized = true;
        else
        {
            // It is possible that initialization failed due to a table DDL changes.
            logger.error(new StringBuilder("Initialization of the Cassandra table interaction manager failed for [")
                            .append(op.getTableName().getOriginalName())
                            .append("].")
                            .toString());
            // Clearing all state here makes the next operation for this table attempt full
            // initialization again.
            this.uninitialize();
        }
        return status;
    }

    /**
     * Verifies whether the Cassandra keyspace exists.
     * @param keyspaceName The Cassandra keyspace name.
     * @return Whether the Cassandra keyspace exists.
     */
    private GGDataSource.Status verifyCassandraKeyspace(String keyspaceName)
    {
        // The handler never creates keyspaces, so a missing keyspace ABENDs initialization.
        if (!this.cassandraSession.doesKeyspaceExist(keyspaceName))
        {
            // The keyspace is not created by the handler; the user must create it.
            logger.error(new StringBuilder("The keyspace [")
                            .append(keyspaceName)
                            .append("] does not exist in Cassandra.  " + "The Cassandra keyspace is required.")
                            .toString());
            logger.error("The Cassandra keyspace controls the replication factor, duribility setting, and topology strategy.");
            logger.error("Users should consult the Cassandra documentation and create the Cassandra keyspace per their analysis of the requirements.");
            return GGDataSource.Status.ABEND;
        }
        else
            if (logger.isDebugEnabled())
                logger.debug(new StringBuilder("The keyspace [").append(keyspaceName).append("] exists in Cassandra.")
                                .toString());

        return GGDataSource.Status.OK;
    }

    /**
     * Reconcile the difference between a Golden Gate source table and a Cassandra table.
     *
     * @param keyspaceName The Cassandra keyspace.
     * @return The reconcile status.
     */
    private GGDataSource.Status reconcileCassandraTable(String keyspaceName, String tableName, TableMetaData ggTmeta)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;

        /* Initialize the flag which allows us to determine if the
         * Golden Gate source table and corresponding Cassandra table
         * have the same primary key columns.
         */
        this.primaryKeyColsAreSame = false;

        TableMetadata cassTmeta = this.cassandraSession.getCassandraTableMetadata(keyspaceName, tableName);
        if (cassTmeta != null)
        {
            // Determine if the Golden Gate source table and the Cassandra table
            // have the same primary key columns.
            this.primaryKeyColsAreSame = determineIfPrimaryKeyColsAreSame(ggTmeta, cassTmeta);

            List<Statement> alterTableStatements = this.cassandraDdlGenerator.buildAlterTableStms(ggTmeta, cassTmeta);
            for (Statement alterTableDdl : alterTableStatements)
            {
                // The session is flushed once, before the first DDL statement, so earlier writes
                // reach Cassandra under the old schema. Clearing the flag keeps later statements
                // in the same loop from flushing again. A failed flush returns before any DDL
                // runs.
                if (this.hasActiveOperations)
                {
                    status = this.cassandraSession.flush();
                    this.hasActiveOperations = false;
                }

                if (status != GGDataSource.Status.OK)
                {
                    logger.error("Failed to flush to Cassandra before execution of DDL.");
                    return status;
                }
                // This is checked per statement, but the loop ends at the first one. A
                // compact-storage table with any schema difference therefore always ABENDs, after
                // the flush has already happened.
                if (cassTmeta.getOptions().isCompactStorage())
                {
                    logger.error(new StringBuilder("Table [")
                                    .append(cassTmeta.getKeyspace())
                                    .append(".")
                                    .append(cassTmeta.getName())
                                    .append("] in Cassandra uses compact storage which means it cannot be altered.")
                                    .toString());
                    logger.error(new StringBuilder("Execution of alter statement failed: ")
                                    .append(alterTableDdl.toString())
                                    .toString());
                    status = GGDataSource.Status.ABEND;
                    break;
                }
                else
                {
                    status = this.cassandraSession.executeDDL(alterTableDdl);
                    if (status != GGDataSource.Status.OK)
                    {
                        logger.error(new StringBuilder("Failed in the execution of the Cassandra DDL:\n")
                                        .append(alterTableDdl)
                                        .toString());
                        break;
                    }
                }
            }
        }
        else
        {
            // The target Cassandra does not exist, create it.
            if (this.parameters.isCreateTableSupported())
            {
                logger.info(new StringBuilder("The Cassandra table [")
                                .append(tableName)
                                .append("] in keyspace [")
                                .append(keyspaceName)
                                .append("] does not exist.  " + "The GoldenGate Cassandra Handler will create it.")
                                .toString());

                Statement createTableDdl = this.cassandraDdlGenerator.buildCreateTableStm(keyspaceName, ggTmeta);

                status = this.cassandraSession.executeDDL(createTableDdl);
                // The table was just created from the source metadata, so its key is taken to
                // match the source key. Key updates are then detected from the operation type
                // alone.
                this.primaryKeyColsAreSame = true;
            }
            else
            {
                logger.error(new StringBuilder("The Cassandra table [")
                                .append(tableName)
                                .append("] in keyspace [")
                                .append(keyspaceName)
                                .append("] does not exist.  " + "The GoldenGate Cassandra Handler has not been configured for Cassandra table creation.")
                                .toString());

                // Without table creation enabled, a missing table stops processing.
                status = GGDataSource.Status.ABEND;
            }
        }

        return status;
    }

    /**
     * Builds a prepared statement for every type of replicated operation to be performed against Cassandra.
     *
     * @param keyspaceName The Cassandra keyspace name.
     * @param tableName The name of the table.
     * @param ggTmeta The Table metadata against which the table will be resolved.
     * @return The status.
     */
    private GGDataSource.Status buildPreparedStatements(String keyspaceName, String tableName, TableMetaData ggTmeta)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;

        // The metadata is read again because the ALTER or CREATE statements just executed may have
        // changed it.
        TableMetadata cassTmeta = this.cassandraSession.getCassandraTableMetadata(keyspaceName, tableName);
        if (cassTmeta == null)
        {
            logger.error(new StringBuilder("The Cassandra table [")
                            .append(tableName)
                            .append("] in keyspace [")
                            .append(keyspaceName)
                            .append("] does not exist.")
                            .toString());
            status = GGDataSource.Status.ABEND;
        }

        if (status == GGDataSource.Status.OK)
        {
            status = buildInsertPreparedStatement(ggTmeta, cassTmeta);
        }
        if (status == GGDataSource.Status.OK)
        {
            status = buildDeletePreparedStatement(ggTmeta, cassTmeta);
        }
        if (status == GGDataSource.Status.OK && !this.parameters.getCompressedUpdates())
        {
            // Only create an update prepared statement if the source trail file is non-compressed.
            status = buildUpdatePreparedStatement(ggTmeta, cassTmeta);
        }

        if (status != GGDataSource.Status.OK)
        {
            // Any build failure discards the statements and maps already built, so none is used
            // half-initialized.
            this.uninitialize();
        }

        return status;
    }

    /**
     * Builds an insert prepared statement.
     *
     * @param ggTmeta The Golden Gate table metadata.
     * @param cassTmeta The Cassandra table metadata.
     * @return The status.
     */
    private GGDataSource.Status buildInsertPreparedStatement(TableMetaData ggTmeta, TableMetadata cassTmeta)
    {
        this.insertMap = new CassandraToGGTableMap("insert");
        this.insertMap.setGGTableName(ggTmeta.getTableName().getOriginalName());
        this.insertMap.setCassQualifiedTableName(cassTmeta.getKeyspace().getName(), cassTmeta.getName());
        GGDataSource.Status status = GGDataSource.Status.OK;

        List<ColumnMetadata> primaryKeyList = cassTmeta.getPrimaryKey();
        int cassIndex = 0;
        // Bind indexes follow the Cassandra column order and count only mapped columns, so the
        // placeholders stay contiguous. For columns a, b and c where b has no source column, a
        // gets index 0 and c gets index 1, and the text becomes INSERT INTO ks.t (a, c) VALUES (?,
        // ?);.
        for (ColumnMetadata cassCmeta : cassTmeta.getColumns())
        {
            // Map the Golden Gate source column to the Cassandra column.
            ColumnMetaData ggCmeta = null;
            for (ColumnMetaData tmpggCmeta : ggTmeta.getColumnMetaData())
            {
                // Source and Cassandra names are matched case-insensitively, and the first source
                // column that matches wins.
                if (tmpggCmeta.getColumnName().equalsIgnoreCase(cassCmeta.getName()))
                {
                    ggCmeta = tmpggCmeta;
                    break;
                }
            }

            if (ggCmeta != null)
            {
                CassandraToGGColumnMap element = new CassandraToGGColumnMap();
                element.setCassColName(cassCmeta.getName());
                element.setPreparedStatementColIndex(cassIndex);
                // The key includes both partition key and clustering columns.
                element.setPrimaryKey(primaryKeyList.contains(cassCmeta));
                element.setCassDataType(cassCmeta.getType());
                element.setGgColName(ggCmeta.getOriginalColumnName());
                element.setGgColIndex(ggCmeta.getIndex());
                this.insertMap.addColumnMapElement(element);
                cassIndex++;
            }
            else
            {
                // Missing Golden Gate column to Cassandra column mapping.
                if (primaryKeyList.contains(cassCmeta))
                {
                    logger.error(new StringBuilder("The Cassandra table [")
                                    .append(this.insertMap.getCassQualifiedTableName())
                                    .append("] does not have any input mapping for the primary key column [")
                                    .append(cassCmeta.getName())
                                    .append("].")
                                    .toString());
                    status = GGDataSource.Status.ABEND;
                    break;
                }
                else
                {
                    logger.warn(new StringBuilder("The Cassandra table [")
                                    .append(this.insertMap.getCassQualifiedTableName())
                                    .append("] does not have any input mapping for the column [")
                                    .append(cassCmeta.getName())
                                    .append("].")
                                    .toString());
                }
            }
        }

        if (status == GGDataSource.Status.OK)
        {
            // Construct the insert prepared statement.
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ");
            sb.append(this.insertMap.getCassQualifiedTableName());
            sb.append(" (");
            boolean firstPass = true;
            for (CassandraToGGColumnMap element : this.insertMap.getColumnMap())
            {
                if (firstPass)
                {
                    firstPass = false;
                }
                else
                {
                    sb.append(", ");
                }
                sb.append(element.getCassColName());
            }
            sb.append(") VALUES (");
            firstPass = true;
            for (CassandraToGGColumnMap element : this.insertMap.getColumnMap())
            {
                if (firstPass)
                {
                    firstPass = false;
                    sb.append("?");
                }
                else
                {
                    sb.append(", ?");
                }
            }
            sb.append(");");
            String preparedStatement = sb.toString();
            this.insertMap.setPreparedStmText(preparedStatement);

            // Create the insert prepared statement.
            this.insertPreparedStatement = this.cassandraSession.generatePreparedStatement(preparedStatement);
            // A null statement from the session means preparation failed.
            if (this.insertPreparedStatement == null)
            {
                status = GGDataSource.Status.ABEND;
            }
            else if (this.parameters.getConsistencyLevel() != null)
            {
                // The consistency level set on the prepared statement applies to every statement
                // bound from it.
                this.insertPreparedStatement.setConsistencyLevel(parameters.getConsistencyLevel());
            }

            this.insertMap.logMapInfo();
        }

        return status;
    }

    /**
     * Builds an update prepared statement.
     *
     * @param ggTmeta The Golden Gate table metadata.
     * @param cassTmeta The Cassandra table metadata.
     * @return The status.
     */
    private GGDataSource.Status buildUpdatePreparedStatement(TableMetaData ggTmeta, TableMetadata cassTmeta)
    {
        this.updateMap = new CassandraToGGTableMap("update");
        this.updateMap.setGGTableName(ggTmeta.getTableName().getOriginalName());
        this.updateMap.setCassQualifiedTableName(cassTmeta.getKeyspace().getName(), cassTmeta.getName());
        GGDataSource.Status status = GGDataSource.Status.OK;

        // Create the columns to be updated in the map.  These are non-primary
        // key columns.
        List<ColumnMetadata> primaryKeyList = cassTmeta.getPrimaryKey();
        int cassIndex = 0;
        // Non-key columns are numbered first and key columns continue from cassIndex afterwards,
        // which matches the SET-then-WHERE order of the statement text. For key id and columns x
        // and y, the text is UPDATE ks.t SET x = ?, y = ? WHERE id = ?; with x at 0, y at 1 and id
        // at 2.
        for (ColumnMetadata cassCmeta : cassTmeta.getColumns())
        {
            if (primaryKeyList.contains(cassCmeta))
            {
                continue;
            }

            // Map the Golden Gate source column to the Cassandra column.
            ColumnMetaData ggCmeta = findCorrespondingGGColumn(cassCmeta, ggTmeta);
            if (ggCmeta != null)
            {
                CassandraToGGColumnMap element = new CassandraToGGColumnMap();
                element.setCassColName(cassCmeta.getName());
                element.setPreparedStatementColIndex(cassIndex);
                element.setPrimaryKey(false);
                element.setCassDataType(cassCmeta.getType());
                element.setGgColName(ggCmeta.getOriginalColumnName());
                element.setGgColIndex(ggCmeta.getIndex());
                this.updateMap.addColumnMapElement(element);
                cassIndex++;
            }
            else
            {
                // Missing Golden Gate column to Cassandra column mapping.
                logger.warn(new StringBuilder("The Cassandra table [")
                                .append(this.updateMap.getCassQualifiedTableName())
                                .append("] does not have any input mapping for the column [")
                                .append(cassCmeta.getName())
                                .append("].")
                                .toString());
            }
        }

        // Zero means every Cassandra column is a key column, or no non-key column has a source
        // mapping. A SET clause would then be empty, so no update statement is prepared and the
        // status stays OK.
        if (cassIndex == 0)
        {
            logger.info(new StringBuilder("The Cassandra table [")
                            .append(this.updateMap.getCassQualifiedTableName())
                            .append("] does not contain any columns that are not primary key columns.  " + "Skipping creation of a prepared statement for update operations.")
                            .toString());
            this.updateMap = null;
            this.updatePreparedStatement = null;
            return status;
        }

        // Create the primary key columns in the map.
        for (ColumnMetadata cassCmeta : cassTmeta.getPrimaryKey())
        {
            // Map the Golden Gate source column to the Cassandra column.
            ColumnMetaData ggCmeta = findCorrespondingGGColumn(cassCmeta, ggTmeta);

            if (ggCmeta != null)
            {
                CassandraToGGColumnMap element = new CassandraToGGColumnMap();
                element.setCassColName(cassCmeta.getName());
                element.setPreparedStatementColIndex(cassIndex);
                element.setPrimaryKey(true);
                element.setCassDataType(cassCmeta.getType());
                element.setGgColName(ggCmeta.getOriginalColumnName());
                element.setGgColIndex(ggCmeta.getIndex());
                this.updateMap.addColumnMapElement(element);
                cassIndex++;
            }
            else
            {
                // Missing primary key Golden Gate source column to Cassandra column mapping.
                logger.error(new StringBuilder("The Cassandra table [")
                                .append(this.updateMap.getCassQualifiedTableName())
                                .append("] does not have any input mapping for the primary key column [")
                                .append(cassCmeta.getName())
                                .append("].  " + "Primary keys must have values.")
                                .toString());
                status = GGDataSource.Status.ABEND;
                break;
            }
        }

        if (status == GGDataSource.Status.OK)
        {
            // Construct the update prepared statement.
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ");
            sb.append(this.updateMap.getCassQualifiedTableName());
            sb.append(" SET ");
            boolean firstPass = true;
            for (CassandraToGGColumnMap element : this.updateMap.getColumnMap())
            {
                if (!element.isPrimaryKey())
                {
                    if (firstPass)
                    {
                        firstPass = false;
                    }
                    else
                    {
                        sb.append(", ");
                    }
                    sb.append(element.getCassColName()).append(" = ?");
                }
            }
            sb.append(" WHERE ");
            firstPass = true;
            for (CassandraToGGColumnMap element : this.updateMap.getColumnMap())
            {
                if (element.isPrimaryKey())
                {
                    if (firstPass)
                    {
                        firstPass = false;
                    }
                    else
                    {
                        sb.append(" AND ");
                    }
                    sb.append(element.getCassColName()).append(" = ?");
                }
            }

            sb.append(";");
            String preparedStatement = sb.toString();
            this.updateMap.setPreparedStmText(preparedStatement);

            // Create the update prepared statement.
            this.updatePreparedStatement = this.cassandraSession.generatePreparedStatement(preparedStatement);
            if (this.updatePreparedStatement == null)
            {
                status = GGDataSource.Status.ABEND;
            }
            else if (this.parameters.getConsistencyLevel() != null)
            {
                this.updatePreparedStatement.setConsistencyLevel(parameters.getConsistencyLevel());
            }

            this.updateMap.logMapInfo();
        }

        return status;
    }

    /**
     * Builds a delete prepared statement.
     *
     * @param ggTmeta The Golden Gate table metadata.
     * @param cassTmeta The Cassandra table metadata.
     * @return The status.
     */
    private GGDataSource.Status buildDeletePreparedStatement(TableMetaData ggTmeta, TableMetadata cassTmeta)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;

        // Create the delete map.
        this.deleteMap = new CassandraToGGTableMap("delete");
        this.deleteMap.setGGTableName(ggTmeta.getTableName().getOriginalName());
        this.deleteMap.setCassQualifiedTableName(cassTmeta.getKeyspace().getName(), cassTmeta.getName());

        // Create the primary key columns in the map.
        int cassIndex = 0;
        // The delete map holds only key columns, in Cassandra primary key order.
        // isPrimaryKeyUpdate reuses it to compare key values.
        for (ColumnMetadata cassCmeta : cassTmeta.getPrimaryKey())
        {
            // Map the Golden Gate source column to the Cassandra column.
            ColumnMetaData ggCmeta = findCorrespondingGGColumn(cassCmeta, ggTmeta);

            if (ggCmeta != null)
            {
                CassandraToGGColumnMap element = new CassandraToGGColumnMap();
                element.setCassColName(cassCmeta.getName());
                element.setPreparedStatementColIndex(cassIndex);
                element.setPrimaryKey(true);
                element.setCassDataType(cassCmeta.getType());
                element.setGgColName(ggCmeta.getOriginalColumnName());
                element.setGgColIndex(ggCmeta.getIndex());
                this.deleteMap.addColumnMapElement(element);
                cassIndex++;
            }
            else
            {
                // Missing primary key Golden Gate source column to Cassandra column mapping.
                logger.error(new StringBuilder("The Cassandra table [")
                                .append(this.deleteMap.getCassQualifiedTableName())
                                .append("] does not have any input mapping for the primary key column [")
                                .append(cassCmeta.getName())
                                .append("].")
                                .toString());
                status = GGDataSource.Status.ABEND;
                break;
            }
        }

        if (status == GGDataSource.Status.OK)
        {
            // Construct the delete prepared statement.
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ");
            sb.append(this.deleteMap.getCassQualifiedTableName());
            sb.append(" WHERE ");
            boolean firstPass = true;
            for (CassandraToGGColumnMap element : this.deleteMap.getColumnMap())
            {
                if (firstPass)
                {
                    firstPass = false;
                }
                else
                {
                    sb.append(" AND ");
                }
                sb.append(element.getCassColName()).append(" = ?");
            }
            sb.append(";");
            String preparedStatement = sb.toString();
            this.deleteMap.setPreparedStmText(preparedStatement);

            // Create the delete prepared statement.
            this.deletePreparedStatement = this.cassandraSession.generatePreparedStatement(preparedStatement);
            if (this.deletePreparedStatement == null)
            {
                status = GGDataSource.Status.ABEND;
            }
            else if (this.parameters.getConsistencyLevel() != null)
            {
                this.deletePreparedStatement.setConsistencyLevel(parameters.getConsistencyLevel());
            }

            this.deleteMap.logMapInfo();

        }

        return status;
    }

    /**
     * Persists a Golden Gate insert operation to Cassandra.
     *
     * @param currentTx The current transaction information.
     * @param op The insert to be persisted to Cassandra.
     * @return The status of the operation.
     */
    private GGDataSource.Status processInsert(Tx currentTx, Op op)
    {
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("Processing insert operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append(" ] at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());

        GGDataSource.Status status = GGDataSource.Status.OK;

        // Bind the Golden Gate column data to the prepared statement.
        BoundStatement stm = this.insertPreparedStatement.bind();
        for (CassandraToGGColumnMap element : this.insertMap.getColumnMap())
        {
            DsColumn ggCol = op.getColumn(element.getGgColIndex());
            // Only key columns are checked for a null or missing after value, and such a column
            // ABENDs the insert. A null regular column is passed to the converter as is.
            if (element.isPrimaryKey() && ((ggCol.getAfter() == null) || (ggCol.getAfter().isValueNull())))
            {
                logger.error(new StringBuilder("Error mapping insert operation for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("].  Column data [")
                                .append(element.getGgColName())
                                .append("] at trail position [")
                                .append(op.getPosition())
                                .append("] is null or missing in the trail info and is ")
                                .append("a primary key in the corresponding Cassandra table.")
                                .toString());
                status = GGDataSource.Status.ABEND;
            }
            if (status == GGDataSource.Status.OK)
                status = this.dataConverter.bindField(stm, element, ggCol.getAfter());

            if (status != GGDataSource.Status.OK)
                break;
        }

        // Perform the insert.
        if (status == GGDataSource.Status.OK)
        {
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("Executing the insert prepared statement: ")
                                .append(stm.preparedStatement().getQueryString())
                                .toString());
            status = cassandraSession.execute(stm, op.getTableName().getOriginalName(), op.getPosition());

        }

        if (status != GGDataSource.Status.OK)
        {
            logger.error(new StringBuilder("The insert operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] failed as position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        }

        return status;
    }

    /**
     * Deletes a Cassandra row to reflect a Golden Gate delete operation.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return The status.
     */
    private GGDataSource.Status processDelete(Tx currentTx, Op op)
    {
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("Processing delete operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append(" ] at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        GGDataSource.Status status = GGDataSource.Status.OK;

        // Bind the Golden Gate column data to the prepared statement.
        BoundStatement stm = this.deletePreparedStatement.bind();
        for (CassandraToGGColumnMap element : this.deleteMap.getColumnMap())
        {
            DsColumn ggCol = op.getColumn(element.getGgColIndex());
            // Deletes, including the delete half of a key update, bind the before image, which
            // holds the key of the row as it was. Every column in the delete map is a key column,
            // so any missing or null before value fails the operation.
            if ((ggCol.getBefore() == null) || (ggCol.getBefore().isValueNull()))
            {
                logger.error(new StringBuilder("Error mapping delete operation for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("].  Column data [")
                                .append(element.getGgColName())
                                .append("] at trail position [")
                                .append(op.getPosition())
                                .append("] is null or missing in the trail info and is ")
                                .append("a primary key in the corresponding Cassandra table.")
                                .toString());
                status = GGDataSource.Status.ABEND;
            }
            if (status == GGDataSource.Status.OK)
                status = this.dataConverter.bindField(stm, element, ggCol.getBefore());

            if (status != GGDataSource.Status.OK)
                break;
        }

        // Perform the delete.
        if (status == GGDataSource.Status.OK)
        {
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("Executing the delete prepared statement: ")
                                .append(stm.preparedStatement().getQueryString())
                                .toString());
            status = cassandraSession.execute(stm, op.getTableName().getOriginalName(), op.getPosition());

        }

        if (status != GGDataSource.Status.OK)
        {
            logger.error(new StringBuilder("The delete operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] failed as position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        }

        return status;
    }

    /**
     * Deletes all Cassandra rows.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return The status.
     */
    private GGDataSource.Status processTruncate(Tx currentTx, Op op)
    {
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("Processing truncate operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append(" ] at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());

        // Perform the truncate.
        Truncate truncate = QueryBuilder.truncate(this.insertMap.getCassKeyspace(), this.insertMap.getCassTableName());
        if (this.parameters.getConsistencyLevel() != null)
            truncate.setConsistencyLevel(this.parameters.getConsistencyLevel());
        GGDataSource.Status status = this.cassandraSession.execute(truncate,
                        op.getTableName().getOriginalName(),
                        op.getPosition());

        if (status != GGDataSource.Status.OK)
        {
            logger.error(new StringBuilder("The truncate operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] failed at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        }

        return status;
    }

    /**
     * Processes a primary key update operation.  This may not be possible due to
     * missing column information in the source trail file.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return The status.
     */
    private GGDataSource.Status processPrimaryKeyUpdate(Tx currentTx, Op op)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;
        // The delete-insert needs full images. The delete binds the before values of the key, and
        // the insert binds the after values of every mapped column. Compressed trails do not carry
        // both, so a key change cannot be applied.
        if (this.parameters.getCompressedUpdates())
        {
            logger.error(new StringBuilder("The update operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] at position [")
                            .append(op.getPosition())
                            .append("] changes a primary key in the corresponding Cassandra table.")
                            .toString());
            logger.error("Primary keys are immutable for Cassandra rows.");
            logger.error("Primary key updates must be treated as a delete-insert operation in Cassandra " + "and requires the complete before and after image data (no-compressed) in the source trail file.");
            status = GGDataSource.Status.ABEND;
        }
        else
        {
            // Process the update as a delete insert.
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("The update operation for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("] as position [")
                                .append(op.getPosition())
                                .append("] results in a primary key change in the corresponding " + "Cassandra table.  The operation will be processed as a delete-insert.")
                                .toString());
            // The delete removes the row under the old key taken from the before image. The insert
            // then writes the row under the new key taken from the after image. The insert runs
            // only if the delete succeeded.
            status = this.processDelete(currentTx, op);
            if (status == GGDataSource.Status.OK)
            {
                status = this.processInsert(currentTx, op);
            }

            if (status != GGDataSource.Status.OK)
            {
                logger.error(new StringBuilder("The primary key update operation for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("] failed at position [")
                                .append(op.getPosition())
                                .append("].")
                                .toString());
            }
        }

        return status;
    }

    /**
     * Updates a Cassandra row based on a Golden Gate update operation.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return The status.
     */
    private GGDataSource.Status processNoCompressedUpdate(Tx currentTx, Op op)
    {
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("Processing a no-compressed update operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append(" ] at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        GGDataSource.Status status = GGDataSource.Status.OK;

        // No update prepared statement means no mapped non-key column to SET, so the update is
        // skipped with a warning and the status stays OK, as on the compressed path.
        if (this.updatePreparedStatement == null)
        {
            logger.warn(new StringBuilder("The update operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] at position [")
                            .append(op.getPosition())
                            .append("] has no columns to update in the corresponding " + "Cassandra table.  Operation ignored.")
                            .toString());
            return status;
        }

        // Bind the Golden Gate column data to the prepared statement.
        BoundStatement stm = this.updatePreparedStatement.bind();
        for (CassandraToGGColumnMap element : this.updateMap.getColumnMap())
        {
            DsColumn ggCol = op.getColumn(element.getGgColIndex());
            // Only a missing after image is handled here. An after image holding a null value goes
            // to the converter like any other value. A missing regular column is bound as null,
            // which writes null to that column in Cassandra.
            if (ggCol.getAfter() == null)
            {
                if (!element.isPrimaryKey())
                {
                    // Looks like the source trail file is missing required column data.
                    // The Cassandra handler should have been explicitly configured to process
                    // the compress updates.
                    if (!warned)
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append("The Cassandra Handler is configured for complete before and after images for updates.")
                                        .append(System.lineSeparator());
                        sb.append("However, the Cassandra Handler has encounted a missing column when performing an update operation.")
                                        .append(System.lineSeparator());
                        sb.append("This may indicate that the source trail file contains compressed updates (only primary keys and the columns which changed) and thus incorrect configuration.")
                                        .append(System.lineSeparator());
                        sb.append("Missing columns will be treated as nulls for updates.")
                                        .append(System.lineSeparator());
                        sb.append("Users may want to review their source trail definitions and Cassandra Handler configuration.");
                        logger.warn(sb.toString());
                        warned = true;
                    }
                    status = this.dataConverter.bindField(stm, element, null);
                }
                else
                {
                    // A missing key value ABENDs, because the WHERE clause needs every key column
                    // bound.
                    status = GGDataSource.Status.ABEND;
                    logger.error(new StringBuilder("A primary key value for column [")
                                    .append(element.getGgColName())
                                    .append("] is missing processing an update for table [")
                                    .append(op.getTableName().getOriginalName())
                                    .append(" ] at position [")
                                    .append(op.getPosition())
                                    .append("].")
                                    .toString());
                }
            }
            else
            {
                status = this.dataConverter.bindField(stm, element, ggCol.getAfter());
            }
            if (status != GGDataSource.Status.OK)
                break;
        }

        // Perform the update.
        if (status == GGDataSource.Status.OK)
        {
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("Executing the no-compressed update prepared statement: ")
                                .append(stm.preparedStatement().getQueryString())
                                .toString());
            status = cassandraSession.execute(stm, op.getTableName().getOriginalName(), op.getPosition());

        }

        if (status != GGDataSource.Status.OK)
        {
            logger.error(new StringBuilder("The update operation on no-compressed data for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] failed at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        }

        return status;
    }

    /**
     * Updates a Cassandra row based on a Golden Gate update operation.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return The status.
     */
    private GGDataSource.Status processCompressedUpdate(Tx currentTx, Op op)
    {
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("Processing a compressed update operation for table [")
                            .append(op.getTableName().getOriginalName())
                            .append(" ] at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        GGDataSource.Status status = GGDataSource.Status.OK;

        // Compressed updates use the insert column mapping.
        Update update = QueryBuilder.update(this.insertMap.getCassKeyspace(), this.insertMap.getCassTableName());
        boolean containsSet = false;
        // The statement is built per operation from the insert map. It therefore covers key and
        // regular columns even when no update prepared statement exists.
        for (CassandraToGGColumnMap element : this.insertMap.getColumnMap())
        {
            DsColumn ggCol = op.getColumn(element.getGgColIndex());
            if (!element.isPrimaryKey())
            {
                // A regular column with no after image is left out of SET and keeps its current
                // value in Cassandra. A column whose after image holds a null value is still
                // included in SET.
                if (ggCol.getAfter() != null)
                {
                    Object obj;
                    try
                    {
                        obj = this.dataConverter.convertField(element, ggCol.getAfter());
                    }
                    catch(Exception e)
                    {
                        logger.error(new StringBuilder("Update operation for table [").append(op.getTableName().getOriginalName()).append("] at position [").append(op.getPosition()).append("] failed in the conversion for column [").append(element.getGgColName()).append("].").toString(), e);
                        status = GGDataSource.Status.ABEND;
                        break;
                    }
                    update.with(QueryBuilder.set(element.getCassColName(), obj));
                    containsSet = true;
                }
            }
            else
            {
                // Key columns go into the WHERE clause from the after image. For a Cassandra
                // source, a missing or null key value is skipped rather than rejected, which
                // leaves that column out of the WHERE clause.
                if ((ggCol.getAfter() != null) && (!ggCol.getAfter().isValueNull()))
                {
                    Object obj;
                    try
                    {
                        obj = this.dataConverter.convertField(element, ggCol.getAfter());
                    }
                    catch(Exception e)
                    {
                        logger.error(new StringBuilder("Update operation for table [").append(op.getTableName().getOriginalName()).append("] at position [").append(op.getPosition()).append("] failed in the conversion for column [").append(element.getGgColName()).append("].").toString(), e);
                        status = GGDataSource.Status.ABEND;
                        break;
                    }
                    update.where(QueryBuilder.eq(element.getCassColName(), obj));
                }
                else
                {
                    if (!isCassandraSource) {
                        logger.error(new StringBuilder("Update operation for table [")
                        .append(op.getTableName().getOriginalName())
                        .append("] at position [")
                        .append(op.getPosition())
                        .append("] has a null or missing value for column [")
                        .append(element.getGgColName())
                        .append("] which maps to a primary key column in the corresponding Cassandra table.")
                        .toString());
                        logger.error("Cassandra primary keys cannot be null.");
                        status = GGDataSource.Status.ABEND;
                        break;
                    }
                }
            }
        }

        // Perform the update.
        if (status == GGDataSource.Status.OK)
        {
            if (this.parameters.getConsistencyLevel() != null)
                update.setConsistencyLevel(this.parameters.getConsistencyLevel());

            // When no regular column had an after image, the update is skipped with a warning and
            // the status stays OK, since an UPDATE needs at least one SET.
            if (containsSet)
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace(new StringBuilder("Executing the compressed update: ").append(update.toString()).toString());
                }
                status = this.cassandraSession.execute(update, op.getTableName().getOriginalName(), op.getPosition());
            }
            else
                logger.warn(new StringBuilder("The update operation on compressed data for table [")
                                .append(op.getTableName().getOriginalName())
                                .append("] at position [")
                                .append(op.getPosition())
                                .append("] resulted in no column data changes in the corresponding " + "Cassandra table.  Operation ignored.")
                                .toString());
        }

        if (status != GGDataSource.Status.OK)
        {
            logger.error(new StringBuilder("The update operation on compressed data for table [")
                            .append(op.getTableName().getOriginalName())
                            .append("] failed at position [")
                            .append(op.getPosition())
                            .append("].")
                            .toString());
        }

        return status;

    }

    /**
     * Finds the corresponding Golden Gate meta data column based on the Cassandra
     * source table metadata column.
     *
     * @param cassCmeta The Cassandra column meta data
     * @param ggTmeta The Golden Gate table meta data.
     * @return The corresponding Golden Gate column meta data.
     */
    private ColumnMetaData findCorrespondingGGColumn(ColumnMetadata cassCmeta, TableMetaData ggTmeta)
    {
        // Map the Golden Gate source column to the Cassandra column.
        ColumnMetaData ggCmeta = null;
        for (ColumnMetaData tmpggCmeta : ggTmeta.getColumnMetaData())
        {
            if (tmpggCmeta.getColumnName().equalsIgnoreCase(cassCmeta.getName()))
            {
                ggCmeta = tmpggCmeta;
                break;
            }
        }

        return ggCmeta;
    }

    /**
     * Must determine if a Golden Gate update operation is all update or also contains
     * primary key changes which is not allowed in Cassandra.
     *
     * @param currentTx The current transaction.
     * @param op The operation being processed.
     * @return Whether the updated operation contains a primary key update.
     */
    private boolean isPrimaryKeyUpdate(Tx currentTx, Op op)
    {
        boolean primaryKeyUpdate = false;

        // When the key columns differ between the source and Cassandra, the source's own
        // key-update flag cannot be relied on. Each Cassandra key column is compared before and
        // after instead. For key (id, region), a before image of (1, "EU") and an after image of
        // (1, "US") is a key update.
        if (!this.primaryKeyColsAreSame)
        {
            /* In this block of code, the primary key columns need to be compared to
             * determine if a update operation has a primary key column value that
             * has changed.
             */

            // Loop through the delete map.  The delete map is built from the Cassandra primary key columns.
            DsColumn ggCol;
            Iterator<CassandraToGGColumnMap> iterator = this.deleteMap.getColumnMap().iterator();
            while (iterator.hasNext())
            {
                CassandraToGGColumnMap element = iterator.next();
                ggCol = op.getColumn(element.getGgColIndex());

                // Missing images are thrown as GGException rather than returned as a status, so
                // the caller's status handling is bypassed.
                if ((ggCol.getBefore() == null) || (ggCol.getAfter() == null))
                {
                    String err = new StringBuilder("The primary key column [").append(element.getGgColName()).append("] in table [").append(op.getTableName().getOriginalName()).append("] is missing a before or after value.").toString();
                    logger.error(err);
                    throw new GGException(err);
                }

                if (!ggCol.getBeforeValue().equals(ggCol.getAfterValue()))
                {
                    primaryKeyUpdate = true;
                    break;
                }
            }
        }
        else
            primaryKeyUpdate = op.getOpType().isPkUpdate();

        return primaryKeyUpdate;
    }

    /**
     * Is called on transaction commit.  Resets any flags to track active transactions.
     */
    public void transactionCommit()
    {
        // After a commit nothing is pending, so a later ALTER need not flush first.
        this.hasActiveOperations = false;
    }

    /**
     * Maps the Golden Gate source three-part table name to the Cassandra
     * keyspace.  If there is a catalog name then the catalog is
     * prepended to the schema sperated by an underscore. If there is no
     * catalog name the schema name is used as was.
     *
     * @param tn: A Golden Gate source table name object.
     * @return A keyspace name.
     */
    private String getMappedKeyspaceName(TableName tn)
    {
        // Catalog "SALES" and schema "APP" give keyspace "SALES_APP", and no catalog with schema
        // "APP" gives "APP". A null or empty schema with no catalog throws ConfigException, which
        // escapes processOperation instead of returning a status.
        String catalogName = tn.getOriginalCatalogName();
        String schemaName = tn.getOriginalSchemaName();
        String keyspaceName = null;

        if ((catalogName != null) && (!catalogName.isEmpty()))
        {
            keyspaceName = new StringBuilder(catalogName).append("_").append(schemaName).toString();
        }
        else
        {
            if ((schemaName != null) && (!schemaName.isEmpty()))
            {
                keyspaceName = schemaName;
            }
            else
            {
                logger.error(schemaName);

                throw new ConfigException(new StringBuilder("The source table [")
                                .append(tn.getOriginalName())
                                .append("] does not contain " + "a schema name to map to a keyspace in Cassandra.")
                                .toString());
            }
        }

        return keyspaceName;
    }

    /**
     * Determines whether the source table key columns and the Cassandra
     * primary key columns are the same set of columns.
     */
    private boolean determineIfPrimaryKeyColsAreSame(TableMetaData ggTmeta, TableMetadata cassTmeta)
    {
        boolean areSame = true;

        List<ColumnMetaData> listSource = ggTmeta.getKeyColumns();
        List<ColumnMetadata> listTarget = cassTmeta.getPrimaryKey();
        
        // Key sets are compared by count and by case-insensitive name, ignoring order. Source keys
        // (ID, REGION) match Cassandra keys (region, id), while (ID) does not match (id, region).
        if (listSource.size() != listTarget.size())
        {
            areSame = false;
        }
        else
        {
            for (ColumnMetaData keycolSource : listSource)
            {
                boolean found = false;
                for (ColumnMetadata keycolTarget : listTarget)
                {
                    if (keycolSource.getColumn().getOriginalColumnName().equalsIgnoreCase(keycolTarget.getName()))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    areSame = false;
                    break;
                }
            }
        }
        return areSame;
    }
}
