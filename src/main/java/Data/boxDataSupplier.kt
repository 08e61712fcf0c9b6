/*
 * Builds the fixed NoteBox lists for the note, duration and pitch pickers from MusicData values,
 * giving each box its position index; every box passed false here also gets an option list, and
 * every box passed true gets none.
 */
package Data

import DorreNor.NoteBox
import DorreNor.PickerType

object boxDataSupplier
{
    // Pattern texts are read by index, so firstStringPattern must hold at least four entries.
    val musicNoteBoxes = listOf(
        NoteBox(false, MusicData.firstStringPattern[0], PickerType.MusicBox, 0, MusicData.firstStringNames),
        NoteBox(true, MusicData.firstStringPattern[1], PickerType.MusicBox, 1),
        NoteBox(true, MusicData.firstStringPattern[2], PickerType.MusicBox, 2),
        NoteBox(true, MusicData.firstStringPattern[3], PickerType.MusicBox, 3)
    )


    // The first and last duration boxes both get durationDataOptions.
    val durationBoxes = listOf(
        NoteBox(false, MusicData.durationPattern[0], PickerType.DurationBox, 0, MusicData.durationDataOptions),
        NoteBox(true, MusicData.durationPattern[1], PickerType.DurationBox, 1),
        NoteBox(true, MusicData.durationPattern[2], PickerType.DurationBox, 2),
        NoteBox(false, MusicData.durationPattern[3], PickerType.DurationBox, 3, MusicData.durationDataOptions)
    )

    val pitchBox = listOf(
        NoteBox(false, MusicData.pitchNames[0],  PickerType.PitchBox, 0, MusicData.pitchNames),
    )
}
