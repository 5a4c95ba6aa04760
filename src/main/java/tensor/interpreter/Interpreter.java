/*
 * Forwards model execution to a NativeInterpreterWrapper built from a memory-mapped model buffer.
 * close releases that wrapper once and clears the field, so repeated closes do nothing, and
 * finalize calls close as a fallback; setNumThreads and runForMultipleInputsOutputs must be called
 * before close.
 */
package tensor.interpreter;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

  public void setNumThreads(int numThreads) {
    wrapper.setNumThreads(numThreads);
  }

  /**
   * Runs the model once; each output index maps to the array its values are written into.
   */
  public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
    wrapper.run(inputs, outputs);
  }

  @Override
  public void close() {
    // The null check keeps close harmless when finalize runs after an explicit close.
    if(wrapper != null) {
      wrapper.close();
      wrapper = null;
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }
}
