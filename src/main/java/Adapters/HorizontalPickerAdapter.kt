/*
 * Supplies the rows of a horizontally scrolling picker: setData copies a list of strings into
 * names, and each bind writes one string into an inflated picker_row text view at a pixel font
 * size chosen from the picker type at construction. setSelectedItem stores a position and rebinds
 * every row, and the bind that matches it clears the selection again.
 */
package Adapters

import Data.GeneralData

import DorreNor.PickerType

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elravan.fluidsynthhelloworld.R

//This is the same as the typical RecyclerView Adapter. This helps with creating the scrollable box for the Musicboxes, Pitchboxes, and Rhythmboxes
class HorizontalPickerAdapter(var context: Context, type: PickerType = PickerType.MusicBox) : RecyclerView.Adapter<HorizontalPickerAdapter.HorizontalPickerHolder>() {
    /**
     * The adapter owns this list; setData replaces its contents, not the reference, so it never
     * keeps the caller's list.
     */
    var names = ArrayList<String>()

    /**
     * Both -1 and null mean no selection, since neither can equal a bound position.
     */
    var selectedItem : Int? = -1

    /**
     * Held in pixels, because getDimension converts the dimen and setData applies it as
     * COMPLEX_UNIT_PX.
     */
    var textSize : Float = GeneralData.boxTextSize


    init {
        // DurationBox shares the music-box font size and PitchBox has its own; the boxTextSize
        // default stays only for a type not listed here.
        if (type == PickerType.DurationBox || type == PickerType.MusicBox) {textSize = context.resources.getDimension(R.dimen.musicBoxFont)
        } else if (type == PickerType.PitchBox) {textSize = context.resources.getDimension(R.dimen.pitchBoxFont)}
    }

    inner class HorizontalPickerHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val tvItem : TextView

        fun setData(name : String) {
            tvItem.text = name
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        init {
            tvItem = itemView.findViewById(R.id.tv_pitch_name)
        }

        fun setColor(color : Int) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalPickerAdapter.HorizontalPickerHolder {
        val view : View = LayoutInflater.from(context).inflate(R.layout.picker_row, parent, false)
        return HorizontalPickerHolder(view)
    }

    override fun getItemCount(): Int {
       return names.size
    }

    override fun onBindViewHolder(holder: HorizontalPickerHolder, position: Int) {
        holder.setData(names[position])
        // Only the row whose position equals selectedItem takes the black branch; resetting to -1
        // means the selection marks a single bind, so a later rebind of that row goes back to gray
        // unless setSelectedItem is called again.
        if (selectedItem == null || selectedItem != position) {
            holder.setColor(ContextCompat.getColor(context, R.color.gray))
        } else {
            holder.setColor(ContextCompat.getColor(context, R.color.black))
            selectedItem = -1
        }
    }

    fun setSelectedItem(newSelection : Int) {
        selectedItem = newSelection
        // Rebinding everything also lets the previously selected row fall back to the gray branch.
        notifyDataSetChanged()
    }

    fun setData(names : List<String>) {
        // Clearing first keeps names as the same instance; if the argument is this.names itself,
        // the clear empties it before addAll.
        this.names.clear()
        this.names.addAll(names)
        notifyDataSetChanged()
    }
}
