package DorreNor

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

import kotlin.math.roundToInt

/**
 * A SeekBar shown and dragged upright, the bottom being its lowest value. It lays out and draws
 * as a horizontal SeekBar turned a quarter to the left, and reports a drag to its listener.
 */
class VerticalSeekBar : SeekBar {

    private var listener : OnSeekBarChangeListener? = null

    constructor(context : Context) : super(context)

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs)

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr)

    override fun setOnSeekBarChangeListener(l : OnSeekBarChangeListener?) {
        listener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w : Int, h : Int, oldw : Int, oldh : Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onDraw(c : Canvas) {
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun setProgress(progress : Int) {
        super.setProgress(progress)
        // SeekBar places the thumb along its width; this places it again along the height.
        onSizeChanged(width, height, 0, 0)
    }

    override fun onTouchEvent(event : MotionEvent) : Boolean {
        if (!isEnabled) return false

        if (event.action == MotionEvent.ACTION_DOWN) listener?.onStartTrackingTouch(this)
        if (event.action != MotionEvent.ACTION_CANCEL) {
            progress = min + ((max - min) * (height - event.y) / height).roundToInt()
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            listener?.onStopTrackingTouch(this)
        }
        return true
    }
}
