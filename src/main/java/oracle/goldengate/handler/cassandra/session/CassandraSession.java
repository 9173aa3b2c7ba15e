/*
 * Owns the Cassandra cluster connection shared by the three statement-sending subclasses, which
 * supply execute and flush. Callers set the parameters, call connect, use execute and flush for
 * row changes and executeDDL and the metadata lookups for schema, then close. Most failures are
 * logged and reported as ABEND, false or null rather than thrown.
 */
package oracle.goldengate.handler.cassandra.session;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.SSLOptions;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.TableMetadata;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CassandraSession {

    private final static Logger logger = LoggerFactory.getLogger(CassandraSession.class);

    private Cluster cluster;
    /**
     * Protected so that subclasses can run statements on it. It is null before connect succeeds
     * and after close.
     */
    protected Session session;
    private CassandraParameters parameters;

    public void setCassandraParameters(CassandraParameters params) {
        this.parameters = params;
    }

    /**
     * setCassandraParameters must be called first, because the log line before the try reads the
     * contact points outside the exception handling.
     */
    public Status connect() {
        logger.info(new StringBuilder("Connecting to Cassandra cluster using contact points [")
                                        .append(parameters.getContactPoints())
                                        .append("].")
                                        .toString());

        Status status = Status.OK;

        try {

            Cluster.Builder builder = Cluster.builder();
            List<String> contactPointList = parseContactPoints();
            for(String contactPoint : contactPointList) {
                builder.addContactPoint(contactPoint);
            }
            // A port of zero or less, including the default -1, leaves the driver's default port
            // in place.
            if (parameters.getPort() > 0) {
                builder.withPort(parameters.getPort());
            }
            // Credentials are applied only when both username and password are set; either one
            // alone is ignored.
            if (parameters.getUsername() != null && parameters.getPassword() != null) {
                builder.withCredentials(parameters.getUsername(), parameters.getPassword());
            }
            // An explicit SSL options class wins over the withSSL flag. The created instance is
            // cast to SSLOptions, so a class of another type throws ClassCastException, which the
            // catch turns into ABEND.
            if (parameters.getSSLOptionsClassName() != null) {
                builder.withSSL((SSLOptions) Util.newInstance(parameters.getSSLOptionsClassName()));
            } else if (parameters.isWithSSL()) {
                builder.withSSL();
            }
            this.cluster = builder.build();

            // Connects without a keyspace, so later statements must name their keyspace.
            this.session = cluster.connect();

        } catch (Exception e) {
            logger.error("Connection to Cassandra cluster failed.", e);
            status = Status.ABEND;
        }

        return status;
    }

    /**
     * Any exception, such as a call before connect while cluster is null, yields false. So false
     * does not prove that the keyspace is absent.
     */
    public boolean doesKeyspaceExist(String keyspace) {
        boolean exists = false;

        try {
            Metadata md = cluster.getMetadata();
            KeyspaceMetadata km = md.getKeyspace(keyspace);
            if (km != null) {
                exists = true;
            }
        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }

    /**
     * Returns null in three cases: a missing keyspace, a missing table, or a lookup error. A
     * missing table is logged only at info, and the error path logs without the exception.
     */
    public TableMetadata getCassandraTableMetadata(String keyspace, String tablename) {
        TableMetadata tm = null;

        try {
            Metadata md = cluster.getMetadata();
            KeyspaceMetadata km = md.getKeyspace(keyspace);
            if (km == null) {
                logger.error(new StringBuilder("The Cassandra keyspace [")
                        .append(keyspace)
                        .append("] does not exist.")
                        .toString());
                return null;
            }

            tm = km.getTable(tablename);

            if (tm == null) {
                logger.info(new StringBuilder("The Cassandra table [")
                        .append(tablename)
                        .append("] in keyspace [")
                        .append(keyspace)
                        .append("] does not exist.")
                        .toString());
            }

        } catch (Exception e) {
            logger.error(new StringBuilder("Failed to retrieve Cassandra table metadata for table [")
                    .append(tablename)
                    .append("] in keyspace [")
                    .append(keyspace)
                    .append("].")
                    .toString());
        }

        return tm;
    }

    /**
     * Closes the session before the cluster and nulls each, so a second close does nothing. An
     * error while closing the session skips closing the cluster.
     */
    public void close() {
        logger.info("Closing the Cassandra connection.");
        try {
            if (this.session != null) {
                this.session.close();
                this.session = null;
            }

            if (this.cluster != null) {
                this.cluster.close();
                this.cluster = null;
            }
        } catch (Exception e) {
            logger.error("Closing the Cassandra connection failed.", e);
        }
    }

    public abstract Status execute(Statement stm, String fqtn, String pos);

    public abstract Status flush();

    /**
     * Runs a raw CQL string synchronously, bypassing the mode-specific execute, and reports
     * failure as ABEND.
     */
    private Status executeDDLSync(String ddl) {
        Status status = Status.OK;

        try {
            logger.info(new StringBuilder("Executing the following DDL in Cassandra:\n")
            .append(ddl).toString());
            this.session.execute(ddl);
        } catch (Exception e) {
            logger.error(new StringBuilder("An error occurring executing the following DDL in Cassandra:\n")
            .append(ddl).toString(), e);
            status = Status.ABEND;
        }

        return status;
    }

    /**
     * DDL always runs synchronously on the session, even in async or batch mode, so it is not
     * ordered after queued statements unless flush is called first.
     */
    public Status executeDDL(Statement ddl) {
        Status status = Status.OK;

        try {
            logger.info(new StringBuilder("Executing the following DDL in Cassandra: ")
                    .append(ddl.toString()).toString());
            this.session.execute(ddl);
        } catch (Exception e) {
            logger.error(new StringBuilder("An error occurred executing a DDL statement in Cassandra: ")
                    .append(ddl.toString()).toString(), e);
            status = Status.ABEND;
        }

        return status;
    }

    /**
     * Returns null when preparation fails, so callers must check before binding.
     */
    public PreparedStatement generatePreparedStatement(String psString) {
        PreparedStatement ps = null;

        try {
            logger.info(new StringBuilder("Generating a Cassandra prepared statement for:").append(psString).toString());
            ps = session.prepare(psString);
        } catch (Exception e) {
            logger.error(new StringBuilder("Failed to generate a Cassndra prepared statement for: ").append(psString).toString(), e);
            ps = null;
        }

        return ps;
    }

    /**
     * Splits the contact points on commas, trims each and drops blanks: " a, ,b " gives [a, b].
     */
    private List<String> parseContactPoints() {
        List<String> contactPointList = new LinkedList<String>();
        StringTokenizer st = new StringTokenizer(parameters.getContactPoints() , ",");
        while(st.hasMoreTokens()) {
            String cp = st.nextToken();
            if (cp != null) {
                cp = cp.trim();
                if (!cp.isEmpty()) {
                    contactPointList.add(cp);
                }
            }

        }
        return contactPointList;
    }

}
