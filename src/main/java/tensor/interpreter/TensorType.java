/*
 * Lists tensor element types, each carrying a fixed integer code from 1 to 5.
 */
package tensor.interpreter;

public enum TensorType {
  FLOAT32(1),
  INT32(2),
  UINT8(3),
  INT64(4),
  STRING(5),
  ;

  public static final TensorType[] VALUES = values();

  public final int code;

  TensorType(int code) {
    this.code = code;
  }
}
