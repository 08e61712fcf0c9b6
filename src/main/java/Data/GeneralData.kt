/*
 * Holds shared constants: text sizes, the preferences file name with its key strings, and a helper
 * that reports the screen width in dp.
 */
package Data

import android.content.Context
import android.util.Log

class GeneralData {
    companion object {
        val boxTextSize: Float = 90f
        val pitchTextsize: Float = 160f

        val sharedPrefsName = "TanpuraProperties"

        val pitchName = "Pitch"
        val firstStringName = "FirstString"
        val firstDurationName = "FirstDuration"
        val lastDurationName = "lastDurationName"
        val bpmName = "bpmName"
        val onBoardName = "onBoardName"

        fun getDisplayWidth(context: Context): Float {
            val displayMetrics = context.resources.displayMetrics
            // Dividing pixels by density gives dp, e.g. 1080 px at density 3.0 gives 360 dp.
            val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
            Log.d("TestThings2", screenWidthDp.toString())
            return screenWidthDp
        }


    }
}
