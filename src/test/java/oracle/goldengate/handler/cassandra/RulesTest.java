/*
 * Tests parts of the handler directly, with no server: parsing of the ddlHandling list, the
 * fallback of the Cassandra write mode, the mapping from source column types to CQL types in a
 * generated CREATE TABLE statement, and how the default converter reports a value it cannot
 * convert. Table records are parsed by HandlerRunner.parseTable, in the same text format that the
 * other tests replay.
 */
package oracle.goldengate.handler.cassandra;

import static oracle.goldengate.datasource.GGDataSource.Status.ABEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.datastax.driver.core.DataType;

import java.util.Arrays;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.handler.cassandra.parameters.CassandraDdlHandling;
import oracle.goldengate.handler.cassandra.parameters.CassandraMode;
import oracle.goldengate.handler.cassandra.parameters.CassandraParameters;
import oracle.goldengate.util.GGException;

import org.junit.Test;

import stubs.HandlerRunner;

/** Rules of the handler's parts that need no Cassandra server. */
public class RulesTest
{
    /**
     * The same handling object is parsed again by each call, and the three flags are read
     * afterwards, so flags left by earlier calls can show in later results.
     */
    private static String flags(CassandraDdlHandling handling, String config)
    {
        handling.parseDdlHandlingConfig(config);
        return handling.isCreateTableSupported() + "," + handling.isAddColumnSupported() + ","
                + handling.isDropColumnSupported();
    }

    @Test
    public void ddlHandlingParsing()
    {
        CassandraDdlHandling handling = new CassandraDdlHandling();
        // Entries are trimmed and matched in any case. The empty entry and "bogus" are ignored, so
        // CREATE and ADD are set.
        assertEquals("true,true,false", flags(handling, " Create ,add,, bogus"));
        // DROP is added to the flags still set from the previous call, giving all three.
        assertEquals("true,true,true", flags(handling, "DROP"));
        // NONE clears every flag set so far, including ADD in the same list and those from earlier
        // calls; then DROP sets only drop.
        assertEquals("false,false,true", flags(handling, "add,NONE,drop"));
        // A null list clears all the flags.
        assertEquals("false,false,false", flags(handling, null));
    }

    @Test
    public void cassandraModeFallsBackToAsync()
    {
        CassandraParameters parameters = new CassandraParameters();
        for (String mode : Arrays.asList("SYNC", "batch", "sync", null))
        {
            parameters.setCassandraMode(mode);
            // Only "sync", in any case, gives SYNC; "batch" and null both give ASYNC. The mode is
            // passed as the assertion message.
            assertEquals(mode, mode != null && mode.equalsIgnoreCase("sync") ? CassandraMode.SYNC : CassandraMode.ASYNC,
                    parameters.getCassandraMode());
        }
    }

    @Test
    public void typeMappingOfTheOtherSourceTypes()
    {
        CassandraDdlGenerator generator = new CassandraDdlGenerator();
        generator.setCassandraParameters(new CassandraParameters());
        // As the expected statement shows: float and fixed-precision text, double and packed
        // decimal map to double; unsigned 16-bit maps to int; unsigned 32-bit maps to bigint and
        // unsigned 64-bit to varint, but either becomes double when it has a scale; real maps to
        // float; datetime maps to varchar.
        assertEquals("CREATE TABLE ks.T( K int, F double, P double, DV double, DP double, S16 int, U32 bigint,"
                + " U32S double, U64 varint, U64S double, R float, DT varchar, PRIMARY KEY(K))",
                create(generator, "table|S.T|K:GG_32BIT_S:key|F:GG_ASCII_F:sub=GG_SUBTYPE_FLOAT"
                        + "|P:GG_ASCII_V:sub=GG_SUBTYPE_FIXED_PREC|DV:GG_DOUBLE_V|DP:GG_DEC_PACKED|S16:GG_16BIT_U"
                        + "|U32:GG_32BIT_U|U32S:GG_32BIT_U:scale=2|U64:GG_64BIT_U|U64S:GG_64BIT_U:scale=1|R:GG_REAL"
                        + "|DT:GG_DATETIME"));
        // With a Cassandra source the native code decides: DU is GG_ASCII_V on the trail yet comes
        // out as duration. K, which has no native code, still maps by its trail type.
        generator.setSourceCassandra(true);
        assertEquals("CREATE TABLE ks.T( K varchar, N int, DU duration, PRIMARY KEY(K))",
                create(generator, "table|S.T|K:GG_ASCII_V:key|N:GG_32BIT_S:native=99|DU:GG_ASCII_V:native=19"));
    }

    private static String create(CassandraDdlGenerator generator, String table)
    {
        // Runs of whitespace are collapsed so the comparison does not depend on the generator's
        // line breaks or indentation.
        return generator.buildCreateTableStm("ks", HandlerRunner.parseTable(table)).toString()
                .replaceAll("\\s+", " ").trim();
    }

    @Test
    public void convertFieldThrowsWhereBindFieldReturnsAbend()
    {
        DefaultDataConverter converter = new DefaultDataConverter();
        for (DataType type : Arrays.asList(DataType.cint(), DataType.list(DataType.cint())))
        {
            CassandraToGGColumnMap element = new CassandraToGGColumnMap();
            element.setCassColName("c");
            element.setCassDataType(type);
            DsColumn value = new DsColumn("abc");
            // The statement is null, yet the result is ABEND rather than an exception, so the
            // failed conversion is reported before the statement is used. This holds for a scalar
            // int column and for a list<int> column.
            assertEquals(ABEND, converter.bindField(null, element, value));
            try
            {
                converter.convertField(element, value);
                fail("converted abc to " + type);
            }
            catch (GGException expected)
            {
            }
        }
    }
}
