/*
 * Turns the string, binary or timestamp value of one replicated source column into the Java form
 * the DataStax driver expects for the target Cassandra column type. The column map entry supplies
 * both the CQL type that picks the conversion and the bind position in the prepared statement.
 * bindField writes the converted value straight into a BoundStatement and reports failure as a
 * Status, while convertField returns the converted object and reports failure by throwing. Both
 * methods share the same per-type parsing rules, so a change to one case usually needs the same
 * change in the other.
 */
package oracle.goldengate.handler.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Duration;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.util.DateTimeHelper;
import oracle.goldengate.util.GGException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataConverter implements CassandraDataConverter {

    private static final Logger logger = LoggerFactory.getLogger(DefaultDataConverter.class);

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public Status bindField(BoundStatement stm, CassandraToGGColumnMap element, DsColumn ggCol) {
        // A missing column and a column whose value is null both bind CQL null at the mapped
        // position, so the switch below never sees a null value.
        if (ggCol == null || ggCol.isValueNull()) {
            stm.setToNull(element.getPreparedStatementColIndex());
            return Status.OK;
        }
        // Stays OK unless the default branch or the catch sets ABEND; callers learn of bad data
        // only through this return, never through an exception.
        Status status = Status.OK;
        try {
            DataType dt = element.getCassDataType();
            // The CQL type of the target column, not the source type, chooses how the value is
            // parsed.
            switch (dt.getName()) {

                case ASCII:
                case TEXT:
                case VARCHAR: {
                    stm.setString(element.getPreparedStatementColIndex(), ggCol.getValue());
                    break;
                }

                case BIGINT:
                case COUNTER: {
                    // COUNTER shares the BIGINT path since both are 64-bit longs in the driver;
                    // text outside the long range, or with a decimal point such as 3.0, throws
                    // NumberFormatException and ends in ABEND.
                    long l = Long.parseLong(ggCol.getValue());
                    stm.setLong(element.getPreparedStatementColIndex(), l);
                    break;
                }

                case BLOB: {
                    ByteBuffer bb;
                    // Raw bytes are used when the source carried them; otherwise the text value is
                    // encoded with the platform default charset, so the stored bytes depend on the
                    // JVM's settings.
                    if (ggCol.hasBinaryValue()) {
                        bb = ByteBuffer.wrap(ggCol.getBinary());
                    } else {
                        bb = ByteBuffer.wrap(ggCol.getValue().getBytes());
                    }
                    stm.setBytes(element.getPreparedStatementColIndex(), bb);
                    break;
                }

                case BOOLEAN: {
                    // Binary booleans look only at the first byte: zero is false and any other
                    // value is true; an empty array makes bytes[0] throw and the column ends in
                    // ABEND.
                    if (ggCol.hasBinaryValue()) {
                        byte[] bytes = ggCol.getBinary();
                        int value = bytes[0];
                        if (value == 0) {
                            stm.setBool(element.getPreparedStatementColIndex(), false);
                        } else {
                            stm.setBool(element.getPreparedStatementColIndex(), true);
                        }
                    } else {
                        // Boolean.parseBoolean is true only for the text true in any letter case;
                        // any other text, such as 1 or yes, binds false rather than failing.
                        boolean b = Boolean.parseBoolean(ggCol.getValue());
                        stm.setBool(element.getPreparedStatementColIndex(), b);
                    }
                    break;
                }

                case DECIMAL: {
                    BigDecimal bd = new BigDecimal(ggCol.getValue());
                    stm.setDecimal(element.getPreparedStatementColIndex(), bd);
                    break;
                }

                case DOUBLE: {
                    double d = Double.parseDouble(ggCol.getValue());
                    stm.setDouble(element.getPreparedStatementColIndex(), d);
                    break;
                }

                case FLOAT: {
                    float f = Float.parseFloat(ggCol.getValue());
                    stm.setFloat(element.getPreparedStatementColIndex(), f);
                    break;
                }

                case INT: {
                    int i = Integer.parseInt(ggCol.getValue());
                    stm.setInt(element.getPreparedStatementColIndex(), i);
                    break;
                }

                case TIMESTAMP: {
                    Date date;
                    // A native timestamp value is preferred because it already holds an Instant;
                    // only otherwise is the text parsed through DateTimeHelper.
                    if (ggCol.hasTimestampValue()) {
                        date = Date.from(ggCol.getTimestamp().getInstant());
                    } else {
                        date = DateTimeHelper.getDate(ggCol.getValue());
                    }
                    stm.setTimestamp(element.getPreparedStatementColIndex(), date);
                    break;
                }

                case UUID:
                case TIMEUUID: {
                    UUID uuid = UUID.fromString(ggCol.getValue());
                    stm.setUUID(element.getPreparedStatementColIndex(), uuid);
                    break;
                }

                case VARINT: {
                    // Parsing through BigDecimal lets values with a fraction or exponent through:
                    // 12.9 becomes 12 because toBigInteger drops the fraction, and 1E3 becomes
                    // 1000.
                    BigDecimal bdTemp = new BigDecimal(ggCol.getValue());
                    BigInteger bi = bdTemp.toBigInteger();
                    stm.setVarint(element.getPreparedStatementColIndex(), bi);
                    break;
                }

                case INET: {
                    // A literal IP address is parsed without lookup, but a host name causes a DNS
                    // resolution; an unresolvable name throws UnknownHostException and ends in
                    // ABEND.
                    InetAddress address = InetAddress.getByName(ggCol.getValue());
                    stm.setInet(element.getPreparedStatementColIndex(), address);
                    break;
                }

                case DATE: {
                    // The driver date is rebuilt from the epoch day count, which toEpochDay
                    // returns as a long and which is narrowed to int here.
                    LocalDate jLocalDate = LocalDate.parse(ggCol.getValue(), DateTimeFormatter.ISO_DATE);
                    com.datastax.driver.core.LocalDate ld = com.datastax.driver.core.LocalDate.fromDaysSinceEpoch((int) jLocalDate.toEpochDay());
                    stm.setDate(element.getPreparedStatementColIndex(), ld);
                    break;
                }

                case TIME: {
                    // The cast expects DateTimeHelper to yield a LocalTime for this text; any
                    // other type throws ClassCastException. CQL time is bound as nanoseconds since
                    // midnight, so 00:00:01 binds 1000000000.
                    LocalTime localTime = (LocalTime) DateTimeHelper.getTemporalDateTime(ggCol.getValue());
                    stm.setLong(element.getPreparedStatementColIndex(), localTime.toNanoOfDay());
                    break;
                }

                case SMALLINT: {
                    // Short range is -32768 to 32767; text outside it throws and the column ends
                    // in ABEND.
                    short s = Short.parseShort(ggCol.getValue());
                    stm.setShort(element.getPreparedStatementColIndex(), s);
                    break;
                }

                case TINYINT: {
                    // Byte range is -128 to 127, so 200 throws NumberFormatException rather than
                    // wrapping to a negative value.
                    byte by = Byte.parseByte(ggCol.getValue());
                    stm.setByte(element.getPreparedStatementColIndex(), by);
                    break;
                }

                case DURATION: {
                    // Duration.from parses the driver's textual duration forms such as 1h30m; the
                    // set call names the class so the driver picks its duration codec.
                    Duration duration = Duration.from(ggCol.getValue());
                    stm.set(element.getPreparedStatementColIndex(), duration, Duration.class);
                    break;
                }

                default:
                    // Types with no case here, such as lists, sets, maps, tuples and user-defined
                    // types, are logged and reported as ABEND instead of being bound.
                    logger.error(new StringBuilder("Error mapping data into Cassandra table column [")
                            .append(element.getCassColName())
                            .append("].  The Cassandra data type of the column is [")
                            .append(element.getCassDataType().toString())
                            .append("] which is not currently supported")
                    .toString());
                    status = Status.ABEND;
                    break;
            }
        }
        catch (Exception e) {
            // Every parse or driver error from the cases above lands here; the cause is logged
            // with the column name and type, and the caller sees only the ABEND status.
            logger.error(new StringBuilder("Error converting data into Cassandra table column [")
                    .append(element.getCassColName())
                    .append("] of data type [")
                    .append(element.getCassDataType().toString())
                    .append("].")
            .toString(), e);
            status = Status.ABEND;
        }

        return status;
    }


    @Override
    public Object convertField(CassandraToGGColumnMap element, DsColumn ggCol) {
        // ggCol must be non-null here, unlike in bindField, since this check runs before the try;
        // a null value returns Java null for the caller to handle.
        if (ggCol.isValueNull()) {
            return null;
        }
        Object rtnObj = null;
        try {
            DataType dt = element.getCassDataType();
            switch (dt.getName()) {

                case ASCII:
                case TEXT:
                case VARCHAR: {
                    // Text is returned as is, with no check that ASCII columns hold only ASCII
                    // characters.
                    rtnObj = ggCol.getValue();
                    break;
                }

                case BIGINT:
                case COUNTER: {
                    // Long.valueOf applies the same range and format rules as in bindField, but
                    // returns a boxed Long.
                    rtnObj = Long.valueOf(ggCol.getValue());
                    break;
                }

                case BLOB: {
                    ByteBuffer bb;
                    if (ggCol.hasBinaryValue()) {
                        // Same byte source rule as bindField: binary value first, otherwise the
                        // text encoded with the platform default charset.
                        bb = ByteBuffer.wrap(ggCol.getBinary());
                    } else {
                        bb = ByteBuffer.wrap(ggCol.getValue().getBytes());
                    }
                    rtnObj = bb;
                    break;
                }

                case BOOLEAN: {
                    Boolean b;
                    if (ggCol.hasBinaryValue()) {
                        byte[] bytes = ggCol.getBinary();
                        // Same first-byte rule as bindField: zero gives false, any other byte
                        // true.
                        int value = bytes[0];
                        if (value == 0) {
                            b = false;
                        } else {
                            b = true;
                        }
                    } else {
                        b = Boolean.valueOf(ggCol.getValue());
                    }
                    rtnObj = b;
                    break;
                }

                case DECIMAL: {
                    rtnObj = new BigDecimal(ggCol.getValue());
                    break;
                }

                case DOUBLE: {
                    rtnObj = Double.valueOf(ggCol.getValue());
                    break;
                }

                case FLOAT: {
                    rtnObj = Float.valueOf(ggCol.getValue());
                    break;
                }

                case INT: {
                    rtnObj = Integer.valueOf(ggCol.getValue());
                    break;
                }

                case TIMESTAMP: {
                    Date date;
                    if (ggCol.hasTimestampValue()) {
                        date = Date.from(ggCol.getTimestamp().getInstant());
                    } else {
                        date = DateTimeHelper.getDate(ggCol.getValue());
                    }
                    rtnObj = date;
                    break;
                }

                case UUID:
                case TIMEUUID: {
                    rtnObj = UUID.fromString(ggCol.getValue());
                    break;
                }

                case VARINT: {
                    BigDecimal bdTemp = new BigDecimal(ggCol.getValue());
                    // Fraction digits are dropped as in bindField, truncating toward zero, so -7.5
                    // becomes -7.
                    rtnObj = bdTemp.toBigInteger();
                    break;
                }

                case INET: {
                    rtnObj = InetAddress.getByName(ggCol.getValue());
                    break;
                }

                case DATE: {
                    LocalDate jLocalDate = LocalDate.parse(ggCol.getValue(), DateTimeFormatter.ISO_DATE);
                    rtnObj = com.datastax.driver.core.LocalDate.fromDaysSinceEpoch((int) jLocalDate.toEpochDay());
                    break;
                }

                case TIME: {
                    LocalTime localTime = (LocalTime) DateTimeHelper.getTemporalDateTime(ggCol.getValue());
                    // Returned as a boxed Long of nanoseconds since midnight, the same form
                    // bindField binds with setLong.
                    rtnObj = localTime.toNanoOfDay();
                    break;
                }

                case SMALLINT: {
                    rtnObj = Short.valueOf(ggCol.getValue());
                    break;
                }

                case TINYINT: {
                    rtnObj = Byte.valueOf(ggCol.getValue());
                    break;
                }

                case DURATION: {
                    rtnObj = Duration.from(ggCol.getValue());
                    break;
                }

                default:
                    logger.error(new StringBuilder("Error mapping data into Cassandra table column [")
                            .append(element.getCassColName())
                            .append("].  The Cassandra data type of the column is [")
                            .append(element.getCassDataType().toString())
                            .append("] which is not currently supported")
                    .toString());
                    // GGException is unchecked, since this method declares no throws clause, so
                    // this exception is caught by the catch below, logged a second time and
                    // rethrown wrapped as the cause of a conversion error.
                    throw new GGException(new StringBuilder("Error mapping data into Cassandra table column [")
                            .append(element.getCassColName())
                            .append("].  The Cassandra data type of the column is [")
                            .append(element.getCassDataType().toString())
                            .append("] which is not currently supported")
                    .toString());
            }

        }
        catch (Exception e) {
            logger.error(new StringBuilder("Error converting data into Cassandra table column [")
                    .append(element.getCassColName())
                    .append("] of data type [")
                    .append(element.getCassDataType().toString())
                    .append("].")
            .toString(), e);
            // Any failure, including the unsupported-type one, leaves as a GGException carrying
            // the original cause, so callers must catch it rather than test a status.
            throw new GGException(new StringBuilder("Error converting data into Cassandra table column [")
                    .append(element.getCassColName())
                    .append("] of data type [")
                    .append(element.getCassDataType().toString())
                    .append("].")
            .toString(), e);
        }
        return rtnObj;
    }
}
