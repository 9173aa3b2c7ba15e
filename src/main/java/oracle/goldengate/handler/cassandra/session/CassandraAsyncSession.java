/*
 * Sends statements to Cassandra without waiting and defers error checking to flush. execute only
 * queues the returned future with its table and position. flush then blocks on each future in
 * submission order and returns ABEND on the first failure.
 */
package oracle.goldengate.handler.cassandra.session;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Statement;

import java.util.LinkedList;
import java.util.List;

import oracle.goldengate.datasource.GGDataSource.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraAsyncSession extends CassandraSession {

    private final static Logger logger = LoggerFactory.getLogger(CassandraAsyncSession.class);

    private List<CassandraAsyncInfo> futuresList = new LinkedList<CassandraAsyncInfo>();

    public Status execute(Statement stm, String fqtn, String position) {
        Status status = Status.OK;

        try {

            // Errors raised while submitting, such as before connect has set the session, are
            // caught below. Failures of the statement itself surface only in flush.
            ResultSetFuture rsf = this.session.executeAsync(stm);
            CassandraAsyncInfo cai = new CassandraAsyncInfo();
            cai.setResultSetFuture(rsf);
            cai.setTableName(fqtn);
            cai.setPosition(position);
            futuresList.add(cai);

        } catch (Exception e) {
            logger.error("Async execute statement on Cassandra failed.", e);
            status = Status.ABEND;
        }

        return status;
    }

    public Status flush() {
        Status status = Status.OK;

        // Wait for each pending statement; stop at the first failure.
        for(CassandraAsyncInfo cai : futuresList) {
            try {
                // getUninterruptibly waits without reacting to thread interrupts and rethrows a
                // failed query as an exception, which the catch turns into ABEND.
                ResultSet rs = cai.getResultSetFuture().getUninterruptibly();
                if (!rs.wasApplied()) {
                    logger.warn("A statement sent to Cassandra was not applied.");
                }
            } catch (Exception e) {
                logger.error(new StringBuilder("Async statement execution on Cassandra failed for table [")
                        .append(cai.getTableName())
                        .append("] at position [")
                        .append(cai.getPosition())
                        .append("].").toString(), e);
                status = Status.ABEND;
                break;
            }
        }

        // The list is cleared on both paths. After a failure, the futures behind the failing one
        // are dropped without being awaited, and the next flush starts empty.
        futuresList.clear();
        return status;
    }

}
