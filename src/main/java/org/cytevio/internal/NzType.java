/*
 * Maps integer type codes to enum constants and decodes little-endian byte arrays into Java
 * integers. Every decoder walks from the highest-indexed byte down to the lowest, shifting the
 * result left by eight each step, so the byte at the start offset ends up least significant.
 */
package org.cytevio.internal;

public enum NzType {
  NZ_BOOL(12),
  NZ_BINARY(14),
  NZ_BYTEINT(13),
  NZ_INTEGER(3),
  NZ_SMALLINT(19),
  NZ_BIGINT(20),
  NZ_FLOAT(4),
  NZ_DOUBLE(2),
  NZ_NUMERIC(7),
  NZ_CHAR(15),
  NZ_VARCHAR(16),
  NZ_NCHAR(25),
  NZ_NVARCHAR(26),
  NZ_VARFIXEDCHAR(21),
  NZ_DATE(6),
  NZ_TIME(8),
  NZ_TIMESTAMP(9),
  NZ_INTERVAL(10),
  NZ_TIMEZONE(11),
  NZ_UNKNOWN(18);
  
  private int type;
  
  private NzType(int type) {
    this.type = type;
  }
  
  public int getType() {
    return type;
  }
  
  public static long uint32ByteArrAsInt64(byte[] arr) {
    return uint32ByteArrAsInt64(arr, 0);
  }
  
  /**
   * Each byte is masked with 0xFF and gathered in a long, so the result is never negative: bytes
   * FF FF FF FF give 4294967295, not -1.
   */
  public static long uint32ByteArrAsInt64(byte[] arr, int offset) {
    long i = 0l;
    for(int k = 3; k >= 0; k--) {
      i = (i << 8) | (0xFF & arr[k + offset]);
    }
    return i;
  }
  
  /**
   * Reads only arr[0] and arr[1], with no offset; bytes 34 12 give 0x1234.
   */
  public static short byteArrToInt16(byte[] arr) {
    int i = 0;
    for(int k = 1; k >= 0; k--) {
      i = (i << 8) | (0xFF & arr[k]);
    }
    return (short)i;
  }
  
  public static int byteArrToInt32(byte[] arr) {
    return byteArrToInt32(arr, 0);
  }
  
  public static int byteArrToInt32(byte[] arr, int offset) {
    int i = 0;
    for(int k = 3; k >= 0; k--) {
      i = (i << 8) | (0xFF & arr[k + offset]);
    }
    return i;
  }
  
  public static long byteArrToInt64(byte[] arr) {
    return byteArrToInt64(arr, 0);
  }
  
  public static long byteArrToInt64(byte[] arr, int offset) {
    long i = 0;
    for(int k = 7; k >= 0; k--) {
      i = (i << 8) | (0xFF & arr[k + offset]);
    }
    return i;
  }

  /**
   * Linear scan over the constants; a code that matches none yields NZ_UNKNOWN rather than null.
   */
  public static NzType getNzType(int type) {
    for(NzType nzType: values()) {
      if(nzType.type == type) {
        return nzType;
      }
    }
    return NZ_UNKNOWN;
  }
  
}
