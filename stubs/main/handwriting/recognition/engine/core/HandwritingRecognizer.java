package handwriting.recognition.engine.core;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.util.Log;

/**
 * Stands in for the keyboard's voice-input trigger, which KeyboardService names
 * HandwritingRecognizer: it would hand dictation to the device's voice input method, which these
 * machines lack. It reports that no recogniser is installed, so the keyboard hides its Speak
 * button, and starting recognition does nothing.
 */
public class HandwritingRecognizer {

    /** Told when the voice input method becomes installed or enabled; here it never does. */
    public interface RecognitionListener {
        void onRecognitionComplete();
    }

    private final InputMethodService service;
    private RecognitionListener listener;

    public HandwritingRecognizer(InputMethodService service) {
        this.service = service;
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.listener = listener;
    }

    /** Whether a voice recogniser is installed: never here. */
    public boolean isRecording() {
        return false;
    }

    /** Whether the voice recogniser is enabled: never here. */
    public boolean stopRecording() {
        return false;
    }

    /** Called as each input view starts; with no recogniser there is nothing to check again. */
    public void reset() {
    }

    /** Starts voice recognition in the given language: with no recogniser it only logs. */
    public void startVoiceRecognition(String language) {
        Log.w("HandwritingRecognizer", "No voice recogniser installed; " + language + " not started for "
                + service.getClass().getSimpleName());
    }

    /** Unregisters: the listener is dropped. */
    public void unregister(Context context) {
        listener = null;
    }
}
