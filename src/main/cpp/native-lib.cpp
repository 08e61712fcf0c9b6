// The tanpura's sound engine, behind MainActivity's external funs: a FluidSynth synth, and a
// sequence thread that plucks the four strings in turn, each held for its beats, until stopped.
#include <jni.h>
#include <fluidsynth.h>

#include <chrono>
#include <condition_variable>
#include <mutex>
#include <thread>

#define ENGINE_CALL(name, ...) extern "C" JNIEXPORT void JNICALL \
    Java_com_elravan_fluidsynthhelloworld_MainActivity_##name(JNIEnv *env, jobject, ##__VA_ARGS__)

// seekbar_vol starts at its top, 100, and the engine at the level that it gives.
static const int volumeAtStart = 100;
static const int channel = 0, velocity = 100;

static fluid_settings_t *settings;
static fluid_synth_t *synth;
static fluid_audio_driver_t *speaker;

static std::mutex lock;
static std::condition_variable stopped;
static std::thread sequence;
static bool playing;

// MusicData's defaults: the root D, string 0 Pa (7 semitones above it), strings 1 and 2 the upper
// Sa, string 3 Sa; each string's beats, and the beats per minute.
static int root = 24 + 2;
static int intervals[4] = {7, 12, 12, 0};
static int durations[4] = {2, 1, 1, 2};
static int bpm = 90;

static double gainOf(int volume) {
    return volume / 100.0;
}

static void play() {
    std::unique_lock<std::mutex> held(lock);
    for (int string = 0; playing; string = (string + 1) % 4) {
        int key = root + intervals[string];
        fluid_synth_noteon(synth, channel, key, velocity);
        stopped.wait_for(held, std::chrono::duration<double>(60.0 * durations[string] / bpm),
                         [] { return !playing; });
        fluid_synth_noteoff(synth, channel, key);
    }
}

static void stop() {
    {
        std::lock_guard<std::mutex> held(lock);
        playing = false;
    }
    stopped.notify_all();
    if (sequence.joinable()) sequence.join();
    fluid_synth_all_sounds_off(synth, channel);
}

ENGINE_CALL(startEngine, jstring soundFontPath) {
    settings = new_fluid_settings();
#ifdef SPEAKER_WAV
    fluid_settings_setstr(settings, "audio.driver", "file");
    fluid_settings_setstr(settings, "audio.file.name", SPEAKER_WAV);
#endif
    fluid_settings_setnum(settings, "synth.gain", gainOf(volumeAtStart));
    synth = new_fluid_synth(settings);
    const char *path = env->GetStringUTFChars(soundFontPath, nullptr);
    fluid_synth_sfload(synth, path, 1);
    env->ReleaseStringUTFChars(soundFontPath, path);
    speaker = new_fluid_audio_driver(settings, synth);
}

ENGINE_CALL(startSequence) {
    std::lock_guard<std::mutex> held(lock);
    if (playing) return;
    playing = true;
    sequence = std::thread(play);
}

ENGINE_CALL(stopSequence) {
    stop();
}

ENGINE_CALL(changePitch, jint rootMidiNumber) {
    std::lock_guard<std::mutex> held(lock);
    root = rootMidiNumber;
}

ENGINE_CALL(changeNotePattern, jint index, jint intervalNumber) {
    std::lock_guard<std::mutex> held(lock);
    intervals[index] = intervalNumber;
}

ENGINE_CALL(changeDurationPattern, jint index, jint duration) {
    std::lock_guard<std::mutex> held(lock);
    durations[index] = duration;
}

ENGINE_CALL(changeBpm, jint bpmVal) {
    std::lock_guard<std::mutex> held(lock);
    bpm = bpmVal;
}

// The channel's fine tune, in cents, moves the notes that sound and those to come.
ENGINE_CALL(changeCent, jint centVal) {
    fluid_synth_set_gen(synth, channel, GEN_FINETUNE, centVal);
}

ENGINE_CALL(adjustVolume, jint vol) {
    fluid_synth_set_gain(synth, gainOf(vol));
}

ENGINE_CALL(deleteEngine) {
    stop();
    delete_fluid_audio_driver(speaker);
    delete_fluid_synth(synth);
    delete_fluid_settings(settings);
}
