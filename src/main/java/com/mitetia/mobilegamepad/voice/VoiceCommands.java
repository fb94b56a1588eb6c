/*
 * Runs a continuous speech-recognition loop while enabled and passes the first recognized phrase
 * of each session to the parent activity's notifyUser. setEnabled(true) calls activateSpeech,
 * which mutes the music stream and starts a session. When the recognizer is ready, Listener
 * unmutes the stream and starts a five-second no-speech timer, and the start of speech cancels
 * that timer. Results, errors and timer expiry each start the next session, but only while the
 * voiceCommands flag is set; mNoSpeechCountDownOn records whether the timer is running.
 */
package com.mitetia.mobilegamepad.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.mitetia.mobilegamepad.MainActivity;

import java.util.ArrayList;

public class VoiceCommands {
    private AudioManager mAudioManager;
    Intent mSpeechRecognizerIntent;
    public String[] commands;
    private SpeechRecognizer speechRecognizer;
    private boolean voiceCommands;
    private MainActivity parent;
    /**
     * Set in onReadyForSpeech and cleared on speech start, error or expiry, so the timer is
     * cancelled at most once per session.
     */
    private boolean mNoSpeechCountDownOn;
    // Restarts listening when no speech has begun within 5 seconds of the recognizer being ready;
    // once voice commands are disabled it only cancels.
    private CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            mNoSpeechCountDownOn = false;
            // The open session is cancelled before the same recognizer is asked to listen again.
            speechRecognizer.cancel();
            if (voiceCommands)
                speechRecognizer.startListening(mSpeechRecognizerIntent);
        }
    };

    /**
     * The activity serves both as the recognizer's Context and as the receiver of recognized text.
     */
    public VoiceCommands(MainActivity parent) {
        this.parent = parent;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(parent);
        speechRecognizer.setRecognitionListener(new Listener());

        mAudioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);

        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
        // Up to five candidates are requested, yet onResults forwards only the first one.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
    }

    /**
     * Disabling does not stop a session that is already running. It only keeps onResults, onError
     * and the no-speech timer from starting another one.
     */
    public void setEnabled(boolean enabled) {
        voiceCommands = enabled;
        if (enabled) {
            activateSpeech();
        }
    }

    public void destroy() {
        // The timer is stopped first, so a pending onFinish cannot call into the recognizer after
        // it is destroyed.
        mNoSpeechCountDown.cancel();
        speechRecognizer.destroy();
    }

    private void activateSpeech() {
        if (voiceCommands) {
            // Music stream stays muted until the recognizer reports it is ready.
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            speechRecognizer.startListening(mSpeechRecognizerIntent);
        }
    }

    class Listener implements RecognitionListener {

        public void onReadyForSpeech(Bundle params) {
            mNoSpeechCountDownOn = true;
            mNoSpeechCountDown.start();
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        public void onBeginningOfSpeech() {
            if (mNoSpeechCountDownOn) {
                mNoSpeechCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
        }

        /**
         * Every error code leads to a restart while enabled, and the timer is cancelled so that
         * its onFinish does not restart the session a second time.
         */
        public void onError(int error) {
            if (mNoSpeechCountDownOn) {
                mNoSpeechCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }
            activateSpeech();

        }

        public void onResults(Bundle results) {
            ArrayList<String> cmdList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // A null or empty list reports nothing, but listening still restarts below.
            if (cmdList != null && cmdList.size() >= 1) {
                parent.notifyUser(cmdList.get(0));
            }

            activateSpeech();
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }
}
