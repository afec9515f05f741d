/*
 * Adds microphone recording for shadowing to the audio player view, writing each recording to a
 * numbered AAC file whose path is appended to the player's URL list. startShadowing checks for a
 * microphone and the RECORD_AUDIO permission, asks for the permission if needed, and reports the
 * outcome through a callback. A press wraps its callback so that shadowing starts through
 * StartShadowCallback. startNewRecording, pauseRecording, resumeRecording and stopShadowing drive
 * a single MediaRecorder and track elapsed time in startTime2 and elapsedBeforePause, and onPause
 * and onResume both stop shadowing.
 */
package app.dictation;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppFiles;
import app.talk.AppContext;

import app.ui.ErrorLogger;
import app.ui.HostActivity;
import app.ui.ContextUtilsKt;

public abstract class ShadowRecordCell extends AudioPlayerView {
    private ShadowRecordCell.ShadowListener shadowListener;
    /**
     * Non-null only between a successful prepare and a stop; isRecordingVisible and
     * getRecordedSeconds depend on this.
     */
    private MediaRecorder recorder;
    /**
     * The time at which the current recording would have started if pauses are left out;
     * resumeRecording shifts it back by the time already recorded.
     */
    private double startTime2;
    /**
     * Elapsed time frozen at a pause; it is zero while recording runs and after a stop.
     */
    private double elapsedBeforePause;

    public interface ShadowListener {
    }

    public ShadowRecordCell(HostActivity act, ViewGroup parent) {
        super(act, parent);
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

    private final boolean hasMicrophone() {
        return getActivity().getPackageManager().hasSystemFeature("android.hardware.microphone");
    }

    private final void startRecording() {
        // The file index is the current URL count, so with two files already recorded the next one
        // is "audiorecord-2.aac".
        String index = this.getUrls().size() + "";
        String filename = AppFiles.getFilePath("audiorecord-" + index + ".aac", null, 1, null);

        try {
            recorder = new MediaRecorder();
            MediaRecorder current = recorder;
            if (current != null) {
                current.setAudioSource(0);
            }

            current = recorder;
            if (current != null) {
                current.setOutputFormat(0);
            }

            current = recorder;
            if (current != null) {
                current.setAudioEncoder(0);
            }

            current = recorder;
            if (current != null) {
                current.setAudioEncodingBitRate(16);
            }

            current = recorder;
            if (current != null) {
                current.setAudioSamplingRate(44100);
            }

            current = recorder;
            if (current != null) {
                current.setMaxDuration(-1);
            }

            current = recorder;
            if (current != null) {
                current.setOutputFile(filename);
            }

            current = recorder;
            if (current != null) {
                current.prepare();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            recorder = null;
        }

        // When recording is disabled in settings, the prepared recorder is kept but not started,
        // so its path is still added below.
        if (recorder != null && !AppContext.shared.settings().isRecordingDisabled()) {
            try {
                MediaRecorder current = recorder;
                if (current != null) {
                    current.start();
                }
            } catch (Exception e) {
                ContextUtilsKt.showToast(this.getActivity(), "Unable to record");
                ErrorLogger.log(e);
                recorder = null;
            }
        }

        // Only a recorder that got through prepare and start adds its path to the URL list.
        if (recorder != null) {
            this.getUrls().add(filename);
        }

    }

    private final void stopRecording() {
        try {
            MediaRecorder current = recorder;
            if (current != null) {
                current.stop();
            }

            current = recorder;
            if (current != null) {
                current.release();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // The recorder is cleared even when stop or release throws, so the next start always
            // builds a new one.
            recorder = null;
        }

    }

    @Override
    public boolean isRecordingVisible() {
        return recorder != null;
    }

    @Override
    public void onPressed(View sender, Function0 callback) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        final class PressedCallback extends Lambda implements Function0 {
            PressedCallback() {
                super(0);
            }

            public final void start() {
                ShadowRecordCell shadow = ShadowRecordCell.this;
                shadow.startShadowing(new StartShadowCallback(shadow, callback));
            }

            @Override
            public Object invoke() {
                this.start();
                return Unit.INSTANCE;
            }
        }
        // The base class receives a wrapper that, when it runs, calls startShadowing with a
        // StartShadowCallback carrying the original callback.
        super.onPressed(sender, new PressedCallback());
    }

    @Override
    public void onPause() {
        this.stopShadowing();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.stopShadowing();
        super.onResume();
    }

    public final void startShadowing(Function1<? super Boolean, Unit> onComplete) {
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        boolean granted;
        // There are three outcomes: with no microphone it shows a toast and reports false, with
        // the permission already held it reports true at once, and with the permission missing it
        // returns early and reports later.
        if (this.hasMicrophone()) {
            if (!this.getActivity().hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
                // the result arrives later through the permission callback
                this.getActivity().askPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new RecordAudioPermissionCallback(onComplete, this));
                return;
            }

            granted = true;
        } else {
            ContextUtilsKt.showToast(this.getActivity(), "Unable to initialize Shadowing: No Audio Input Device");
            granted = false;
        }

        onComplete.invoke(granted);
    }

    public void pauseRecording() {
        this.stopRecording();
        // Elapsed time is taken after stopping, as now minus startTime2.
        this.elapsedBeforePause = AppContext.shared.getEnvironment().now() - this.startTime2;
        this.updateLabel();
    }

    public double getRecordedSeconds() {
        double seconds;
        if (recorder != null) {
            // A positive paused value is returned as it stands; otherwise the time is measured
            // live from startTime2.
            if (this.elapsedBeforePause > 0.0) {
                seconds = this.elapsedBeforePause;
            } else {
                seconds = AppContext.shared.getEnvironment().now() - this.startTime2;
            }
        } else {
            seconds = 0.0;
        }

        return seconds;
    }

    public void resumeRecording() {
        this.startRecording();
        // For example, a recording paused after 12 and resumed at 100 sets startTime2 to 88, so at
        // 105 the live reading is 17.
        this.startTime2 = AppContext.shared.getEnvironment().now() - this.elapsedBeforePause;
        this.elapsedBeforePause = 0.0;
        this.updateLabel();
    }

    public void startNewRecording() {
        // Clearing the list first makes the new file index 0.
        this.getUrls().clear();
        this.startRecording();
        this.setState(LoadingState.Recording);
        this.startTime2 = AppContext.shared.getEnvironment().now();
        this.elapsedBeforePause = 0.0;
        this.updateLabel();
    }

    public void stopShadowing() {
        this.stopRecording();
        // Returns the cell to the Loading state and zeroes the paused time, while startTime2 is
        // left unchanged.
        this.setState(LoadingState.Loading);
        this.elapsedBeforePause = 0.0;
        this.updateLabel();
    }

    public final void setShadowListener(ShadowRecordCell.ShadowListener listener) {
        this.shadowListener = listener;
    }
}
