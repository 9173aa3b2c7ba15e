/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

import java.util.ArrayList;
import java.util.List;

public class DsTransaction
{
    private final List<DsOperation> operations = new ArrayList<>();

    /** The transaction's operations in order; the host adds to it as it reads them. */
    public List<DsOperation> getOperations()
    {
        return operations;
    }
}
