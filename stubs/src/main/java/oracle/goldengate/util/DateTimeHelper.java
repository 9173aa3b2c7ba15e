/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public class DateTimeHelper
{
    /** A timestamp such as 2024-05-01 13:45:10.123 or 2024-05-01T13:45:10+02:00; UTC where no zone is given. */
    public static Date getDate(String text)
    {
        TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(isoText(text), ZonedDateTime::from,
                LocalDateTime::from);
        return Date.from(t instanceof ZonedDateTime ? ((ZonedDateTime) t).toInstant()
                : ((LocalDateTime) t).toInstant(ZoneOffset.UTC));
    }

    /** A LocalTime for 13:45:10[.fff], a LocalDate for 2024-05-01, a LocalDateTime for a timestamp. */
    public static Temporal getTemporalDateTime(String text)
    {
        String iso = isoText(text);
        if (!iso.contains(":"))
        {
            return LocalDate.parse(iso);
        }
        return iso.contains("T") ? LocalDateTime.parse(iso) : LocalTime.parse(iso);
    }

    private static String isoText(String text)
    {
        return text.trim().replaceFirst(" ", "T");
    }
}
