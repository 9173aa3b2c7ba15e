/*
 * Picks the session implementation from the configured mode and gives it the parameters before
 * returning it, so connect can be called next.
 */
package oracle.goldengate.handler.cassandra.session;

import oracle.goldengate.handler.cassandra.parameters.CassandraMode;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;

public class CassandraSessionFactory {

    public static CassandraSession createCassandraSession(CassandraParameters params) {

        CassandraSession cs = null;

        // Any mode other than ASYNC gets the synchronous session; batching is not chosen here.
        if (params.getCassandraMode() == CassandraMode.ASYNC) {
            cs = new CassandraAsyncSession();
        } else {
            cs = new CassandraSyncSession();
        }

        cs.setCassandraParameters(params);

        return cs;

    }

}
