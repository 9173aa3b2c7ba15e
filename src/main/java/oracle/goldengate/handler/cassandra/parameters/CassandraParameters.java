/*
 * Holds the Cassandra handler's settings and its running operation counts. Setters take raw
 * configuration values, and some are parsed or checked here. DDL handling is delegated to a
 * CassandraDdlHandling owned by this object, the mode falls back to async on unknown text, and the
 * consistency level is looked up by enum name. Counters only ever go up and are read back through
 * the getters.
 */
package oracle.goldengate.handler.cassandra.parameters;

import com.datastax.driver.core.ConsistencyLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraParameters {

    private final static Logger logger = LoggerFactory.getLogger(CassandraParameters.class);

    private String contactPoints = "localhost";
    /**
     * Zero or less means no port is passed to the cluster builder, so the driver's default port is
     * used.
     */
    private int port = -1;
    private String username;
    private String password;
    private boolean compressedUpdates = true;
    private CassandraDdlHandling ddlHandling;
    private CassandraMode cassandraMode = CassandraMode.ASYNC;
    /**
     * Stays null until setConsistencyLevel is called.
     */
    private ConsistencyLevel consistencyLevel = null;
    private static final String DEFAULT_DATA_CONVERTER = "oracle.goldengate.handler.cassandra.DefaultDataConverter";
    /**
     * isDefaultDataConverterClass compares against this exact string, so any other name, even one
     * that differs only in case, counts as a custom converter.
     */
    private String dataConverterClass = DEFAULT_DATA_CONVERTER;
    private boolean withSSL = false;
    /**
     * When set, this class is instantiated for SSL and takes precedence over withSSL.
     */
    private String SSLOptionsClassName = null;

    /**
     * operationCnt counts row operations only. After two inserts, one delete, one transaction and
     * one DDL it is 3, while transactionCnt and ddlOpCnt are each 1.
     */
    long transactionCnt = 0;
    long operationCnt = 0;
    long insertCnt = 0;
    long updateCnt = 0;
    long deleteCnt = 0;
    long truncateCnt = 0;
    long ddlOpCnt = 0;

    public CassandraParameters() {
        ddlHandling = new CassandraDdlHandling();
    }

    public void setContactPoints(String cps) {
        this.contactPoints = cps;
    }

    public String getContactPoints() {
        return contactPoints;
    }

    public void setUsername(String un) {
        this.username = un;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPassword(String pw) {
        this.password = pw;
    }

    public String getPassword() {
        return this.password;
    }

    public void setCompressedUpdates(boolean cu) {
        this.compressedUpdates = cu;
    }

    public boolean getCompressedUpdates() {
        return this.compressedUpdates;
    }

    /**
     * Parsing happens at once, and the resulting flags are read through the three is...Supported
     * delegates below.
     */
    public void setDdlHandling(String handling) {
        ddlHandling.parseDdlHandlingConfig(handling);
    }

    /**
     * Unrecognised or null text logs a warning and selects async, so the mode is never left unset.
     */
    public void setCassandraMode(String mode) {
        if (CassandraMode.ASYNC.compareMode(mode)) {
            this.cassandraMode = CassandraMode.ASYNC;
        } else if (CassandraMode.SYNC.compareMode(mode)) {
            this.cassandraMode = CassandraMode.SYNC;
        } else {
            logger.warn(new StringBuilder("Cassandra mode of [")
                    .append(mode)
                    .append("] is not a legal value.  Default to async mode.")
                    .toString());
            this.cassandraMode = CassandraMode.ASYNC;
        }
    }

    public CassandraMode getCassandraMode() {
        return this.cassandraMode;
    }

    public boolean isCreateTableSupported() {
        return ddlHandling.isCreateTableSupported();
    }

    public boolean isAddColumnSupported() {
        return ddlHandling.isAddColumnSupported();
    }

    public boolean isDropColumnSupported() {
        return ddlHandling.isDropColumnSupported();
    }

    public void setConsistencyLevel(String level) {
        // Enum valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name
        // such as "quorum" and NullPointerException for null, and nothing here catches either.
        this.consistencyLevel = ConsistencyLevel.valueOf(level);
    }

    public ConsistencyLevel getConsistencyLevel() {
        return this.consistencyLevel;
    }

    public void setDataConverterClass(String dcc) {
        this.dataConverterClass = dcc;
    }

    public boolean isDefaultDataConverterClass() {
        return DEFAULT_DATA_CONVERTER.equals(this.dataConverterClass);
    }

    public String getDataConverterClass() {
        return this.dataConverterClass;
    }

    /**
     * Each row-level increment bumps operationCnt together with its own counter.
     */
    public void incrementInsert() {
        this.operationCnt += 1;
        this.insertCnt += 1;
    }

    public void incrementUpdate() {
        this.operationCnt += 1;
        this.updateCnt += 1;
    }

    public void incrementDelete() {
        this.operationCnt += 1;
        this.deleteCnt += 1;
    }

    public void incrementTruncate() {
        this.operationCnt += 1;
        this.truncateCnt += 1;
    }

    public void incrementTx() {
        this.transactionCnt +=1;
    }

    public void incrementDdlOpCnt() {
        this.ddlOpCnt += 1;
    }

    public long getTxCnt() {
        return this.transactionCnt;
    }

    public long getOperationCnt() {
        return this.operationCnt;
    }

    public long getInsertCnt() {
        return this.insertCnt;
    }

    public long getUpdateCnt() {
        return this.updateCnt;
    }

    public long getDeleteCnt() {
        return this.deleteCnt;
    }

    public long getTruncateCnt() {
        return this.truncateCnt;
    }

    public long getDdlOpCnt() { return this.ddlOpCnt; }

    public boolean isWithSSL() {
        return withSSL;
    }

    public void setWithSSL(boolean withSSL) {
        this.withSSL = withSSL;
    }

    public String getSSLOptionsClassName() {
        return SSLOptionsClassName;
    }

    public void setSSLOptionsClassName(String SSLOptionsClassName) {
        this.SSLOptionsClassName = SSLOptionsClassName;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int portNumber) {
        this.port = portNumber;
    }

}
