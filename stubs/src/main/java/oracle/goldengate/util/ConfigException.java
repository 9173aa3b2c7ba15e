/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.util;

public class ConfigException extends GGException
{
    public ConfigException(String message)
    {
        super(message);
    }
}
