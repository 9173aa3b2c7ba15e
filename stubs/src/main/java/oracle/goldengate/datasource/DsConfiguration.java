/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

/** The host's configuration; the handler reads nothing from it. */
public class DsConfiguration
{
}
