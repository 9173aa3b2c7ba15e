/*
 * Enumerates native Cassandra column types, each with a numeric code and a boolean flag read
 * through isString(); CassandraDdlGenerator turns a column's native type code into a driver
 * DataType through fromInt.
 */
package oracle.goldengate.handler.cassandra;

/**
 * Native Cassandra data-types.
 */
enum CassandraDataType {
    /**
     * Codes run 1 to 19 with no gaps or repeats, so each code selects exactly one constant.
     */
    UTF8Type(1, true), 
    AsciiType(2, true), 
    Int32Type(3, false), 
    ShortType(4, false),
    IntegerType(5, true), 
    LongType(6, false), 
    ByteType(7, true), 
    DecimalType(8, true), 
    DoubleType(9, false),
    FloatType(10, false), 
    SimpleDateType(11, true), 
    TimestampType(12, true), 
    TimeType(13, true), 
    BooleanType(14, false),
    InetAddressType(15, true), 
    UUIDType(16, true),
    TimeUUIDType(17, true),
    BytesType(18, false),
    DurationType(19, true);

    private int val;
    private boolean isString = false;

    private CassandraDataType(int val, boolean isString) {
        this.val = val;
        this.isString = isString;
    }
    
    /**
     * Scans every constant in declaration order; an unmatched code such as 0 or 20 yields null, so
     * callers must null-check.
     */
    public static CassandraDataType fromInt(int intVal) {
        for (CassandraDataType c : CassandraDataType.values()) {
            if (c.getVal() == intVal) {
                return c;
            }
        }
        return null;
    }

    public int getVal() {
        return val;
    }

    public boolean isString() {
        return isString;
    }
}
