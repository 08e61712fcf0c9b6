/*
 * Lays out box views in a horizontal row: addSubViews adds each given view as a child and keeps
 * the list, so startAnimation can look up a box by index and turn its background green.
 */
package DorreNor

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class MusicBoxes2 : LinearLayout{

    private var subViews = ArrayList<View>()

    val paint : Paint


    /*
        Sets up the paint and orientation
     */
    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL

        paint = Paint()

        paint.strokeWidth = 10f
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE

    }

    constructor(context : Context) : this(context, null)



    constructor(context : Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun addSubViews(subViewsList : ArrayList<View>) {
        subViews.clear()
        // Keeps the caller's list itself, not a copy; the clear only empties the old list, and
        // earlier children stay in the layout.
        subViews = subViewsList

        for (subView in subViewsList) {
            addView(subView)
        }

    }

    fun startAnimation(index: Int) {
        // The index must fall within the last list passed to addSubViews, or get throws
        // IndexOutOfBoundsException.
        val box = subViews.get(index)

        box.setBackgroundColor(Color.GREEN)
    }
}
