/*
 * Names the three box kinds; the picker adapter takes its font size from them.
 */
package DorreNor

enum class PickerType {
    MusicBox,
    DurationBox,
    PitchBox
}
