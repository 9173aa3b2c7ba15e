/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

public interface GGDataSource
{
    enum Status { OK, ABEND }
}
