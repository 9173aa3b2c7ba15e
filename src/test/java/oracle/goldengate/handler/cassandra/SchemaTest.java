/*
 * Tests how the handler shapes Cassandra tables: creating a missing table from the source's keys
 * and types, mapping a catalog and schema to one keyspace, following column changes told by
 * metadata or by DDL, leaving tables alone when ADD and DROP are not allowed, and a Cassandra
 * source whose native types and upsert inserts apply. Results are checked in system_schema.columns
 * and in the stored rows.
 */
package oracle.goldengate.handler.cassandra;

import static oracle.goldengate.datasource.GGDataSource.Status.ABEND;
import static oracle.goldengate.datasource.GGDataSource.Status.OK;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import oracle.goldengate.datasource.DataSourceListener;

import org.junit.Test;

import stubs.HandlerRunner;

/** Creating tables, following the source's metadata changes, and a Cassandra source. */
public class SchemaTest extends CassandraTestBase
{
    /**
     * The base class's replace turns 'KS' into the test's keyspace name, and callers append the
     * lower-case table name in quotes. Kind tells partition key from clustering column, and
     * position is -1 for regular columns.
     */
    private static final String COLUMNS = "SELECT column_name, kind, position, type FROM system_schema.columns"
            + " WHERE keyspace_name = 'KS' AND table_name = ";

    @Test
    public void missingTableIsCreatedWithKeysAndTypesFromTheSource()
    {
        start("ddlHandling=CREATE");
        // The first key column, ID, becomes the partition key and the second, REGION, becomes a
        // clustering column. An int with scale=2 becomes double, the binary subtype becomes blob
        // and GG_64BIT_S becomes bigint.
        assertEquals(OK, replay("table|KS.CREATED|ID:GG_32BIT_S:key|REGION:GG_ASCII_V:key|I:GG_32BIT_S"
                + "|D:GG_32BIT_S:scale=2|L:GG_64BIT_S|S:GG_ASCII_V|B:GG_ASCII_V:sub=GG_SUBTYPE_BINARY",
                "insert|KS.CREATED|ID=1|REGION=EU|I=7|D=1.25|L=9000000000|S=x|B=ab", "commit"));
        assertRows(COLUMNS + "'created'", "id,partition_key,0,int", "region,clustering,0,text",
                "i,regular,-1,int", "d,regular,-1,double", "l,regular,-1,bigint", "s,regular,-1,text",
                "b,regular,-1,blob");
        // B is left out because String.valueOf on a ByteBuffer prints the buffer's state, not its
        // bytes.
        assertRows("SELECT id, region, i, d, l, s FROM KS.created", "1,EU,7,1.25,9000000000,x");
    }

    @Test
    public void missingTableWithoutCreateOrMissingKeyspaceFails()
    {
        start();
        // Without CREATE in ddlHandling, a table that does not exist gives ABEND.
        assertEquals(ABEND, replay("table|KS.NOT_CREATED|ID:GG_32BIT_S:key", "insert|KS.NOT_CREATED|ID=1", "commit"));
        start("ddlHandling=CREATE");
        // Even with CREATE, a missing keyspace gives ABEND; the keyspace is not created.
        assertEquals(ABEND, replay("table|NO_SUCH_KEYSPACE.T|ID:GG_32BIT_S:key", "insert|NO_SUCH_KEYSPACE.T|ID=1", "commit"));
    }

