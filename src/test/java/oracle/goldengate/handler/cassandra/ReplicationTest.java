/*
 * Tests how the handler connects and how it applies each kind of change record to tables that
 * already exist: in transaction and operation mode, with full or compressed update images, with
 * sync and async writes, and at two consistency levels. Each test first creates its table through
 * the table helper, then starts a handler with the properties under test, replays records and
 * reads the rows back. The last test also checks the status report's counts and that destroy
 * writes pending operations and closes the handler's connections.
 */
package oracle.goldengate.handler.cassandra;

import static oracle.goldengate.datasource.GGDataSource.Status.ABEND;
import static oracle.goldengate.datasource.GGDataSource.Status.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.util.ConfigException;

import org.junit.Test;

/** Connecting, and writing each kind of operation into an existing table. */
public class ReplicationTest extends CassandraTestBase
{
    /** Creates the Cassandra table; returns the record that defines its source table. */
    private static String table(String name)
    {
        // Cassandra folds the unquoted table name to lower case, while the source table record
        // uses upper case; ID is the key column.
        execute("CREATE TABLE KS." + name + " (id int PRIMARY KEY, name text, city text)");
        return "table|KS." + name.toUpperCase() + "|ID:GG_32BIT_S:key|NAME:GG_ASCII_V|CITY:GG_ASCII_V";
    }

    @Test
    public void initConnectsWithTheConfiguredContactPointsPortAndCredentials()
    {
        String table = table("start");
        // The second contact point carries a leading space after the comma.
        start("contactPoints=127.0.0.1, localhost", "port=9042");
        assertEquals(OK, replay(table, "insert|KS.START|ID=1|NAME=Ada|CITY=London", "commit"));
        assertRows("SELECT id FROM KS.start", "1");
        // A wrong password or the other port must make init throw ConfigException. start destroys
        // the previous handler first, so each attempt starts clean.
        for (String wrong : new String[] { "password=wrong", "port=9043" })
        {
            try
            {
                start(wrong);
                fail("init succeeded with " + wrong);
            }
            catch (ConfigException expected)
            {
            }
        }
    }

    @Test
    public void transactionModeAppliesInsertsUpdatesDeletesAndTruncates()
    {
        String table = table("customers");
        execute("CREATE TABLE KS.unmapped (id int PRIMARY KEY, note text)");
        // With compressed updates off, every update record carries full before>after images for
        // every column.
        start("compressedUpdates=false");
        assertEquals(OK, replay(table,
                "insert|KS.CUSTOMERS|ID=1|NAME=Ada|CITY=London",
                "insert|KS.CUSTOMERS|ID=2|NAME=Alan|CITY=Wilmslow",
                "insert|KS.CUSTOMERS|ID=3|NAME=Grace|CITY=Arlington",
                "update|KS.CUSTOMERS|ID=2>2|NAME=Alan>Alan T.|CITY=Wilmslow>\\N",
                "delete|KS.CUSTOMERS|ID=3",
                "commit"));
        assertRows("SELECT id, name, city FROM KS.customers", "1,Ada,London", "2,Alan T.,null");
        assertEquals(OK, replay("truncate|KS.CUSTOMERS", "commit"));
        // With no expected rows, this asserts that the truncate left the table empty.
        assertRows("SELECT id FROM KS.customers");
        // The UNMAPPED source table declares only ID, so NOTE is never written and stays null. An
        // update that names only the key must still succeed.
        assertEquals(OK, replay("table|KS.UNMAPPED|ID:GG_32BIT_S:key", "insert|KS.UNMAPPED|ID=1",
                "update|KS.UNMAPPED|ID=1>1", "commit"));
        assertRows("SELECT id, note FROM KS.unmapped", "1,null");
    }

    @Test
    public void operationModeWritesEachOperationBeforeTheCommit()
    {
        String table = table("op_mode");
        // In operation mode with sync writes, each operation is written as it arrives.
        start("mode=op", "cassandraMode=sync");
        // The insert is visible before any commit record is replayed.
        assertEquals(OK, replay(table, "insert|KS.OP_MODE|ID=1|NAME=Ada|CITY=London"));
        assertRows("SELECT id, name FROM KS.op_mode", "1,Ada");
        assertEquals(OK, replay("commit"));
    }

    @Test
    public void compressedUpdateChangesOnlyTheColumnsItNamesAndNeedsTheKey()
    {
        String table = table("compressed");
        start();
        // With the default compressed updates, "CITY=>Paris" carries only an after image, so NAME
        // must keep its stored value.
        assertEquals(OK, replay(table, "insert|KS.COMPRESSED|ID=1|NAME=Ada|CITY=London", "commit",
                "update|KS.COMPRESSED|ID=1>1|CITY=>Paris", "commit"));
        assertRows("SELECT id, name, city FROM KS.compressed", "1,Ada,Paris");
        // An update without the key column cannot find its row, so it gives ABEND and leaves the
        // row as it was.
        assertEquals(ABEND, replay("update|KS.COMPRESSED|CITY=>Rome", "commit"));
        assertRows("SELECT id, name, city FROM KS.compressed", "1,Ada,Paris");
    }

