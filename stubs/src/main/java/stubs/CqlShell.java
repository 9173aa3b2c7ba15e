/*
 * Stand-in for a CQL shell, which no registry here serves: runs the ';'-separated CQL statements
 * of a file against the local Cassandra and prints the rows of each SELECT.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

/**
 * Usage: CqlShell file.cql. System properties cql.host, cql.username and cql.password override
 * localhost, cassandra and cassandra.
 */
public class CqlShell
{
    public static void main(String[] args) throws IOException
    {
        String cql = new String(Files.readAllBytes(Paths.get(args[0])));
        try (Cluster cluster = Cluster.builder()
                .addContactPoint(System.getProperty("cql.host", "localhost"))
                .withCredentials(System.getProperty("cql.username", "cassandra"),
                        System.getProperty("cql.password", "cassandra"))
                .build();
                Session session = cluster.connect())
        {
            // Splits at every ';', even one inside a quoted string or a comment, which cqlsh does
            // not.
            for (String statement : cql.split(";"))
            {
                statement = statement.trim();
                if (statement.isEmpty())
                {
                    continue;
                }
                System.out.println("cql> " + statement + ";");
                ResultSet rs = session.execute(statement);
                if (statement.regionMatches(true, 0, "SELECT", 0, 6))
                {
                    print(rs);
                }
            }
        }
    }

    private static void print(ResultSet rs)
    {
        List<String> names = new ArrayList<>();
        for (ColumnDefinitions.Definition definition : rs.getColumnDefinitions())
        {
            names.add(definition.getName());
        }
        System.out.println(String.join(" | ", names));
        int count = 0;
        for (Row row : rs)
        {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < names.size(); i++)
            {
                values.add(String.valueOf(row.getObject(i)));
            }
            System.out.println(String.join(" | ", values));
            count++;
        }
        System.out.println("(" + count + " rows)");
    }
}
