/*
 * Connects on-screen controls to a native sound engine, loaded through JNI, that plays a repeating
 * note sequence over a tanpura sound font. onCreate binds the views, starts the engine once and
 * wires the listeners. The first window-focus callback then builds the picker views and calls
 * setupDefaults, which loads saved settings into the shared MusicData fields and pushes them to
 * both the pickers and the engine. After that, picker snaps, buttons and sliders send each change
 * to the engine, onPause saves MusicData to shared preferences, and onDestroy releases the engine.
 */
package com.elravan.fluidsynthhelloworld

import DorreNor.BoxRecycler
import DorreNor.MusicBoxes2
import DorreNor.OnSnapPositionChangedListener
import DorreNor.PickerType
import DorreNor.VerticalSeekBar
import DorreNor.ViewSupplier

import Data.GeneralData
import Data.MusicData
import Data.SoundData
import Data.boxDataSupplier

import Music.Instruments

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Implements OnSnapPositionChangedListener, so the activity receives snap and touch callbacks and
 * turns each one into a native call plus an update to MusicData.
 */
class MainActivity : AppCompatActivity(), OnSnapPositionChangedListener {

////lock button
    lateinit var lockBtn: ImageView
    /**
     * Flipped by the lock button. True enables picker scrolling and the pitch buttons; false
     * disables them. Starting as false disables nothing by itself, and the first click sets it to
     * true.
     */
    var lockStatus = false

    companion object {
        // Used to load the 'native-lib' library on application startup.
        init {
            // Runs when the class is loaded, before any external function below is called, because
            // every one of them is resolved against this library.
            System.loadLibrary("native-lib")
        }
    }

    //View objects
    lateinit var startbtn: Button
    lateinit var volumeSlider: VerticalSeekBar
    lateinit var bpmSlider: VerticalSeekBar

    lateinit var centPlusBtn: TextView
    lateinit var centMinusBtn: TextView
    lateinit var centText: TextView

    lateinit var bpmPlusBtn: TextView
    lateinit var bpmMinusBtn: TextView

    lateinit var tv_bpm: TextView

    //MusicBoxes
    lateinit var musicBox: MusicBoxes2
    lateinit var durationBox: MusicBoxes2

    //Temp Data
    var currentState: Boolean = false
    /**
     * Instance field, so it only stops a second engine start within the same activity instance.
     */
    var executeOnceFlag = true

    //temp Music Views
    lateinit var noteViews: ArrayList<View>
    lateinit var durationViews: ArrayList<View>
    lateinit var pitchView: BoxRecycler

    //CardViews
    lateinit var cv_pitch2: CardView
    /**
     * onWindowFocusChanged fires on every focus change. This flag keeps the picker views from
     * being built and added again, and setupDefaults from running again.
     */
    var musicBoxExecuteOnce = true

    //Buttons
    lateinit var pitchPlus: CardView
    lateinit var pitchMinus: CardView

    lateinit var tanpura: Instruments

