/*
 * Collects statements into one BatchStatement per table name and sends them only on flush. execute
 * never touches the cluster and always returns OK, while flush runs each table's batch
 * synchronously.
 */
package oracle.goldengate.handler.cassandra.session;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.Statement;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.GGDataSource.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraBatchSession extends CassandraSession {

    private final static Logger logger = LoggerFactory.getLogger(CassandraBatchSession.class);

    private Map<String, BatchStatement> batchStatementMap = new HashMap<String, BatchStatement>();

    public Status execute(Statement stm, String fqtn, String pos) {
        logger.info("here is the statement: {}",stm.toString());
        BatchStatement batchStatement = batchStatementMap.get(fqtn);
        if (batchStatement == null) {
            batchStatement = new BatchStatement();
            batchStatementMap.put(fqtn, batchStatement);
        }
        logger.info("adding to batch statement {}",fqtn);
        batchStatement.add(stm);
        return Status.OK;
    }

    public Status flush() {
        Status status = Status.OK;

        try {
            // Batches follow HashMap order, so batches for different tables run in no fixed order.
            // The first failing batch stops the loop, and later batches are not sent.
            for (BatchStatement batchStatement : batchStatementMap.values()) {
                this.session.execute(batchStatement);
            }
        } catch (Exception e) {
            logger.error("Batch execute statement on Cassandra failed.", e);
            status = Status.ABEND;
        } finally {
            // Pending batches are discarded whether or not every execute succeeded.
            batchStatementMap.clear();
        }

        return status;
    }

}
