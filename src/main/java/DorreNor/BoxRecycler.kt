package DorreNor

import Adapters.HorizontalPickerAdapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class BoxRecycler : RecyclerView {


    /**
     * Must be assigned before the first touch or snap, because both call it directly and an unset
     * lateinit throws.
     */
    lateinit var mCallback : OnSnapPositionChangedListener // Create a callback
    var currentPosition = 0
    lateinit var noteBox : NoteBox
    var borderOn = true
    lateinit var pickerType : PickerType

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f

        setBackgroundColor(Color.WHITE)
    }

    /**
     * noteBox and pickerType must both be set before setup(), which reads them.
     */
    constructor(context : Context, noteBoxArg : NoteBox, pickerType : PickerType, borderOn : Boolean = true) : this(context, null) {
        noteBox = noteBoxArg
        this.borderOn = borderOn
        this.pickerType = pickerType
        setup()
    }

    val paint : Paint = Paint()

    constructor(context : Context, attrs : AttributeSet?) : this(context, attrs, 0)


    fun setup() {
        val adapter = HorizontalPickerAdapter(context, pickerType)

        adapter.setData(noteBox.possibleOptions)
        this.adapter = adapter

        // The size comes from the caller's layout params, so changes to the option list don't
        // re-measure the view.
        setHasFixedSize(true)

        val recycleLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) // The second parameter here is very important, set it to vertical if your RV is vertical, and it's false because we always want to view our RV from front to back

        layoutManager = recycleLayoutManager


        val snapHelper = LinearSnapHelper() // before creating it and attaching it to the RecyclerView, we need to get an instance of it here

        // After a drag or fling, the item nearest the centre settles into the centre.
        snapHelper.attachToRecyclerView(this)



        addOnScrollListener(object : RecyclerView.OnScrollListener() { // attach scroll listener to the RecyclerView

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // check if scroll stopped

                    val snappedView = snapHelper.findSnapView(recycleLayoutManager) // we use findSnapView(RecyclerView.LayoutManager) function to get the View that snapped

                    // possibleOptions must be non-empty here, because with no child view there is
                    // nothing to snap to and the !! throws.
                    val snappedPosition = recycleLayoutManager.getPosition(snappedView!!) // getPosition is a function that helps us get the current position

                    currentPosition = snappedPosition // Sets the current position now

                    // This runs on every return to idle, even when the snapped position is the
                    // same as before.
                    mCallback.onSnapPositionChanged(snappedPosition, pickerType, noteBox.index) // Calls the callback. Only time this is called is when there is a snapshot

                    val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator // creates a tactile vibration
                    // VibrationEffect exists from API 26 on. Older devices use the duration-only
                    // call, and both vibrate for 50 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        v.vibrate(50)
                    }


                }
            }
        })
    }

    override fun onDraw(c : Canvas) {
        if (borderOn) {


            val rect = RectF(0f,0f,width.toFloat(),height.toFloat())

            c.drawRoundRect(rect, 10f,10f, paint)
        }
        // The border is drawn first, so item decorations and the children paint on top of it.
        super.onDraw(c)
    }



    fun blink() {
        Log.d("TestThings2", "Came to Blink ${noteBox.name}")
        setBackgroundColor(Color.YELLOW)
    }

    fun changeBG() {
        setBackgroundColor(Color.YELLOW)
    }
    var willScroll = true



    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // While scrolling is off, touches are consumed here, so nothing scrolls and
        // onSnapPositionTouched is not called.
        if (!willScroll) {
            return true
        }
        if (e?.action == MotionEvent.ACTION_DOWN) {
            mCallback.onSnapPositionTouched()
        }
        return super.onTouchEvent(e)
    }

    // A jump settles without a scroll state change, so the snap listener doesn't record it.
    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        currentPosition = position
    }

    fun setScrollEnabled(enabled: Boolean) {
        willScroll = enabled
    }


    override fun canScrollHorizontally(direction: Int): Boolean {
        // Reports no room to scroll while disabled, so parents treat this view as not scrollable.
        return willScroll && super.canScrollHorizontally(direction)
    }

}
