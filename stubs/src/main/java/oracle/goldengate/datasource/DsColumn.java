/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

/**
 * A column of an operation, holding its before and after images (null where the trail lacks
 * one), or one such image, holding a value in text form (null for a null value). The stand-in's
 * trail carries text images only, never binary or typed timestamp values.
 */
public class DsColumn
{
    /** A typed timestamp value of an image. */
    public interface Timestamp
    {
        java.time.Instant getInstant();
    }

    private final DsColumn before;
    private final DsColumn after;
    private final String value;

    /** A column of an operation. */
    public DsColumn(DsColumn before, DsColumn after)
    {
        this.before = before;
        this.after = after;
        this.value = null;
    }

    /** An image holding a text value, or null for a null value. */
    public DsColumn(String value)
    {
        this.before = null;
        this.after = null;
        this.value = value;
    }

    public DsColumn getBefore()
    {
        return before;
    }

    public DsColumn getAfter()
    {
        return after;
    }

    public String getBeforeValue()
    {
        return before == null ? null : before.getValue();
    }

    public String getAfterValue()
    {
        return after == null ? null : after.getValue();
    }

    public String getValue()
    {
        return value;
    }

    public boolean isValueNull()
    {
        return value == null;
    }

    public boolean hasBinaryValue()
    {
        return false;
    }

    public byte[] getBinary()
    {
        return null;
    }

    public boolean hasTimestampValue()
    {
        return false;
    }

    public Timestamp getTimestamp()
    {
        return null;
    }
}
