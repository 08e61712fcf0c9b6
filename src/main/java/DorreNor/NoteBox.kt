/*
 * Describes one box: label, type, index, whether static, and its scroll choices.
 */
package DorreNor

class NoteBox(
        var isStatic: Boolean,
        var name: String = "",
        var type: PickerType,
        var index: Int = 0,
        var possibleOptions: List<String> = listOf()
)
