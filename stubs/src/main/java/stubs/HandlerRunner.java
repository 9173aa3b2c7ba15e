/*
 * Stand-in host runner: does the replication host's part for the handler, and no more. It loads
 * the handler through its factory, sets its properties, calls init and replays a change file.
 */
package stubs;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsOperation.OpType;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.HandlerFactory;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Util;

/**
 * Usage: HandlerRunner handler.properties changes-file. The change file has one record a line,
 * fields split by '|'; '#' comments and blank lines are skipped:
 * <pre>
 * header|NAME|VALUE                          a value of the trail's file header
 * table|SCHEMA.TABLE|COL:TYPE[:key][:sub=SUBTYPE][:scale=N][:native=N]|...
 * insert|TABLE|COL=VALUE|...                 after image
 * delete|TABLE|COL=VALUE|...                 before image
 * update|TABLE|COL=BEFORE&gt;AFTER|COL=&gt;AFTER|...  also pkupdate, a key-changing update
 * truncate|TABLE
 * ddl|TABLE|DDL text
 * commit
 * </pre>
 * A column that a record does not name is missing from the trail; the value \N is a null value.
 */
public class HandlerRunner
{
    private final DataSourceListener handler;
    private final DsConfiguration config = new DsConfiguration();
    private final DsMetaData metaData = new DsMetaData();
    private final Map<String, String> fileHeader = new HashMap<>();
    private DsTransaction transaction = new DsTransaction();
    private int lineNumber;

    public HandlerRunner(DataSourceListener handler)
    {
        this.handler = handler;
    }

    /** The handler from the factory that property "factory" names, with every other property set. */
    public static DataSourceListener loadHandler(Properties properties)
    {
        HandlerFactory factory = (HandlerFactory) Util.newInstance(properties.getProperty("factory"));
        DataSourceListener handler = factory.instantiateHandler();
        for (String name : properties.stringPropertyNames())
        {
            if (!name.equals("factory"))
            {
                setProperty(handler, name, properties.getProperty(name).trim());
            }
        }
        return handler;
    }

