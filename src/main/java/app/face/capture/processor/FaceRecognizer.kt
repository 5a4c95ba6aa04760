/*
 * Turns a face bitmap into an embedding with a model interpreter and names it after the stored
 * face whose embedding lies nearest. The constructor reads the label list from assets, maps the
 * model file and allocates one reusable input buffer and pixel array. recognize fills these, runs
 * the model and compares the result with every entry of knownFaces. Callers pass bitmaps through
 * scaleBitmap first, and put a result of recognize made with storeExtra set into knownFaces so its
 * embedding is there for later comparisons. Calls on one instance must not overlap, since each one
 * rewinds and refills the same input buffer.
 */
package app.face.capture.processor

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.Pair
import app.overlay.model.LabeledScore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.Vector
import tensor.interpreter.Interpreter

class FaceRecognizer(context: Context, @JvmField val callback: RecognitionCallback) {

    private val inputSize = 112
    private val modelFilename = "mobile_face_net.tflite"
    private val labelMapPath = "file:///android_asset/labelmap.txt"
    private val embeddingSize = 192
    private val imageMean: Float = 128.0f
    private val imageStd: Float = 128.0f
    private val numThreads = 4

    private val labels: Vector<String> = Vector()
    /**
     * Maps a name to a stored result; recognize compares against every entry and returns the key
     * of the closest one.
     */
    val knownFaces: HashMap<String, LabeledScore> = HashMap()
    @JvmField val label = "ref"
    private val interpreter: Interpreter
    /**
     * Replaced with a fresh 1 x embeddingSize array on each recognize call, so a tag stored from
     * an earlier call keeps its own values instead of being overwritten by the next run.
     */
    private lateinit var embeddings: Array<FloatArray>
    /**
     * Direct buffer for inputSize x inputSize pixels, three floats each in RGB order: 112 * 112 *
     * 3 * 4 = 150528 bytes.
     */
    private val inputBuffer: ByteBuffer
    private val intValues: IntArray

    init {
        // the part after the asset prefix is the file name inside the assets folder
        val lines = labelMapPath.split("file:///android_asset/".toRegex()).toTypedArray()
        // Each line of the label file becomes one entry of labels, in file order.
        val labelReader = BufferedReader(InputStreamReader(context.assets.open(lines[1])))
        while (true) {
            labelReader.readLine()?.let { labels.add(it) } ?: break
        }
        labelReader.close()

        // The model is memory-mapped read-only from the asset's offset and length; any failure is
        // reported to the crash reporter and rethrown, so construction fails instead of leaving
        // interpreter unset.
        interpreter = try {
            val assetFileDescriptor = context.assets.openFd(modelFilename)
            Interpreter(FileInputStream(assetFileDescriptor.fileDescriptor).channel.map(
                FileChannel.MapMode.READ_ONLY,
                assetFileDescriptor.startOffset,
                assetFileDescriptor.declaredLength
            )).also { assetFileDescriptor.close() }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            throw RuntimeException(e)
        }

        inputBuffer =  ByteBuffer.allocateDirect(inputSize * 1 * inputSize * 3 * BYTES_PER_CHANNEL)
        // Native order makes putFloat write each float in the platform's own byte order.
        inputBuffer.order(ByteOrder.nativeOrder())
        intValues = IntArray(inputSize * inputSize)
        interpreter.setNumThreads(numThreads)
    }


    fun recognize(bitmap: Bitmap, storeExtra: Boolean): LabeledScore {
        Log.d("performance", "Recognition Requested")

        // Rows are read with stride bitmap.width, but the loop below indexes as if the width were
        // inputSize; scaleBitmap produces that size.
        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Rewinding before each fill makes every call write from offset zero, overwriting the
        // previous image.
        inputBuffer.rewind()

        for(i in 0 until inputSize){
            for(j in 0 until inputSize){
                val pixelValue = intValues[i * inputSize + j]
                // Red, green and blue are taken from the ARGB int with alpha dropped, then mapped
                // to about -1..1: for 0xFF8040C0, red 128 gives 0.0, green 64 gives -0.5 and blue
                // 192 gives 0.5.
                inputBuffer.putFloat(((pixelValue shr 16 and  0xFF).toFloat() - imageMean)/imageStd)
                inputBuffer.putFloat(((pixelValue shr 8 and  0xFF).toFloat() - imageMean)/imageStd)
                inputBuffer.putFloat(((pixelValue and  0xFF).toFloat() - imageMean)/imageStd)
            }
        }

        embeddings = Array(1){FloatArray(embeddingSize)}

        val inputArray = arrayOf<Any>(inputBuffer)
        val outputMap: MutableMap<Int, Any> = HashMap()
        outputMap[0] = embeddings

        // Output 0 is written into embeddings[0], a single vector of embeddingSize floats.
        interpreter.runForMultipleInputsOutputs(inputArray,outputMap)

        // With no known faces the result stays label "?" at Float.MAX_VALUE.
        var distanceLocal = Float.MAX_VALUE
        var labelLocal = "?"
        if (knownFaces.isNotEmpty()) {
            val source = embeddings[0]

            // nearest stored face by Euclidean distance between embeddings
            var nearestPair: Pair<String, Float>? = null
            val set = knownFaces.entries
            val iteratorList = set.iterator()

            while (iteratorList.hasNext()) {
                val mapEntry = iteratorList.next()
                val label = mapEntry.key
                val value = mapEntry.value
                // Each stored extra must be a 1 x embeddingSize array, the shape recognize stores
                // when storeExtra is true.
                val target = (value.tag as Array<FloatArray>)[0]

                var sum = 0f
                for (i in source.indices) {
                    sum += (source[i] - target[i]) * (source[i] - target[i])
                }
                // For example, source (1, 2) against target (4, 6) gives sqrt(9 + 16) = 5.
                val distance = Math.sqrt(sum.toDouble()).toFloat()

                // Strict less-than keeps the first entry seen on a tie, and that order comes from
                // HashMap iteration.
                if (nearestPair == null || distance < nearestPair.second) {
                    nearestPair = Pair(label, distance)
                }
            }
            if (nearestPair != null) {
                labelLocal = nearestPair.first
                distanceLocal = nearestPair.second
            }
        }

        val labeledScore = LabeledScore(labelLocal, distanceLocal)
        // Only with storeExtra is the embedding attached, which makes the result fit to be put
        // into knownFaces.
        if (storeExtra) {
            labeledScore.tag = embeddings
        }
        Log.d("performance","Recognition Done")
        return labeledScore
    }

    fun findNearest(bitmap: Bitmap): Pair<String, Float> {
        val labelScore = recognize(bitmap, false)
        // A score below 1 keeps the matched label; otherwise the label becomes an empty string
        // while the distance is still returned. A "?" result from an empty knownFaces lands in
        // this branch, because its score is Float.MAX_VALUE.
        return if (labelScore.score < 1) Pair(labelScore.label, labelScore.score) else Pair("", labelScore.score)
    }

    /**
     * Returns the input itself when it is already inputSize square; otherwise it returns a
     * filtered rescale that ignores aspect ratio.
     */
    fun scaleBitmap(bitmap: Bitmap): Bitmap {

        return if(bitmap.width != inputSize || bitmap.height != inputSize){
            Bitmap.createScaledBitmap(bitmap,inputSize,inputSize,true)
        }else {
            bitmap
        }
    }

    interface RecognitionCallback {
        fun onStateChanged(
            leftState: Boolean,
            rightState: Boolean,
            leftDistance: Float,
            rightDistance: Float
        )
    }

    companion object {
        private const val BYTES_PER_CHANNEL = 4
    }
}
