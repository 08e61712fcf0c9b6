/*
 * Turns a SoundFont asset into a real file path: when an instance is built, the soundFontPath
 * initializer copies the named asset into app-private storage and keeps the absolute path. The
 * copy runs once per instance, so the context must be usable at construction.
 */
package Music

import android.content.Context

class Instruments (private val sf_name:String, private val context: Context) {


    val soundFontPath: String = loadSoundFontPath()


    private fun copyAssetToTmpFile(filename: String, context: Context): String {
        context.assets.open(filename).use { assetFileStream ->
            val outputFilePath = "tmp_$filename"
            context.openFileOutput(outputFilePath, Context.MODE_PRIVATE).use { outputFileStream ->
                // Copy the asset in 4 KB chunks
                val buffer = ByteArray(4096)
                var bytesRead: Int
                while (assetFileStream.read(buffer).also { bytesRead = it } != -1) {
                    outputFileStream.write(buffer, 0, bytesRead)
                }
            }
            return context.filesDir.toString() + "/" + outputFilePath
        }
    }

    private fun loadSoundFontPath(): String {
        try {
            return copyAssetToTmpFile(sf_name, context)
        } catch (e: Exception) {
            // Any failure, such as a missing asset, leaves the constructor as an unchecked
            // exception.
            throw RuntimeException(e)
        }
    }



}