    @Test
    public void keyChangeIsADeleteAndInsertWithFullImagesAndFailsWithCompressedOnes()
    {
        String table = table("key_change");
        start("compressedUpdates=false");
        // The key change from 1 to 2 with full images must remove row 1 and write row 2 with the
        // after images.
        assertEquals(OK, replay(table, "insert|KS.KEY_CHANGE|ID=1|NAME=Ada|CITY=London", "commit",
                "pkupdate|KS.KEY_CHANGE|ID=1>2|NAME=Ada>Ada|CITY=London>Paris", "commit"));
        assertRows("SELECT id, name, city FROM KS.key_change", "2,Ada,Paris");
        // The new handler has its own runner, so the table record is replayed again. With
        // compressed images NAME has no after image, so the key change cannot be rebuilt and gives
        // ABEND, and row 2 is left unchanged.
        start();
        assertEquals(ABEND, replay(table, "pkupdate|KS.KEY_CHANGE|ID=2>3|CITY=>Rome", "commit"));
        assertRows("SELECT id, name, city FROM KS.key_change", "2,Ada,Paris");
    }

    @Test
    public void asyncWriteErrorsShowAtTheCommitAndSyncOnesAtTheOperation()
    {
        String table = table("sending");
        // The keyspace has replication factor 1, so consistency level TWO can never be met.
        start("mode=op", "cassandraMode=async", "consistencyLevel=TWO");
        // In async mode the failed write does not show at the insert; the error is reported at the
        // commit.
        assertEquals(OK, replay(table, "insert|KS.SENDING|ID=1|NAME=Ada|CITY=London"));
        assertEquals(ABEND, replay("commit"));
        start("mode=op", "cassandraMode=sync", "consistencyLevel=TWO");
        // In sync mode the same failure shows at the insert itself.
        assertEquals(ABEND, replay(table, "insert|KS.SENDING|ID=1|NAME=Ada|CITY=London"));
    }

    @Test
    public void consistencyLevelIsTheOneWritesNeed()
    {
        String table = table("consistency");
        start("consistencyLevel=ONE");
        assertEquals(OK, replay(table, "insert|KS.CONSISTENCY|ID=1|NAME=Ada|CITY=London", "commit"));
        start("consistencyLevel=TWO");
        // In transaction mode the write at TWO fails by the commit, so only row 1 is stored.
        assertEquals(ABEND, replay(table, "insert|KS.CONSISTENCY|ID=2|NAME=Alan|CITY=Wilmslow", "commit"));
        assertRows("SELECT id FROM KS.consistency", "1");
    }

    @Test
    public void statusReportCountsAndDestroySendsPendingWritesAndCloses() throws InterruptedException
    {
        String table = table("status");
        // system_views.clients lists the client connections to the server. This count includes the
        // test's own session and is the baseline that must come back after destroy.
        int ownConnections = rows("SELECT * FROM system_views.clients").size();
        DataSourceListener started = start("mode=op", "cassandraMode=async");
        assertEquals(OK, replay(table,
                "insert|KS.STATUS|ID=1|NAME=Ada|CITY=London",
                "insert|KS.STATUS|ID=2|NAME=Alan|CITY=Wilmslow",
                "update|KS.STATUS|ID=1>1|CITY=>Paris",
                "commit",
                "delete|KS.STATUS|ID=2",
                "ddl|KS.STATUS|ALTER TABLE STATUS ADD NOTE VARCHAR(10)",
                "truncate|KS.STATUS",
                "commit",
                "insert|KS.STATUS|ID=3|NAME=Grace|CITY=Arlington"));
        // Operations counts 3 inserts, 1 update, 1 delete and 1 truncate, including the insert of
        // ID 3 that was never committed; the DDL is counted apart. Transactions counts the two
        // commits.
        assertEquals("Status report: mode=op, transactions=2, operations=6, inserts=3, updates=1, deletes=1,"
                + " truncates=1, ddl operations=1", started.reportStatus());
        // The field is cleared so that the @After method does not destroy this handler a second
        // time.
        handler = null;
        started.destroy();
        // Row 2 was deleted and row 1 was removed by the truncate. Row 3 exists only because
        // destroy wrote the pending async insert.
        assertRows("SELECT id, name FROM KS.status", "3,Grace");
        // Connections close asynchronously, so the count is polled up to 50 times, 100 ms apart (5
        // seconds), before the final check.
        for (int i = 0; i < 50 && rows("SELECT * FROM system_views.clients").size() != ownConnections; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(ownConnections, rows("SELECT * FROM system_views.clients").size());
    }
}
