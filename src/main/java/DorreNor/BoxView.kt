/*
 * Draws one fixed box: a black rounded outline the size of the view, with the NoteBox name
 * centered in it in the cabin font. The paints and text metrics are set up in the three-argument
 * constructor, and noteBox must be assigned before the first draw.
 */
package DorreNor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.elravan.fluidsynthhelloworld.R

class BoxView : View {

    /**
     * Goes through the AttributeSet overload, so the paints are set up before noteBox is assigned.
     */
    constructor(context : Context, noteBoxArg: NoteBox) : this(context, null) {
        noteBox = noteBoxArg
    }

    /**
     * The XML constructors leave this unassigned, so onDraw needs the NoteBox constructor.
     */
    lateinit var noteBox : NoteBox

    val paint : Paint

    val textPaint : Paint

     var textheight = 0f
     var textOffset = 0f



    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:  Int) : super(context, attrs, defStyleAttr) {
        //Setup paint
        textPaint = Paint()
        textPaint.textSize = context.resources.getDimension(R.dimen.viewFont)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.cabin_regular)
        textPaint.isAntiAlias = true
        paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
        paint.color = Color.BLACK

        // With ascent -30 and descent 10, textheight is 40 and textOffset is 40/2-10 = 10, so a
        // baseline at centerY+10 puts the text from centerY-20 to centerY+20.
        textheight = textPaint.descent() - textPaint.ascent()
        textOffset = textheight / 2 - textPaint.descent()
    }



    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    override fun onDraw(canvas: Canvas) {
        val r = RectF(0f,0f,width.toFloat(),height.toFloat())

        // The 10-pixel stroke is centered on the view's edges, so half of it falls outside the
        // bounds.
        canvas.drawRoundRect(r,10f,10f,paint)

        canvas.drawText(noteBox.name, r.centerX(), r.centerY() + textOffset, textPaint)
    }
}
