/*
 * Names of the SoundFont asset files for piano and tanpura.
 */
package Data

object SoundData {
    val piano_sf2      ="piano2.sf2"
    val tanpura_sf2    = "tanpura.sf2"

}
