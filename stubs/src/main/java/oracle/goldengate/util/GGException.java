/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.util;

public class GGException extends RuntimeException
{
    public GGException(String message)
    {
        super(message);
    }

    public GGException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
