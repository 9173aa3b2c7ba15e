package oracle.goldengate.handler.cassandra;

import static org.junit.Assert.assertEquals;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.GGDataSource.Status;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

import stubs.HandlerRunner;

/**
 * Drives the handler as the host does, through the stand-in host runner, against the Cassandra
 * server that cassandra/cassandra.sh starts. Each test class gets its own keyspace, named after
 * it; source tables are written KS.NAME and KS stands for that keyspace.
 */
public abstract class CassandraTestBase
{
    protected static Cluster cluster;
    protected static Session session;
    protected static String keyspace;

    protected DataSourceListener handler;
    protected HandlerRunner runner;

    @Before
    public void createKeyspace()
    {
        if (session == null)
        {
            keyspace = getClass().getSimpleName().toLowerCase();
            cluster = Cluster.builder().addContactPoint("localhost").withCredentials("cassandra", "cassandra").build();
            session = cluster.connect();
            session.execute("DROP KEYSPACE IF EXISTS " + keyspace);
            execute("CREATE KEYSPACE KS WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        }
    }

    @After
    public void destroyHandler()
    {
        if (handler != null)
        {
            handler.destroy();
            handler = null;
        }
    }

    @AfterClass
    public static void dropKeyspace()
    {
        session.execute("DROP KEYSPACE IF EXISTS " + keyspace);
        cluster.close();
        session = null;
    }

    /** A handler from the factory with the test's credentials, the given "name=value" properties and init done. */
    protected DataSourceListener start(String... properties)
    {
        destroyHandler();
        Properties p = new Properties();
        p.setProperty("factory", CassandraHandlerFactory.class.getName());
        p.setProperty("contactPoints", "localhost");
        p.setProperty("username", "cassandra");
        p.setProperty("password", "cassandra");
        for (String property : properties)
        {
            String[] nameValue = property.split("=", 2);
            p.setProperty(nameValue[0], nameValue[1]);
        }
        DataSourceListener loaded = HandlerRunner.loadHandler(p);
        runner = new HandlerRunner(loaded);
        runner.init();
        handler = loaded;
        return loaded;
    }

    /** Replays change records; returns the first status that is not OK, else OK. */
    protected Status replay(String... records)
    {
        for (String record : records)
        {
            Status status = runner.replay(record.replace("KS.", keyspace.toUpperCase() + "."));
            if (status != Status.OK)
            {
                return status;
            }
        }
        return Status.OK;
    }

    protected static void execute(String cql)
    {
        session.execute(cql.replace("KS", keyspace));
    }

    protected static List<Row> rows(String cql)
    {
        return session.execute(cql.replace("KS", keyspace)).all();
    }

    /** The rows of a query, each as its columns' values joined by ',', in any order. */
    protected static void assertRows(String cql, String... expected)
    {
        List<String> actual = new ArrayList<>();
        for (Row row : rows(cql))
        {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < row.getColumnDefinitions().size(); i++)
            {
                values.add(String.valueOf(row.getObject(i)));
            }
            actual.add(String.join(",", values));
        }
        Collections.sort(actual);
        List<String> wanted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(wanted);
        assertEquals(wanted, actual);
    }
}
