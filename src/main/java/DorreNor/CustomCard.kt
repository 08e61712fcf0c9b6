/*
 * A CardView with no added behavior; both shorter constructors chain to the three-argument one, so
 * it can be built from code or inflated from XML.
 */
package DorreNor

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

class CustomCard : CardView {
    constructor(context : Context) : this(context, null)

    constructor(context : Context, attrs : AttributeSet?) : this(context, attrs, 0) {

    }



    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
    }
}
