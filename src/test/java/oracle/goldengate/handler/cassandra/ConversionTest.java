/*
 * Tests that text values from the trail are turned into each CQL column type, both by inserts and
 * by compressed updates, and that a converter class named in the properties is the one that binds
 * values. The table is created first, then the handler is started and records are replayed through
 * the base class. The stored values are read back as the driver's typed objects. A value that
 * cannot be parsed must turn the replay into ABEND.
 */
package oracle.goldengate.handler.cassandra;

import static oracle.goldengate.datasource.GGDataSource.Status.ABEND;
import static oracle.goldengate.datasource.GGDataSource.Status.OK;
import static org.junit.Assert.assertEquals;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.Duration;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.Row;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;

import org.junit.Test;

/** Text values of every CQL type that the default converter handles, and a converter of one's own. */
public class ConversionTest extends CassandraTestBase
{
    /**
     * Each entry is COLUMN=text. The order matches the CREATE TABLE column list, the SELECT and
     * the expected list. BI is beyond int range, so it needs bigint. DE keeps two decimals because
     * BigDecimal.equals compares scale as well as value.
     */
    private static final String[] VALUES = { "T=text", "A=ascii", "BI=9000000000", "BL=blob", "BO=TRUE", "DE=1.50",
        "DB=2.5", "FL=1.25", "TS=2024-05-01 13:45:10.123", "U=123e4567-e89b-42d3-a456-556642440000",
        "TU=50554d6e-29bb-11e5-b345-feff819cdc9f", "VI=123456789012345678901234567890", "INE=127.0.0.1",
        "DA=2024-05-01", "TI=13:45:10.123456789", "SI=-300", "TY=-7", "DU=1h30m" };

    @Test
    public void textValuesOfEveryTypeAreWrittenByInsertsAndCompressedUpdates() throws Exception
    {
        // Every value column is declared GG_ASCII_V in the table record, so each value reaches the
        // handler as text and must be converted to the type of the existing Cassandra column.
        execute("CREATE TABLE KS.all_types (id int PRIMARY KEY, t text, a ascii, bi bigint, bl blob, bo boolean,"
                + " de decimal, db double, fl float, ts timestamp, u uuid, tu timeuuid, vi varint, ine inet, da date,"
                + " ti time, si smallint, ty tinyint, du duration)");
        StringBuilder table = new StringBuilder("table|KS.ALL_TYPES|ID:GG_32BIT_S:key");
        StringBuilder insert = new StringBuilder("insert|KS.ALL_TYPES|ID=1");
        StringBuilder update = new StringBuilder("update|KS.ALL_TYPES|ID=>2");
        for (String value : VALUES)
        {
            // Only the column name is needed here; the value part of the entry is dropped.
            table.append('|').append(value.split("=")[0]).append(":GG_ASCII_V");
            insert.append('|').append(value);
            // "T=text" becomes "T=>text", an after image with no before image, so the update is
            // compressed and writes row 2 from nothing but the after images.
            update.append('|').append(value.replaceFirst("=", "=>"));
        }
        start();
        assertEquals(OK, replay(table.toString(), insert.toString(), update.toString(), "commit"));

        // These are the Java types the DataStax driver's getObject returns for each CQL type: Date
        // for timestamp, the driver's LocalDate for date and a long count of nanoseconds of the
        // day for time. The timestamp text is expected to be read as UTC, and the blob holds the
        // text's own bytes.
        List<Object> expected = Arrays.asList("text", "ascii", 9000000000L, ByteBuffer.wrap("blob".getBytes()), true,
                new BigDecimal("1.50"), 2.5, 1.25f, Date.from(Instant.parse("2024-05-01T13:45:10.123Z")),
                UUID.fromString("123e4567-e89b-42d3-a456-556642440000"),
                UUID.fromString("50554d6e-29bb-11e5-b345-feff819cdc9f"), new BigInteger("123456789012345678901234567890"),
                InetAddress.getByName("127.0.0.1"), LocalDate.fromYearMonthDay(2024, 5, 1),
                LocalTime.parse("13:45:10.123456789").toNanoOfDay(), (short) -300, (byte) -7, Duration.from("1h30m"));
        // Row 1 comes from the insert and row 2 from the compressed update; both must hold
        // identical values.
        for (int id = 1; id <= 2; id++)
        {
            Row row = rows("SELECT t, a, bi, bl, bo, de, db, fl, ts, u, tu, vi, ine, da, ti, si, ty, du FROM KS.all_types"
                    + " WHERE id = " + id).get(0);
            List<Object> actual = new ArrayList<>();
            for (int i = 0; i < expected.size(); i++)
            {
                actual.add(row.getObject(i));
            }
            assertEquals(expected, actual);
        }
        // "abc" cannot be parsed as a bigint, so the failed conversion shows as an ABEND status
        // from the replay.
        assertEquals(ABEND, replay("insert|KS.ALL_TYPES|ID=3|BI=abc", "commit"));
    }

    /** Writes every value in upper case. */
    public static class UpperCaseConverter extends DefaultDataConverter
    {
        /**
         * ggCol is a single image here, since its value is read with getValue. A null image or a
         * null value is passed on unchanged, so a null stays null and is never upper-cased.
         */
        @Override
        public Status bindField(BoundStatement stm, CassandraToGGColumnMap element, DsColumn ggCol)
        {
            return super.bindField(stm, element,
                    ggCol == null || ggCol.isValueNull() ? ggCol : new DsColumn(ggCol.getValue().toUpperCase()));
        }
    }

    @Test
    public void dataConverterClassIsTheOneUsed()
    {
        execute("CREATE TABLE KS.converted (id int PRIMARY KEY, t text)");
        // getName gives the nested class's binary name, ConversionTest$UpperCaseConverter.
        start("dataConverterClass=" + UpperCaseConverter.class.getName());
        assertEquals(OK, replay("table|KS.CONVERTED|ID:GG_32BIT_S:key|T:GG_ASCII_V", "insert|KS.CONVERTED|ID=1|T=hello",
                "commit"));
        // The stored value is HELLO rather than hello, which shows that the named converter did
        // the binding.
        assertRows("SELECT id, t FROM KS.converted", "1,HELLO");
    }
}
