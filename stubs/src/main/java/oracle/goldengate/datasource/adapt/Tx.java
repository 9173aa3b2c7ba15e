/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.DsMetaData;

/** A transaction seen through the host's metadata; the handler reads nothing from it. */
public class Tx
{
    public Tx(DsTransaction transaction, DsMetaData metaData, DsConfiguration config)
    {
    }
}
