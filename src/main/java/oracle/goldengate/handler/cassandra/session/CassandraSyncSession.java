/*
 * Runs each statement synchronously as it arrives, so errors are reported from execute itself and
 * flush has nothing left to do.
 */
package oracle.goldengate.handler.cassandra.session;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;

import oracle.goldengate.datasource.GGDataSource.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraSyncSession extends CassandraSession {

    private final static Logger logger = LoggerFactory.getLogger(CassandraSyncSession.class);

    public Status execute(Statement stm, String fqtn, String pos) {
        Status status = Status.OK;

        try {
            ResultSet rs = this.session.execute(stm);
            // wasApplied is false when a conditional statement's condition did not hold. That case
            // is only logged as a warning and still returns OK.
            if (!rs.wasApplied()) {
                logger.warn("A statement executed on Cassandra was not applied.");
            }
        } catch (Exception e) {
            logger.error(new StringBuilder("Synchronous execution of statement failed for table [")
                    .append(fqtn)
                    .append("] at position [")
                    .append(pos)
                    .append("].").toString(), e);
            status = Status.ABEND;
        }

        return status;
    }

    public Status flush() {
        return Status.OK;
    }

}
