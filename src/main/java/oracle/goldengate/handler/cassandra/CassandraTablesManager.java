/*
 * Owns one Cassandra session and one DDL generator. Both, together with the parameters, go to a
 * per-table manager that is created lazily the first time an operation names that table. Tables
 * are keyed by their original name, so metadata change notices must use that form to find an
 * entry. setCassandraParameters must come before init, and init before every other call, because
 * init creates the map and the session.
 */
package oracle.goldengate.handler.cassandra;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;
import oracle.goldengate.handler.cassandra.session.CassandraSession;
import oracle.goldengate.handler.cassandra.session.CassandraSessionFactory;

/**
 * Manages a collection of per-table managers, one for each table that has been
 * processed by the Cassandra handler.  This class provides a layer of abstraction between
 * the main handler context and the individual tables that are synchronized  / replicated to Cassandra.
 *
 */
public class CassandraTablesManager
{
    /**
     * Keyed by original table name; created in init.
     */
    private Map<String, CassandraTableManager> tables;
    private CassandraParameters parameters;
    private CassandraSession cassandraSession;
    private CassandraDdlGenerator ddlGenerator;

    public CassandraTablesManager()
    {

    }

    public void setCassandraParameters(CassandraParameters params)
    {
        this.parameters = params;
    }

    public Status init()
    {
        tables = new HashMap<String, CassandraTableManager>();
        ddlGenerator = new CassandraDdlGenerator();
        ddlGenerator.setCassandraParameters(parameters);
        cassandraSession = CassandraSessionFactory.createCassandraSession(parameters);
        // The connect status goes back to the handler, which treats anything but OK as fatal.
        return cassandraSession.connect();
    }

    public void destroy()
    {
        // Table managers are uninitialized before the session is flushed and closed; the flush
        // result is not checked here.
        for(CassandraTableManager table : tables.values())
        {
            table.uninitialize();
        }

        tables.clear();
        cassandraSession.flush();
        cassandraSession.close();
    }

    public Status processOp(Tx currentTx, Op op)
    {
        CassandraTableManager tableMgr = getCassandraTableManager(op);
        return tableMgr.processOperation(currentTx, op);
    }

    private CassandraTableManager getCassandraTableManager(Op op)
    {
        // Later lookups for the same name return the cached manager, so each table's manager is
        // set up once and shares the single session and DDL generator.
        CassandraTableManager tableMgr = tables.get(op.getTableName().getOriginalName());
        if(tableMgr == null)
        {
            tableMgr = new CassandraTableManager();
            tableMgr.setCassandraParameters(parameters);
            tableMgr.setCassandraSession(cassandraSession);
            tableMgr.setCassandraDdlGenerator(ddlGenerator);
            tables.put(op.getTableName().getOriginalName(), tableMgr);
        }

        return tableMgr;
    }

    public Status transactionCommit()
    {
        // Table managers are notified of the commit only after a successful flush; a failed flush
        // status is returned and no manager is notified.
        Status status = cassandraSession.flush();
        if(status == Status.OK)
        {
            for(CassandraTableManager ctm : tables.values())
            {
                ctm.transactionCommit();
            }
        }

        return status;
    }

    public void notifyMetadataChanged(String tableName)
    {
        // Unknown names are ignored. A known table keeps its map entry, so the next operation for
        // it reuses the same, now uninitialized, manager.
        CassandraTableManager tableMgr = tables.get(tableName);
        if(tableMgr != null)
        {
            tableMgr.uninitialize();
        }
    }
}
