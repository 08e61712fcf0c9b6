/*
 * Static music tables: twelve pitch names, swara names for the first string, default four-step
 * string and duration patterns, selectable durations, a MIDI base number, and mutable current
 * selections kept as shared state.
 */
package Data

class MusicData {

    companion object {
        val pitchNames: List<String> = listOf(
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
        )

        /**
         * Holds twelve entries, as pitchNames does.
         */
        val firstStringNames: List<String> = listOf(
            "Sa", "Re\u00b9", "Re", "Ga\u00b9", "Ga", "Ma", "Ma\u00b2", "Pa", "Dha\u00b9", "Dha", "Ni\u00b9", "Ni",
        )

        val firstStringPattern: List<String> = listOf("Pa", "\u1e60a", "\u1e60a", "Sa")

        val durationPattern: List<String> = listOf("2", "1", "1", "2")

        val durationDataOptions = listOf(
            "1", "2", "3", "4", "5"
        )

        //Midi Data
        val root_C_MidiNumber = 24

        var currentPitch = 2
        var currentFirstString = 7
        var currentFirstDuration = 1
        var currentLastDuration = 1
        var currentBpm = 90
    }

}
