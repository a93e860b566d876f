/*
 * Answers JDBC result-set metadata queries from a fixed array of ColumnMetadata entries, one per
 * column, deriving sizes, precision, scale and SQL types from each entry's PgType and type
 * modifier. The array is given at construction and its slots can be replaced through
 * addColumnMetadata, which takes zero-based indexes. Every per-column JDBC query instead goes
 * through getColumnMetadata with one-based column numbers. A separate group of record-layout and
 * session values is held as plain settable state that none of the JDBC queries here read.
 */
package org.cytevio.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.internal.ColumnMetadata;
import org.cytevio.internal.PgType;

public class NzResultSetMetadata
  implements ResultSetMetaData
{
  /**
   * Used for its LOGGER and handed back by getConnection.
   */
  private final NzConnection connection;
  /**
   * Indexed from zero; the reference is stored as given, so its length fixes the column count for
   * the life of this object.
   */
  private final ColumnMetadata[] columnMetadatas;

  /**
   * Record-layout values filled in only through the setters below; nothing in this class derives
   * or checks them.
   */
  private int version;
  private int nullsAllowed;
  private int sizeWord;
  private int sizeWordSize;
  private int numFixedFields;
  private int numVaryingFields;
  private int fixedFieldsSize;
  private int maxRecordSize;

  /**
   * Kept apart from columnMetadatas; getColumnCount reports the array length, not this value.
   */
  private int numFields;
  private int DateStyle;
  private int EuroDates;
  private int dbCharset;

  public NzResultSetMetadata(NzConnection nzConnection, ColumnMetadata[] metadatas)
  {
    this.connection = nzConnection;
    this.columnMetadatas = metadatas;
  }

  /**
   * Maps a one-based JDBC column number to array slot columnNumber - 1; zero or anything above the
   * column count is logged as fatal and thrown with SQLState 07009, so every per-column query
   * below fails the same way on a bad column.
   */
  public ColumnMetadata getColumnMetadata(int columnNumber)
    throws SQLException
  {
    String method = "getColumnMetadata";
    this.connection.LOGGER.entry(getClass(), method, Integer.valueOf(columnNumber));
    if ((columnNumber < 1) || (columnNumber > this.columnMetadatas.length))
    {
      SQLException ex = new NzSQLException("cytevio.col.idx.out.of.range", "07009", 11430, new Object[] { Integer.valueOf(columnNumber) });
      this.connection.LOGGER.fatal(getClass(), method, ex);
      throw ex;
    }
    ColumnMetadata metadata = this.columnMetadatas[(columnNumber - 1)];
    this.connection.LOGGER.exit(getClass(), method, metadata);
    return metadata;
  }

  /**
   * Unlike getColumnMetadata this takes a zero-based slot, so column 1 goes in at index 0; an
   * index outside 0..length-1 throws with SQLState HY000 and the array never grows. Replacing a
   * slot changes what later queries report for that column.
   */
  public void addColumnMetadata(int index, ColumnMetadata metadata)
    throws SQLException
  {
    String method = "addColumnMetadata";
    this.connection.LOGGER.entry(getClass(), method, Integer.valueOf(index), metadata);
    if ((index < 0) || (index >= this.columnMetadatas.length))
    {
      SQLException ex = new NzSQLException("cytevio.idx.out.of.range", "HY000", 1021, new Object[] { Integer.valueOf(index) });
      this.connection.LOGGER.fatal(getClass(), method, ex);
      throw ex;
    }
    this.columnMetadatas[index] = metadata;
  }

  public int getFixedFieldsSize()
  {
    return this.fixedFieldsSize;
  }

  public void setFixedFieldsSize(int fixedFieldsSize) {
    this.fixedFieldsSize = fixedFieldsSize;
  }

  public int getMaxRecordSize()
  {
    return this.maxRecordSize;
  }

  public void setMaxRecordSize(int maxRecordSize) {
    this.maxRecordSize = maxRecordSize;
  }

  public int getNullsAllowed()
  {
    return this.nullsAllowed;
  }

  public void setNullsAllowed(int nullsAllowed) {
    this.nullsAllowed = nullsAllowed;
  }

  public int getNumFields()
  {
    return this.numFields;
  }

  public void setNumFields(int numFields) {
    this.numFields = numFields;
  }

  public int getNumFixedFields()
  {
    return this.numFixedFields;
  }

  public void setNumFixedFields(int numFixedFields) {
    this.numFixedFields = numFixedFields;
  }

  public int getNumVaryingFields()
  {
    return this.numVaryingFields;
  }

  public void setNumVaryingFields(int numVaryingFields) {
    this.numVaryingFields = numVaryingFields;
  }

  public int getSizeWord()
  {
    return this.sizeWord;
  }

  public void setSizeWord(int sizeWord) {
    this.sizeWord = sizeWord;
  }

  public int getSizeWordSize()
  {
    return this.sizeWordSize;
  }

  public void setSizeWordSize(int sizeWordSize) {
    this.sizeWordSize = sizeWordSize;
  }

  public int getVersion()
  {
    return this.version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public NzConnection getConnection()
  {
    return this.connection;
  }

  public int getDateStyle() {
    return this.DateStyle;
  }

  public void setDateStyle(int dateStyle) {
    this.DateStyle = dateStyle;
  }

  public int getDbCharset()
  {
    return this.dbCharset;
  }

  public void setDbCharset(int dbCharset) {
    this.dbCharset = dbCharset;
  }

  public int getEuroDates()
  {
    return this.EuroDates;
  }

  public void setEuroDates(int euroDates) {
    this.EuroDates = euroDates;
  }

  /**
   * Catalog, schema and table names are not tracked, so these return empty strings for any column
   * number without a range check.
   */
  public String getCatalogName(int column) throws SQLException
  {
    return "";
  }

  public String getColumnClassName(int column) throws SQLException
  {
    return getColumnMetadata(column).getPgType().getClassName();
  }

  public int getColumnCount() throws SQLException
  {
    return this.columnMetadatas.length;
  }

  public int getColumnDisplaySize(int column) throws SQLException
  {
    ColumnMetadata meta = getColumnMetadata(column);

    PgType pgType = meta.getPgType();

    // The stored modifier carries an offset of 12 that is removed here, and any negative result
    // becomes -1, meaning no declared size: a raw modifier of 62 gives 50, while 5 gives -7 and
    // then -1.
    int colTypeModifier = meta.getModifier() - 12;
    int colLength = meta.getLength();

    if (colTypeModifier < 0) {
      colTypeModifier = -1;
    }

    // Text columns report a length of 4096 whatever the metadata holds, which only matters when
    // the modifier is -1.
    if (pgType == PgType.PG_TEXT) {
      colLength = 4096;
    }

    int colSize;
    switch (pgType)
    {
    case PG_UNKNOWN:
      colSize = colTypeModifier;
      break;
    // NUMERIC display size is precision plus 2; an adjusted modifier of (10 << 16) | 2 = 655362
    // gives 10 + 2 = 12.
    case PG_NUMERIC:
      // precision sits in bits 16..22 of the numeric modifier
      colSize = (colTypeModifier >> 16 & 0x7F) + 2;
      break;
    case PG_TEXT:
    case PG_NAME:
    case PG_BOOLEAN:
    case PG_CHAR:
    case PG_BPCHAR:
    case PG_VARCHAR:
    case PG_NVARCHAR:
    case PG_NCHAR:
      // Character-like types use the declared size when there is one, else the column length:
      // VARCHAR with adjusted modifier 50 gives 50, and TEXT with none gives 4096.
      if (colTypeModifier == -1)
        colSize = colLength;
      else
        colSize = colTypeModifier;
      break;
    default:
      // Every other type takes the fixed size held by its PgType.
      colSize = pgType.getSize();
    }

    return colSize;
  }

  public String getColumnLabel(int column) throws SQLException
  {
    return getColumnMetadata(column).getName();
  }

  public String getColumnName(int column) throws SQLException
  {
    // Logs the name at debug level before returning it; a bad column number throws from the first
    // lookup, before anything is logged.
    this.connection.LOGGER.debug(getClass(), "** TEST ****", getColumnMetadata(column).getName());

    return getColumnMetadata(column).getName();
  }

  public int getColumnType(int column) throws SQLException
  {
    PgType type = getColumnMetadata(column).getPgType();

    // From JDBC spec 1.6 on, text, name, int2vector and nvarchar columns report NVARCHAR and nchar
    // reports NCHAR; every other type, and every type under an older spec, falls through to the
    // PgType's own SQL type.
    if (NzConnection.JDBC_SPEC_VERSION >= 1.6D)
    {
      switch (type)
      {
      case PG_TEXT:
      case PG_NAME:
      case PG_NVARCHAR:
      case PG_INT2VECTOR:
        return Types.NVARCHAR;
      case PG_NCHAR:
        return Types.NCHAR;
      }

    }

    return type.getSqlType();
  }

  public String getColumnTypeName(int column) throws SQLException
  {
    return getColumnMetadata(column).getPgType().getName();
  }

  /**
   * Follows getColumnDisplaySize step for step, except NUMERIC gets no +2 and other types use the
   * PgType precision; adjusted modifier 655362 gives precision 10.
   */
  public int getPrecision(int column) throws SQLException
  {
    ColumnMetadata meta = getColumnMetadata(column);

    PgType pgType = meta.getPgType();

    int colTypeModifier = meta.getModifier() - 12;
    int colLength = meta.getLength();

    if (colTypeModifier < 0) {
      colTypeModifier = -1;
    }

    if (pgType == PgType.PG_TEXT) {
      colLength = 4096;
    }

    int precision;
    switch (pgType)
    {
    case PG_UNKNOWN:
      precision = colTypeModifier;
      break;
    case PG_NUMERIC:
      precision = colTypeModifier >> 16 & 0x7F;
      break;
    case PG_TEXT:
    case PG_NAME:
    case PG_BOOLEAN:
    case PG_CHAR:
    case PG_BPCHAR:
    case PG_VARCHAR:
    case PG_NVARCHAR:
    case PG_NCHAR:
      if (colTypeModifier == -1)
        precision = colLength;
      else
        precision = colTypeModifier;
      break;
    default:
      precision = pgType.getPrecision();
    }

    return precision;
  }

  public int getScale(int column) throws SQLException
  {
    ColumnMetadata meta = getColumnMetadata(column);

    PgType pgType = meta.getPgType();

    // Same offset removal and -1 clamp as the size and precision methods; for NUMERIC an adjusted
    // modifier of 655362 gives scale 2.
    int colTypeModifier = meta.getModifier() - 12;
 

    if (colTypeModifier < 0) {
      colTypeModifier = -1;
    }

    int scale;
    switch (pgType)
    {
    case PG_NUMERIC:
      // scale sits in the low byte of the numeric modifier
      scale = colTypeModifier & 0xFF;
      break;
    default:
      // Non-numeric types report the fixed scale held by their PgType.
      scale = pgType.getScale();
    }

    return scale;
  }

  public String getSchemaName(int column) throws SQLException
  {
    return ""; } 
  public String getTableName(int column) throws SQLException { return ""; } 
  /**
   * Auto-increment and currency are never reported; both return false for any column number
   * without a range check.
   */
  public boolean isAutoIncrement(int column) throws SQLException {
    return false;
  }
  public boolean isCaseSensitive(int column) throws SQLException {
    // Case sensitivity, searchability and signedness come straight from the column's PgType after
    // the usual range check.
    return getColumnMetadata(column).getPgType().isCaseSensitive();
  }
  public boolean isCurrency(int column) throws SQLException {
    return false; } 
  public boolean isDefinitelyWritable(int column) throws SQLException { return false;
  }
  public int isNullable(int column) throws SQLException {
    // Returns the stored null-allowed value unchanged as the JDBC nullability result.
    return getColumnMetadata(column).getNullAllowed();
  }
  /**
   * isReadOnly is always false, so isWritable is always true, while isDefinitelyWritable stays
   * false.
   */
  public boolean isReadOnly(int column) throws SQLException { return false; } 
  public boolean isSearchable(int column) throws SQLException { return getColumnMetadata(column).getPgType().isSearchable();
  }
  public boolean isSigned(int column) throws SQLException {
    return getColumnMetadata(column).getPgType().isSigned();
  }
  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // Wrapping is not supported: both wrapper methods throw NzFeatureNotSupportedException for any
    // interface.
    throw new NzFeatureNotSupportedException("isWrapperFor()");
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new NzFeatureNotSupportedException("unwrap()");
  }
}
