/*
 * Builds one square view of width by width pixels per NoteBox, in list order. Static boxes become
 * a BoxView, and the others become a BoxRecycler that reports to the given context, which must
 * implement OnSnapPositionChangedListener.
 */
package DorreNor

import android.content.Context
import android.view.View
import android.widget.LinearLayout

class ViewSupplier {


    companion object {
        fun getSubViews(context: Context, width: Int, noteBoxList: List<NoteBox>, borderOn : Boolean = true) : ArrayList<View> {
            val subViews = ArrayList<View>()
            // subViews was just created, so this check always passes.
            if (subViews.isEmpty()) {
                // An empty noteBoxList gives the range 0..-1, which runs no iterations and returns
                // an empty list.
                for (i in 0..(noteBoxList.size -1)) {

                    if (noteBoxList[i].isStatic) {
                        val boxView = BoxView(context, noteBoxList[i])
                        val params = LinearLayout.LayoutParams(width, width)


                        boxView.layoutParams = params

                        subViews.add(boxView)

                    } else {
                        // Each recycler takes its type from the first NoteBox, not from its own,
                        // and is built on the application context.
                        val boxRecycler = BoxRecycler(context.applicationContext, noteBoxList[i], noteBoxList[0].type,borderOn)

                        // The cast throws ClassCastException if the context doesn't implement the
                        // listener.
                        boxRecycler.mCallback = context as OnSnapPositionChangedListener

                        val params = LinearLayout.LayoutParams(width,width)
                        boxRecycler.layoutParams = params

                        subViews.add(boxRecycler)
                    }
                }

            }
            return subViews
        }
    }
}