    @Test
    public void catalogAndSchemaMapToOneKeyspace()
    {
        // "cat_KS" becomes cat_ followed by the test's keyspace name. The record CAT.KS.T is
        // replayed as CAT.SCHEMATEST.T, and its rows are expected in that keyspace, with catalog
        // and schema joined by '_'.
        execute("CREATE KEYSPACE cat_KS WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        try
        {
            start("ddlHandling=CREATE");
            assertEquals(OK, replay("table|CAT.KS.T|ID:GG_32BIT_S:key", "insert|CAT.KS.T|ID=1", "commit"));
            assertRows("SELECT id FROM cat_KS.t", "1");
        }
        finally
        {
            // This keyspace is not the class's own one, so the @AfterClass method would not drop
            // it.
            execute("DROP KEYSPACE cat_KS");
        }
    }

    @Test
    public void metadataChangesAndDdlAddAndDropColumns()
    {
        execute("CREATE TABLE KS.evolving (id int PRIMARY KEY, a text, b text)");
        DataSourceListener started = start("ddlHandling=ADD,DROP");
        assertEquals(OK, replay("table|KS.EVOLVING|ID:GG_32BIT_S:key|A:GG_ASCII_V|B:GG_ASCII_V",
                "insert|KS.EVOLVING|ID=1|A=a1|B=b1", "commit",
                "table|KS.EVOLVING|ID:GG_32BIT_S:key|A:GG_ASCII_V|C:GG_64BIT_S",
                "insert|KS.EVOLVING|ID=2|A=a2|C=2", "commit"));
        // The new table record drops B and adds C as bigint. SELECT * returns the key first and
        // then the other columns by name, so the rows read as id, a, c.
        assertRows("SELECT * FROM KS.evolving", "1,a1,null", "2,a2,2");

        // A host that tells of the change by DDL alone, never by metaDataChanged.
        runner = new HandlerRunner((DataSourceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DataSourceListener.class }, (proxy, method, args) ->
                        method.getName().equals("metaDataChanged") ? OK : method.invoke(started, args)));
        assertEquals(OK, replay("table|KS.EVOLVING|ID:GG_32BIT_S:key|A:GG_ASCII_V|E:GG_ASCII_V",
                "ddl|KS.EVOLVING|ALTER TABLE EVOLVING DROP C, ADD E VARCHAR(10)",
                "insert|KS.EVOLVING|ID=3|A=a3|E=e3", "commit"));
        // C was dropped and E added by the DDL alone, so rows 1 and 2 hold null in E.
        assertRows("SELECT * FROM KS.evolving", "1,a1,null", "2,a2,null", "3,a3,e3");
    }

    @Test
    public void withoutAddOrDropNothingIsAltered()
    {
        execute("CREATE TABLE KS.fixed (id int PRIMARY KEY, a text, b text)");
        start("ddlHandling=CREATE");
        assertEquals(OK, replay("table|KS.FIXED|ID:GG_32BIT_S:key|A:GG_ASCII_V|C:GG_ASCII_V",
                "insert|KS.FIXED|ID=1|A=a1|C=c1", "commit"));
        // With only CREATE, column C is not added and B is not dropped. The value of C is lost,
        // and SELECT * reads id, a, b.
        assertRows("SELECT * FROM KS.fixed", "1,a1,null");
    }

    @Test
    public void cassandraSourceTakesNativeTypesAndAppliesInsertsAsUpdates()
    {
        start("ddlHandling=CREATE");
        // The DBTYPE header marks the trail as coming from Cassandra. ID becomes int and T becomes
        // text, whatever their trail types say.
        assertEquals(OK, replay("header|DBTYPE|CASSANDRA",
                "table|KS.FROM_CASSANDRA|ID:GG_ASCII_V:key:native=3|N:GG_ASCII_V:native=6|T:GG_32BIT_S:native=1",
                "insert|KS.FROM_CASSANDRA|ID=1|N=5|T=x", "commit",
                "insert|KS.FROM_CASSANDRA|ID=1|T=y", "commit"));
        assertRows(COLUMNS + "'from_cassandra'", "id,partition_key,0,int", "n,regular,-1,bigint",
                "t,regular,-1,text");
        // The second insert of ID 1 names only T, yet N keeps 5, so it was applied as an update of
        // the named columns.
        assertRows("SELECT id, n, t FROM KS.from_cassandra", "1,5,y");
    }
}
