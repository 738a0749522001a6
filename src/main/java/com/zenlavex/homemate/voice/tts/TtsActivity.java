/*
 * Wraps one SpeechRecognizer and one TextToSpeech, both made in onCreate and released in
 * onDestroy, and drives them through protected helpers that also set status. Platform recognition
 * callbacks update status and voiceResult. Text-to-speech completion is posted to the UI thread
 * before onSpeechFinish runs. The base callbacks are what update these fields, so an override that
 * does not call super leaves them unchanged.
 */
package com.zenlavex.homemate.voice.tts;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.ArrayList;

/**
 * A screen that listens and speaks with the platform's speech recogniser and text-to-speech.
 * Recognition results land in {@link #voiceResult}; {@link #status} follows the round: 0 idle,
 * 2 listening, 3 recognising, 4 reading aloud, 5 reading stopped. Subclasses override the
 * {@link RecognitionListener} callbacks and {@link #onSpeechFinish}.
 */
public class TtsActivity extends BaseActivity implements RecognitionListener {
    protected int status;
    protected String voiceResult;
    private SpeechRecognizer recognizer;
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);
        textToSpeech = new TextToSpeech(this, null);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String text) {
                // Utterance progress callbacks do not arrive on the main thread, so the finish is
                // posted to the UI thread before subclass code runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The utterance id is the spoken text itself, because read passes the text
                        // as the id, so onSpeechFinish receives what was read.
                        onSpeechFinish(text);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // An error ends the round like a completed reading: status returns to 0 and
                // subclasses still get onSpeechFinish.
                onDone(utteranceId);
            }
        });
    }

    /**
     * Starts listening, with partial results, in the phone's language.
     */
    protected void start() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, PhoneInfo.getLanguage(this));
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Status is set before listening starts, so callbacks that follow see 2.
        status = 2;
        recognizer.startListening(intent);
    }

    /**
     * Stops the round: listening and reading aloud.
     */
    protected void stop() {
        recognizer.stopListening();
        textToSpeech.stop();
        // Only a reading in progress changes, from 4 to 5. Any other status keeps its value even
        // though listening was stopped too.
        if (status == 4) {
            status = 5;
        }
    }

    protected void cancel() {
        recognizer.cancel();
        // cancel discards what was heard, and the recogniser gives no result, so status is reset
        // here rather than in onResults.
        status = 0;
    }

    /**
     * The user is done speaking: the recogniser works out what it heard.
     */
    protected void stopSpeech() {
        recognizer.stopListening();
        status = 3;
    }

    /**
     * Reads text aloud; {@link #onSpeechFinish} follows when it is done.
     */
    protected void read(String text) {
        status = 4;
        // QUEUE_FLUSH drops whatever is still queued or being spoken, so a new read replaces the
        // old one.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public void onSpeechFinish(String text) {
        status = 0;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // When the recogniser detects the end of speech itself, status reaches 3, the same as
        // after stopSpeech.
        status = 3;
    }

    @Override
    public void onError(int error) {
        status = 0;
    }

    @Override
    public void onResults(Bundle results) {
        status = 0;
        // Only the final result resets status to 0. Partial results just overwrite voiceResult
        // with the latest best guess.
        voiceResult = firstResult(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        voiceResult = firstResult(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private static String firstResult(Bundle results) {
        // A null bundle or a missing or empty list gives "" rather than null, so voiceResult is
        // never set to null by these callbacks.
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? "" : texts.get(0);
    }

    @Override
    protected void onDestroy() {
        // Both engines are released before the base class tears down the activity.
        recognizer.destroy();
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
