// Stand-in for TensorFlow Lite's NativeInterpreterWrapper (native engine can't run here): keeps the
// model bytes and computes a fixed embedding from the input: per-channel means of 14x14 blocks of a
// 112x112 RGB float image, i.e. 8x8 blocks x 3 channels = 192 floats.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Never runs the model: the bytes, options and thread count are ignored, input is read from byte 0
 * whatever its position, and only output 0 is filled, so results differ from real TensorFlow Lite
 * inference.
 */
public class NativeInterpreterWrapper {
    private static final int SIZE = 112;
    private static final int BLOCK = 14;
    private static final int BLOCKS = SIZE / BLOCK;
    private static final int CHANNELS = 3;

    private ByteBuffer model;
    private int numThreads = 1;

    public NativeInterpreterWrapper(ByteBuffer model, Object options) {
        this.model = model;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public void run(Object[] inputs, Map<Integer, Object> outputs) {
        if (model == null) {
            throw new IllegalStateException("Interpreter has already been closed");
        }
        if (inputs == null || inputs.length == 0 || !(inputs[0] instanceof ByteBuffer)) {
            throw new IllegalArgumentException("Input 0 must be a ByteBuffer");
        }
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate().order(ByteOrder.nativeOrder());
        int needed = SIZE * SIZE * CHANNELS * 4;
        if (input.capacity() < needed) {
            throw new IllegalArgumentException("Input 0 holds " + input.capacity()
                    + " bytes; a 1x112x112x3 float32 tensor needs " + needed);
        }
        Object out = outputs == null ? null : outputs.get(0);
        if (!(out instanceof float[][]) || ((float[][]) out).length < 1
                || ((float[][]) out)[0].length < BLOCKS * BLOCKS * CHANNELS) {
            throw new IllegalArgumentException("Output 0 must be a float[1][192]");
        }
        float[] embedding = ((float[][]) out)[0];
        for (int by = 0; by < BLOCKS; by++) {
            for (int bx = 0; bx < BLOCKS; bx++) {
                for (int c = 0; c < CHANNELS; c++) {
                    float sum = 0f;
                    for (int y = by * BLOCK; y < (by + 1) * BLOCK; y++) {
                        for (int x = bx * BLOCK; x < (bx + 1) * BLOCK; x++) {
                            sum += input.getFloat(((y * SIZE + x) * CHANNELS + c) * 4);
                        }
                    }
                    embedding[(by * BLOCKS + bx) * CHANNELS + c] = sum / (BLOCK * BLOCK);
                }
            }
        }
    }

    public void close() {
        model = null;
    }
}
