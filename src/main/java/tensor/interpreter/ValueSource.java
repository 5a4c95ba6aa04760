/*
 * Declares a single-method source that supplies a long value on demand.
 */
package tensor.interpreter;

public interface ValueSource {
  long value();
}
