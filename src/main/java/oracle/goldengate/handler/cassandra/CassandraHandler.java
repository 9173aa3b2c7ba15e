/*
 * Receives replicated change events from the GoldenGate data source framework and sends each row
 * operation to a CassandraTablesManager, which owns the Cassandra session and the per-table state.
 * Settings arrive through the setters, which write into one shared CassandraParameters object, and
 * init reads them. So the setters must be called before init, which logs a summary of the settings
 * and then builds and connects the tables manager. In operation mode each operation is applied as
 * it arrives; otherwise the buffered operations are replayed at commit. Commits that reach an OK
 * status end with a flush through the manager, and DDL or metadata events uninitialize the cached
 * state of the named table.
 */
package oracle.goldengate.handler.cassandra;

import oracle.goldengate.datasource.AbstractHandler;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Cassandra handler bridges GoldenGate changed data to Cassandra.
 *
 */
public class CassandraHandler extends AbstractHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CassandraHandler.class);

    /**
     * Holds both the configuration set through the setters and the counters reported by
     * reportStatus; init hands this same instance to the tables manager.
     */
    private CassandraParameters parameters = new CassandraParameters();
    /**
     * Created only in init; the event methods and destroy all dereference it, so they rely on init
     * having run.
     */
    private CassandraTablesManager tablesManager;

    /**
     * Construct a Cassandra handler using a default transaction operation mode of TxOpMode.tx.
     */
    public CassandraHandler()
    {
        // The framework uses this constructor through CassandraHandlerFactory, so handlers it
        // creates start with TxOpMode.tx.
        this(TxOpMode.tx);
    }

    /**
     * Construct a Cassandra handler using the provided transaction operation mode to determine the size of
     * the committed transaction units.
     * @param mode The TxOpMode
     */
    public CassandraHandler(TxOpMode mode)
    {
        super(mode);
    }

    /** {@inheritDoc} */
    @Override
    public void init(DsConfiguration conf, DsMetaData metaData)
    {
        super.init(conf, metaData);

        // The summary is built only when info logging is on, so the string work is skipped
        // otherwise.
        if(logger.isInfoEnabled())
        {
            StringBuilder sb = new StringBuilder();

            sb.append(System.lineSeparator()).append("**** Begin Cassandra Handler - Configuration Summary ****");
            sb.append(System.lineSeparator()).append("  Mode of operation is set to ").append(this.getMode()).append(".");

            sb.append(System.lineSeparator()).append("  The Cassandra cluster contact point(s) is [").append(parameters.getContactPoints()).append("].");

            if(parameters.getCompressedUpdates())
            {
                sb.append(System.lineSeparator()).append("  The handler has been configured for GoldenGate compressed updates (partial image updates).");
            }
            else
            {
                sb.append(System.lineSeparator()).append("  The handler has been configured for GoldenGate non-compressed updates (full image updates).");
            }

            // A port of zero or below is left out of the summary and is treated as not explicitly
            // set.
            if(parameters.getPort() > 0)
            {
                sb.append(System.lineSeparator()).append("  The Cassandra connection port has been set to [").append(parameters.getPort()).append("].");
            }

            sb.append(System.lineSeparator()).append("  Sending data to Cassandra in [").append(parameters.getCassandraMode().name()).append("] mode.");

            if(parameters.isDefaultDataConverterClass())
            {
                sb.append(System.lineSeparator()).append("  Using the default Cassandra Handler data type converter.");
            }
            else
            {
                sb.append(System.lineSeparator()).append("  Using the a custom data type converter class: ").append(parameters.getDataConverterClass());
            }

            // A null consistency level means none was configured, and the summary reports that the
            // default applies.
            if(parameters.getConsistencyLevel() == null)
            {
                sb.append(System.lineSeparator()).append("  The Cassandra consistency level is unset.  The default setting will be used.");
            }
            else
            {
                sb.append(System.lineSeparator()).append("  The Cassandra consistency level has been set to [").append(parameters.getConsistencyLevel().name()).append("].");
            }

            sb.append(System.lineSeparator()).append("  Cassandra Handler DDL handling:");

            if(parameters.isCreateTableSupported())
            {
                sb.append(System.lineSeparator()).append("    The handler will create tables in Cassandra if they do not exist.");
            }
            else
            {
                sb.append(System.lineSeparator()).append("    The handler will not create tables in Cassandra if they do not exist.");
            }

            if(parameters.isAddColumnSupported())
            {
                sb.append(System.lineSeparator()).append("    The handler will add columns to Cassandra tables for columns in the source metadata that do not exist in Cassandra.");
            }
            else
            {
                sb.append(System.lineSeparator()).append("    The handler will not add columns to Cassandra tables for columns in the source metadata that do not exist in Cassandra.");
            }

            if(parameters.isDropColumnSupported())
            {
                sb.append(System.lineSeparator()).append("    The handler will drop columns in Cassandra tables for columns that do not exist in the source metadata.");
            }
            else
            {
                sb.append(System.lineSeparator()).append("    The handler will not drop columns in Cassandra tables for columns that do not exist in the source metadata.");
            }
            sb.append(System.lineSeparator()).append("**** End Cassandra Handler - Configuration Summary ****");
            sb.append(System.lineSeparator());
            logger.info(sb.toString());
        }

        // The manager gets the same parameters object and opens its Cassandra session in its own
        // init.
        tablesManager = new CassandraTablesManager();
        tablesManager.setCassandraParameters(parameters);
        GGDataSource.Status status = tablesManager.init();
        // Any status other than OK stops start-up with a ConfigException instead of returning a
        // status.
        if(status != GGDataSource.Status.OK)
        {
            logger.error("Initialization of the Cassandra Handler failed.");
            throw new ConfigException("Initialization of the Cassandra Handler failed.");
        }
    }

    /** {@inheritDoc} */
    @Override
    public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op)
    {
        // In transaction mode the base status is returned unchanged; in operation mode it is
        // replaced by the result of applying the operation.
        GGDataSource.Status status = super.operationAdded(e, tx, op);

        if(this.isOperationMode())
        {
            // A new Tx adapter is built for every operation in this mode.
            Tx txAdapt = new Tx(tx, this.getMetaData(), this.getConfig());

            TableMetaData tMeta = op.getTableMetaData();
            // Table metadata comes from the operation itself rather than from the handler's
            // DsMetaData.
            Op opAdapt = new Op(op, tMeta, getConfig());
            status = tablesManager.processOp(txAdapt, opAdapt);
        }

        return status;
    }

    /** {@inheritDoc} */
    @Override
    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx)
    {
        GGDataSource.Status status = super.transactionCommit(e, tx);
        // The transaction counter rises on every commit, before any write is attempted and
        // whatever its outcome.
        parameters.incrementTx();

        // In transaction mode the buffered operations are applied here in their order, all sharing
        // one Tx adapter.
        if(!this.isOperationMode())
        {
            Tx txAdapt = new Tx(tx, this.getMetaData(), this.getConfig());

            // Process the buffered operations, stopping at the first failure
            for(DsOperation op : tx.getOperations())
            {
                TableMetaData tMeta = op.getTableMetaData();
                Op opAdapt = new Op(op, tMeta, getConfig());
                status = tablesManager.processOp(txAdapt, opAdapt);
                if(status != GGDataSource.Status.OK)
                {
                    // Later operations in the transaction are skipped. For example, with three
                    // operations where the second fails, the third is never applied.
                    break;
                }
            }
        }

        // Only an OK status reaches the flush. In operation mode that status is the base commit's
        // result; in transaction mode it is the last processed operation's.
        if(status == GGDataSource.Status.OK)
        {
            status = tablesManager.transactionCommit();

        }

        return status;
    }

    /** {@inheritDoc} */
    @Override
    public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText)
    {
        GGDataSource.Status status = super.ddlOperation(opType, objectType, objectName, ddlText);
        // Every DDL event is counted, whatever status the base class returned.
        parameters.incrementDdlOpCnt();

        // The object name from the DDL event finds a cached table only if it equals the original
        // table name that the manager uses as its key.
        tablesManager.notifyMetadataChanged(objectName);

        return status;
    }

    /** {@inheritDoc} */
    @Override
    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta)
    {
        GGDataSource.Status status = super.metaDataChanged(e, meta);
        // The event source is cast to TableMetaData, so this path expects metadata events to be
        // raised for a table.
        TableMetaData tMeta = (TableMetaData) e.getEventSource();
        tablesManager.notifyMetadataChanged(tMeta.getTableName().getOriginalName());
        return status;
    }

    /** {@inheritDoc} */
    @Override
    public void destroy()
    {
        logger.debug("Cassandra Handler destroy");
        super.destroy();
        // Runs after the base destroy; the manager releases its table managers, then flushes and
        // closes the session.
        tablesManager.destroy();
    }

    /**
     * Builds a one-line summary from the counters in the shared parameters. This handler itself
     * increments only the transaction and DDL counts; the others are read from the same object.
     */
    public String reportStatus()
    {
        logger.debug("Invoked HBase Handler method \"reportStatus\".");

        StringBuilder sb =  new StringBuilder();

        sb.append("Status report: mode=").append(this.getMode());
        sb.append(", transactions=").append(parameters.getTxCnt());
        sb.append(", operations=").append(parameters.getOperationCnt());
        sb.append(", inserts=").append(parameters.getInsertCnt());
        sb.append(", updates=").append(parameters.getUpdateCnt());
        sb.append(", deletes=").append(parameters.getDeleteCnt());
        sb.append(", truncates=").append(parameters.getTruncateCnt());
        sb.append(", ddl operations=").append(parameters.getDdlOpCnt());

        return sb.toString();
    }

    /**
     * Each setter only stores its value in the shared parameters; init reads them when it builds
     * the tables manager and its session.
     */
    public void setContactPoints(String cps)
    {
        parameters.setContactPoints(cps);
    }

    public void setUsername(String un)
    {
        parameters.setUsername(un);
    }

    public void setPassword(String pw)
    {
        parameters.setPassword(pw);
    }

    public void setCompressedUpdates(boolean cu)
    {
        parameters.setCompressedUpdates(cu);
    }

    public void setDdlHandling(String handling)
    {
        parameters.setDdlHandling(handling);
    }

    public void setCassandraMode(String mode)
    {
        parameters.setCassandraMode(mode);
    }

    public void setConsistencyLevel(String level)
    {
        parameters.setConsistencyLevel(level);
    }

    public void setDataConverterClass(String dcc)
    {
        parameters.setDataConverterClass(dcc);
    }

    public void setWithSSL(boolean withSSL)
    {
        parameters.setWithSSL(withSSL);
    }

    public void setSSLOptionsClassName(String sslOptionsClassName)
    {
        parameters.setSSLOptionsClassName(sslOptionsClassName);
    }

    public void setPort(int port)
    {
        parameters.setPort(port);
    }
}
