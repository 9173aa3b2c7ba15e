/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

public class DsEvent
{
    private final Object eventSource;

    public DsEvent(Object eventSource)
    {
        this.eventSource = eventSource;
    }

    public Object getEventSource()
    {
        return eventSource;
    }
}