    private static void setProperty(Object handler, String name, String value)
    {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : handler.getClass().getMethods())
        {
            if (method.getName().equals(setter) && method.getParameterCount() == 1)
            {
                Class<?> type = method.getParameterTypes()[0];
                Object arg = type == int.class ? Integer.valueOf(value)
                        : type == boolean.class ? Boolean.valueOf(value) : value;
                try
                {
                    method.invoke(handler, arg);
                }
                catch (IllegalAccessException | InvocationTargetException e)
                {
                    throw new ConfigException("Setting property [" + name + "] failed: "
                            + (e.getCause() != null ? e.getCause() : e));
                }
                return;
            }
        }
        throw new ConfigException("The handler has no property [" + name + "].");
    }

    public void init()
    {
        handler.init(config, metaData);
    }

    /** Replays one line of a change file; its line number is the position of its operation. */
    public Status replay(String line)
    {
        lineNumber++;
        if (line.isBlank() || line.trim().startsWith("#"))
        {
            return Status.OK;
        }
        String[] fields = line.split("\\|", -1);
        switch (fields[0].trim())
        {
            case "header":
                fileHeader.put(fields[1], fields[2]);
                return Status.OK;
            case "table":
                TableMetaData tableMeta = parseTable(line);
                metaData.setTableMetaData(tableMeta);
                return handler.metaDataChanged(new DsEvent(tableMeta), metaData);
            case "insert":
                return operation(OpType.INSERT, fields);
            case "delete":
                return operation(OpType.DELETE, fields);
            case "update":
                return operation(OpType.UPDATE, fields);
            case "pkupdate":
                return operation(OpType.PK_UPDATE, fields);
            case "truncate":
                return operation(OpType.TRUNCATE, fields);
            case "ddl":
                // Every DDL record is passed with the fixed object type TABLE and the record's
                // table field as the object name, where the host passes the DDL's own object type.
                return handler.ddlOperation(OpType.DDL, ObjectType.TABLE, fields[1], fields[2]);
            case "commit":
                DsTransaction committed = transaction;
                transaction = new DsTransaction();
                return handler.transactionCommit(new DsEvent(committed), committed);
            default:
                throw new IllegalArgumentException("Unknown record [" + fields[0] + "].");
        }
    }

    /** The table metadata that a table record defines. */
    public static TableMetaData parseTable(String record)
    {
        String[] fields = record.split("\\|");
        List<ColumnMetaData> columns = new ArrayList<>();
        for (int i = 2; i < fields.length; i++)
        {
            String[] parts = fields[i].split(":");
            boolean key = false;
            DsType.GGSubType subType = DsType.GGSubType.GG_SUBTYPE_DEFAULT;
            int scale = 0;
            int nativeType = 0;
            for (int p = 2; p < parts.length; p++)
            {
                String[] option = parts[p].split("=", 2);
                switch (option[0])
                {
                    case "key": key = true; break;
                    case "sub": subType = DsType.GGSubType.valueOf(option[1]); break;
                    case "scale": scale = Integer.parseInt(option[1]); break;
                    case "native": nativeType = Integer.parseInt(option[1]); break;
                    default: throw new IllegalArgumentException("Unknown column option [" + parts[p] + "].");
                }
            }
            DsType type = new DsType(DsType.GGType.valueOf(parts[1]), subType, scale);
            columns.add(new ColumnMetaData(parts[0], i - 2, key, type, nativeType));
        }
        return new TableMetaData(new TableName(fields[1]), columns);
    }

    private Status operation(OpType type, String[] fields)
    {
        TableMetaData tableMeta = metaData.getTableMetaData(fields[1]);
        if (tableMeta == null)
        {
            throw new IllegalArgumentException("No table record defines [" + fields[1] + "].");
        }
        // Op.getColumn gives a column that the record does not name, with neither image.
        List<DsColumn> columns = new ArrayList<>(Collections.nCopies(tableMeta.getColumnMetaData().size(), null));
        for (int i = 2; i < fields.length; i++)
        {
            String[] nameValue = fields[i].split("=", 2);
            int index = columnIndex(tableMeta, nameValue[0]);
            String value = nameValue[1];
            if (type.isUpdate())
            {
                int arrow = value.indexOf('>');
                if (arrow < 0)
                {
                    throw new IllegalArgumentException("Update column [" + nameValue[0] + "] needs BEFORE>AFTER.");
                }
                columns.set(index, new DsColumn(image(value.substring(0, arrow)), image(value.substring(arrow + 1))));
            }
            else if (type.isDelete())
            {
                columns.set(index, new DsColumn(new DsColumn(nullable(value)), null));
            }
            else
            {
                columns.set(index, new DsColumn(null, new DsColumn(nullable(value))));
            }
        }
        // The operation's position is the change file's line number, where the host gives the
        // operation's place in the trail.
        DsOperation op = new DsOperation(tableMeta, type, columns, String.valueOf(lineNumber),
                new HashMap<>(fileHeader));
        transaction.getOperations().add(op);
        return handler.operationAdded(new DsEvent(op), transaction, op);
    }

    private static int columnIndex(TableMetaData tableMeta, String name)
    {
        for (ColumnMetaData column : tableMeta.getColumnMetaData())
        {
            if (column.getColumnName().equals(name))
            {
                return column.getIndex();
            }
        }
        throw new IllegalArgumentException("Table [" + tableMeta.getTableName().getOriginalName()
                + "] has no column [" + name + "].");
    }

    /** An update's side: empty where the trail lacks that image. */
    private static DsColumn image(String value)
    {
        return value.isEmpty() ? null : new DsColumn(nullable(value));
    }

    private static String nullable(String value)
    {
        return value.equals("\\N") ? null : value;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("usage: HandlerRunner <handler.properties> <changes file>");
            System.exit(2);
        }
        Properties properties = new Properties();
        try (Reader reader = new FileReader(args[0]))
        {
            properties.load(reader);
        }
        List<String> lines = Files.readAllLines(Paths.get(args[1]));
        DataSourceListener handler;
        HandlerRunner runner;
        try
        {
            handler = loadHandler(properties);
            runner = new HandlerRunner(handler);
            runner.init();
        }
        catch (ConfigException e)
        {
            System.err.println("Configuration failed: " + e.getMessage());
            System.exit(1);
            return;
        }
        int exitCode = 0;
        try
        {
            for (String line : lines)
            {
                Status status = runner.replay(line);
                if (status != Status.OK)
                {
                    System.err.println("Stopped at line " + runner.lineNumber + ": the handler returned " + status + ".");
                    exitCode = 1;
                    break;
                }
            }
        }
        catch (RuntimeException e)
        {
            System.err.println("Stopped at line " + runner.lineNumber + ": " + e);
            exitCode = 1;
        }
        finally
        {
            handler.destroy();
        }
        System.out.println(handler.reportStatus());
        System.exit(exitCode);
    }
}
