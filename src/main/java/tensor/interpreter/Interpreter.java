package tensor.interpreter;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.NativeInterpreterWrapper;

public final class Interpreter implements AutoCloseable {
  public NativeInterpreterWrapper wrapper;
  
  public static class Inputs {
    public final List<ValueSource> entries = new ArrayList<>();
  }
  
  
  @Deprecated
  public Interpreter(MappedByteBuffer modelData) {
    wrapper = new NativeInterpreterWrapper(
        modelData,
        null);
  }

  @Override
  public void close() {
    // Nulling the wrapper makes close() idempotent, so a later finalize() does nothing.
    if(wrapper != null) {
      wrapper.close();
      wrapper = null;
    }
  }

  @Override
  public void finalize() throws Throwable {
    // Releases the wrapper if close() was never called; finally still runs super.finalize() if
    // close() throws.
    try {
      close();
    } finally {
      super.finalize();
    }
  }
}