    //Sequence Change flags
    var changeOnceFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity2)

        initialise()

        //let the layout extend behind the status bar
        statusBarSetup()

        //Play tanpura
        if (executeOnceFlag) {
            // The engine is started with the path that Instruments derives from the sound-font
            // resource. Every later native call assumes this has run.
            tanpura = Instruments(SoundData.tanpura_sf2, applicationContext)
            startEngine(tanpura.soundFontPath)
            executeOnceFlag = false
        }

        //set view clicks
        startbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (currentState) {
                    stopSequence()
                    startbtn.setText(R.string.START)
                    currentState = false
                } else {
                    startSequence()
                    startbtn.setText(R.string.STOP)
                    currentState = true
                }
            }

        })

        lockBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                lockStatus = !lockStatus

                //lock Status
                if (lockStatus) {   //Unlock
                    lockBtn.setBackgroundResource(R.drawable.ic_lock_open)
                    pitchView.setScrollEnabled(true)
                    enableDisableNoteBoxes(noteViews, true)
                    enableDisableNoteBoxes(durationViews, true)
                    pitchPlus.isEnabled = true
                    pitchMinus.isEnabled = true

                } else {    //Lock
                    lockBtn.setBackgroundResource(R.drawable.ic_baseline_lock_24)
                    pitchView.setScrollEnabled(false)
                    enableDisableNoteBoxes(noteViews, false)
                    enableDisableNoteBoxes(durationViews, false)
                    pitchPlus.isEnabled = false
                    pitchMinus.isEnabled = false
                }
            }

        })
        //Cent plus button
        centPlusBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The cent value is read back from the label rather than kept in a field, so the
                // label is the only record of the current cent.
                var currentCent = centText.text.toString().toInt()

                // Holds the result within -100..100. At 100 the value is reset to 99, so the +1
                // below gives 100 again and the display stays at 100.
                if (currentCent >= 100) { //check cent limit
                    currentCent = 99
                }

                centText.setText((currentCent + 1).toString())
                changeCent(currentCent + 1)
            }

        })

        //Cent minus button
        centMinusBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                var currentCent = centText.text.toString().toInt()

                // Mirror of the plus limit: at -100 the value becomes -99, and -1 leaves it at
                // -100.
                if (currentCent <= -100) { //check cent limit
                    currentCent = -99
                }

                centText.setText((currentCent - 1).toString())
                changeCent(currentCent - 1)
            }
        })

        //BPM plus button
        bpmPlusBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                changeBpmChunk(1)
            }
        })

        //BPM minus button
        bpmMinusBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                changeBpmChunk(-1)
            }
        })

        //bpm seekbar
        bpmSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                changeBpmChunk()
            }

            // Playback stops while the thumb is dragged and restarts on release. currentState
            // stays true, so the button keeps showing STOP.
            override fun onStartTrackingTouch(p0: SeekBar?) {
                if (currentState) stopSequence()
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (currentState) startSequence()
            }

            })

        volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // The raw slider progress is passed on as the volume; no scaling happens here.
                adjustVolume(volumeSlider.progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })

        //plus pitch button
        pitchPlus.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val currentPosition = pitchView.currentPosition
                val lastIndex = pitchView.adapter?.itemCount?.minus(1)

                // Stops at the last pitch. For example, with 12 items the last index is 11, and a
                // press at 11 does nothing.
                if (currentPosition != lastIndex) { //check whether last index
                    pitchView.smoothScrollToPosition(currentPosition+1)
                    // Stored here as well as in the snap callback, so the value is current even
                    // before the scroll settles.
                    MusicData.currentPitch = currentPosition+1
                }
            }
        })

        //minus pitch button
        pitchMinus.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val currentPosition = pitchView.currentPosition

                if (currentPosition != 0) { //check whether first index
                    pitchView.smoothScrollToPosition(currentPosition-1)
                    MusicData.currentPitch = currentPosition-1
                }
            }
        })

    }


    /**
     * Must run after setContentView, since findViewById searches the inflated layout. The picker
     * views are not bound here; they are built in onWindowFocusChanged.
     */
    fun initialise() {
        //midi properties
        bpmSlider = findViewById(R.id.seekbar_bpm)
        tv_bpm = findViewById(R.id.tv_bpm)
        volumeSlider = findViewById(R.id.seekbar_vol)
        centMinusBtn = findViewById(R.id.tv_cent_minus)
        centPlusBtn = findViewById(R.id.tv_cent_plus)
        bpmPlusBtn = findViewById(R.id.tv_bpm_plus)
        bpmMinusBtn = findViewById(R.id.tv_bpm_minus)
        centText = findViewById(R.id.tv_cents)

        musicBox = findViewById(R.id.mb_music)
        durationBox = findViewById(R.id.mb_duration)

        startbtn = findViewById(R.id.btn_2)
        lockBtn = findViewById(R.id.ic_lock)
        cv_pitch2 = findViewById(R.id.cv_pitch2)
        pitchPlus = findViewById(R.id.cv_pitchPlus)
        pitchMinus = findViewById(R.id.cv_pitchMinus)
    }

    fun statusBarSetup() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        ) // lets the window extend beyond the screen decorations
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (musicBoxExecuteOnce) {
            // Half the display width, for example 1080 px gives 540, which is passed to
            // ViewSupplier for the note and duration boxes.
            val screenCenter: Int =
                (GeneralData.getDisplayWidth(this).roundToInt()) / 2 //get center of the screen

            //get subview lists
            noteViews = ViewSupplier.getSubViews(this, screenCenter, boxDataSupplier.musicNoteBoxes)
            musicBox.addSubViews(noteViews)

            durationViews =
                ViewSupplier.getSubViews(this, screenCenter, boxDataSupplier.durationBoxes)
            durationBox.addSubViews(durationViews)

            // The pitch picker is built with the full width and a false flag, and only its first
            // element is kept, cast to BoxRecycler.
            pitchView = ViewSupplier.getSubViews(
                this,
                GeneralData.getDisplayWidth(this).roundToInt(),
                boxDataSupplier.pitchBox,
                false
            )[0] as BoxRecycler
            cv_pitch2.addView(pitchView)

            musicBoxExecuteOnce = false
            // Called only after the picker views exist, because setupDefaults scrolls them.
            // Calling it from onCreate would touch uninitialised lateinit fields.
            setupDefaults() //set boxes to default positions
        }
    }

    /**
     * With the default 0, this only resyncs the label and the engine with the slider. Otherwise it
     * nudges the slider first: progress 120 with -1 shows and sends 119.
     */
    fun changeBpmChunk(value:Int = 0){
        if (value != 0) bpmSlider.progress = bpmSlider.progress + value
        tv_bpm.setText(bpmSlider.progress.toString())
        changeBpm(bpmSlider.progress)
    }

    /**
     * Loads the saved values first, then sets each picker's position and the matching engine
     * state, so the screen and the sound start out in agreement.
     */
    fun setupDefaults(){
        readDataFromPreference()

        pitchView.scrollToPosition(MusicData.currentPitch)
        // The engine receives an absolute MIDI number: the C root plus the picker offset. For
        // example, offset 2 above the root sends root + 2.
        changePitch(MusicData.root_C_MidiNumber + MusicData.currentPitch)

        (noteViews[0] as BoxRecycler).scrollToPosition(MusicData.currentFirstString)
        changeNotePattern(0, MusicData.currentFirstString)

        (durationViews[0] as BoxRecycler).scrollToPosition(MusicData.currentFirstDuration)
        (durationViews[3] as BoxRecycler).scrollToPosition(MusicData.currentLastDuration)

        // Duration positions are sent one higher than the picker position, matching
        // onSnapPositionChanged, so position 0 becomes duration 1. Only boxes 0 and 3 are
        // restored.
        changeDurationPattern(0, MusicData.currentFirstDuration+1)
        changeDurationPattern(3, MusicData.currentLastDuration+1)

        changeBpm(MusicData.currentBpm)
        bpmSlider.progress = MusicData.currentBpm
    }

    /**
     * Each read falls back to the value already in MusicData, so a first run with no saved
     * preferences keeps the defaults.
     */
    fun readDataFromPreference(){
        val sharedPreferences = getSharedPreferences(GeneralData.sharedPrefsName, MODE_PRIVATE)
        MusicData.currentPitch = sharedPreferences.getInt(GeneralData.pitchName, MusicData.currentPitch)
        MusicData.currentBpm = sharedPreferences.getInt(GeneralData.bpmName, MusicData.currentBpm)
        MusicData.currentFirstDuration = sharedPreferences.getInt(GeneralData.firstDurationName, MusicData.currentFirstDuration)
        MusicData.currentLastDuration = sharedPreferences.getInt(GeneralData.lastDurationName, MusicData.currentLastDuration)
        MusicData.currentFirstString = sharedPreferences.getInt(GeneralData.firstStringName, MusicData.currentFirstString)
    }

    /**
     * Dispatches by picker type. The engine is updated before MusicData, and every MusicBox snap
     * is stored as currentFirstString, whatever its index.
     */
    override fun onSnapPositionChanged(position: Int, type: PickerType, index: Int) {
        if (type == PickerType.PitchBox) {
            changePitch(MusicData.root_C_MidiNumber + position)
            MusicData.currentPitch = position
        }

        if (type == PickerType.MusicBox) {
            changeNotePattern(index, position)
            MusicData.currentFirstString = position
        }

        if (type == PickerType.DurationBox) {
            changeDurationPattern(index, position + 1)
            // Only duration boxes 0 and 3 have stored fields; snaps on other indices reach the
            // engine but are not saved.
            when (index) {
                0 -> MusicData.currentFirstDuration = position
                3 -> MusicData.currentLastDuration = position
            }
        }

        // Restarts playback only when a preceding touch stopped it, and then clears the flag so
        // later snaps don't restart it again.
        if (currentState && changeOnceFlag) {
            startSequence()
            changeOnceFlag = false
        }
    }

    override fun onSnapPositionTouched() {
        // Pausing on touch means the pattern is never played half-changed. onSnapPositionChanged
        // resumes it once the picker settles.
        if (currentState) {
            //start change sequence flags
            stopSequence()
            changeOnceFlag = true
        }
    }

    //Enable disable note boxes
    fun enableDisableNoteBoxes(views:ArrayList<View>, isEnabled: Boolean){
        // Only BoxRecycler entries are switched; any other view in the list is left as it is.
        for (view in views){
            if (view is BoxRecycler){
                view.setScrollEnabled(isEnabled)
            }
        }
    }

    /**
     * Saves the state that readDataFromPreference restores on the next setup. BPM is taken from
     * the slider's progress rather than from MusicData.currentBpm.
     */
    override fun onPause() {
        //save variables to shared preferences
        val sharedPreferences = getSharedPreferences(GeneralData.sharedPrefsName, MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.also {
            it.putInt(GeneralData.bpmName, bpmSlider.progress)
            it.putInt(GeneralData.pitchName, MusicData.currentPitch)
            it.putInt(GeneralData.firstStringName, MusicData.currentFirstString)
            it.putInt(GeneralData.firstDurationName, MusicData.currentFirstDuration)
            it.putInt(GeneralData.lastDurationName, MusicData.currentLastDuration)
            it.apply()
            it.commit()
        }

        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the native engine created in onCreate. No native call may follow this.
        deleteEngine()
    }

    /**
     * Declarations implemented in native-lib. JNI binds each one by this class's package and name,
     * so renaming or moving the class breaks the binding.
     */
    private external fun startEngine(soundFontPath: String)
    private external fun changePitch(rootMidiNumber:Int)
    private external fun deleteEngine()
    private external fun startSequence()
    private external fun stopSequence()
    private external fun changeNotePattern(index:Int, intervalNumber:Int)
    private external fun changeDurationPattern(index:Int, duration:Int)
    private external fun playChord()
    private external fun changeCent(centVal: Int)
    private external fun changeBpm(bpmVal: Int)
    private external fun fluidsynthHelloWorld(soundFontPath: String)
    private external fun adjustVolume(vol:Int)

}
