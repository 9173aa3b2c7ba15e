/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.util;

public class Util
{
    /** A new instance of the named class, made by its public no-argument constructor. */
    public static Object newInstance(String className)
    {
        try
        {
            return Class.forName(className).getConstructor().newInstance();
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            throw new GGException("Failed to create an instance of [" + className + "].", e);
        }
    }
}
