/*
 * Callbacks from a scrolling box: where it settled, with type and index, and touches.
 */
package DorreNor

interface OnSnapPositionChangedListener {
    fun onSnapPositionChanged(position: Int, type: PickerType, index: Int)

    fun onSnapPositionTouched()
}
