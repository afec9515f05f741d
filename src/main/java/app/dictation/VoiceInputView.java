/*
 * Adds speech recognition to a shadow-recording cell. When microphone permission is held, starting
 * or resuming playback creates a speech input, asks for permission, starts listening and only then
 * runs the parent's action; the recording variants also need the data store flag. Recognized text
 * goes to a bubble scheduler queue and to the result listener. Pausing, stopping and release stop
 * the recognizer. After speech ends, listening restarts one second later unless the cell is back
 * in its loading state. start must come first, since it sets the language and creates the bubble
 * scheduler.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.talk.AppContext;
import app.ui.HostActivity;

import android.view.View;
import android.view.ViewGroup;

public final class VoiceInputView extends ShadowRecordCell implements SpeechInput.SpeechListener {
	private RecognitionState state = RecognitionState.NotAuthorized;
	/**
	 * Language passed to every startListening call; set by start.
	 */
	private String langCode = "";
	private ResultListener listener;
	/**
	 * Set by requestAuthorization and nulled by stopRecognizer or a denial; onTextRecognized
	 * ignores results while it is null.
	 */
	private SpeechInput speechInput;
	/**
	 * Null until start runs, so the lifecycle methods skip bubble work before then.
	 */
	private BubbleScheduler bubbleScheduler;

	public enum RecognitionState {
		NotAuthorized,
		AuthorizedRecognizingEnded,
		AuthorizedRecognizingStarted,
		AuthorizedBusy,
		AuthorizedError
	}

	public interface ResultListener {
		void onResult(String str);
	}

	public VoiceInputView(HostActivity hostActivity, ViewGroup viewGroup) {
		super(hostActivity, viewGroup);
	}

	/**
	 * Only checks the permission; when it is false, the overrides below run the parent's action
	 * with no recognition.
	 */
	private final boolean isAuthorized() {
		return SpeechInput.companion.hasPermission(getActivity());
	}

	/**
	 * Replaces the current speech input with a new one. On a grant it starts listening in
	 * langCode; on a denial it drops the input. In both cases function0 runs afterwards, so the
	 * parent's action always follows the permission answer.
	 */
	private final void requestAuthorization(Function0 function0) {
		this.speechInput = new SpeechInput(getActivity(), this);
		this.speechInput.ensureRecordPermission(new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean granted) {
				if (granted) {
					setState(RecognitionState.AuthorizedRecognizingEnded);
					SpeechInput input = speechInput;
					if (input != null) {
						input.startListening(langCode, true);
					}
				} else {
					speechInput = null;
					setState(RecognitionState.NotAuthorized);
				}
				function0.invoke();
				return Unit.INSTANCE;
			}
		});
	}

	// The session (playback or recording) is over once the view is back to loading.
	private final boolean isFinished() {
		return getState() == LoadingOverlay.LoadingState.Loading;
	}

	/**
	 * When no input exists, it only clears the field.
	 */
	private final void stopRecognizer() {
		SpeechInput speechInput = this.speechInput;
		if (speechInput != null) {
			speechInput.stopListening();
		}
		this.speechInput = null;
	}

	private final void setState(RecognitionState recognitionState) {
		this.state = recognitionState;
	}

	private final void forwardPartial(String str) {
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.enqueueText(str);
		}
	}

	@Override
	public void pausePlayback() {
		super.pausePlayback();
		if (this.isAuthorized()) {
			this.stopRecognizer();
		}
	}

	@Override
	public void onPause() {
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.reset();
		}
		this.stopRecognizer();
		super.onPause();
	}

	@Override
	public void onResume() {
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.dismissAll();
		}
		super.onResume();
	}

	@Override
	public void resumePlayback() {
		// With permission, the parent's resume waits for the permission callback, so it runs after
		// listening has been started or refused.
		if (this.isAuthorized()) {
			this.requestAuthorization(() -> {
				super.resumePlayback();
				return Unit.INSTANCE;
			});
		} else {
			super.resumePlayback();
		}
	}

	@Override
	public void startPlayback() {
		if (this.isAuthorized()) {
			this.requestAuthorization(() -> {
				super.startPlayback();
				return Unit.INSTANCE;
			});
		} else {
			super.startPlayback();
		}
	}

	@Override
	public void releasePlayer() {
		super.releasePlayer();
		if (this.isAuthorized()) {
			this.stopRecognizer();
		}
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.reset();
		}
	}

	@Override
	public void pauseRecording() {
		super.pauseRecording();
		// With the data store flag off, the recording methods neither start nor stop recognition.
		if (this.isAuthorized() && AppContext.INSTANCE.getDataStore().isEnabled()) {
			this.stopRecognizer();
		}
	}

	@Override
	public void onShown() {
		super.onShown();
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.resumeAll();
		}
	}

	@Override
	public void resumeRecording() {
		if (this.isAuthorized() && AppContext.INSTANCE.getDataStore().isEnabled()) {
			this.requestAuthorization(() -> {
				super.resumeRecording();
				return Unit.INSTANCE;
			});
		} else {
			super.resumeRecording();
		}
	}

	@Override
	public void startNewRecording() {
		if (this.isAuthorized() && AppContext.INSTANCE.getDataStore().isEnabled()) {
			this.requestAuthorization(() -> {
				super.startNewRecording();
				return Unit.INSTANCE;
			});
		} else {
			super.startNewRecording();
		}
	}

	@Override
	public void stopShadowing() {
		super.stopShadowing();
		if (this.isAuthorized() && AppContext.INSTANCE.getDataStore().isEnabled()) {
			this.stopRecognizer();
		}
		BubbleScheduler bubbleScheduler = this.bubbleScheduler;
		if (bubbleScheduler != null) {
			bubbleScheduler.reset();
		}
	}

	@Override
	public void onSpeechError(int i) {
		// Codes 6 and 7 leave the state unchanged; 8 marks the recognizer busy and every other
		// code marks an error.
		if (i == 6 || i == 7) {
			return;
		}
		if (i != 8) {
			this.setState(RecognitionState.AuthorizedError);
		} else {
			this.setState(RecognitionState.AuthorizedBusy);
		}
	}

	@Override
	public void onReady() {
		this.setState(RecognitionState.AuthorizedRecognizingStarted);
	}

	public final void setListener(ResultListener resultListener) {
		this.listener = resultListener;
	}

	/**
	 * Stores the language and builds a new bubble scheduler with the data store's offset before
	 * the parent handles the press.
	 */
	public final void start(View view, String str, Function0 function0) {
		Intrinsics.checkNotNullParameter(view, "sender");
		Intrinsics.checkNotNullParameter(str, "langCode");
		this.langCode = str;
		this.bubbleScheduler = new BubbleScheduler(getActivity(), getParent(), getContainer(), AppContext.INSTANCE.getDataStore().getOffset());
		super.onPressed(view, function0);
	}

	@Override
	public void onSpeechEnd() {
		this.setState(RecognitionState.AuthorizedRecognizingEnded);
		// Once the session is over, listening is not restarted. The delayed task reads speechInput
		// when it runs, so a stopRecognizer call within the second prevents the restart.
		if (!isFinished()) {
			// Restart recognition after a short pause.
			getActivity().getHandler().postDelayed(() -> {
				this.setState(RecognitionState.AuthorizedRecognizingEnded);
				SpeechInput speechInput = this.speechInput;
				if (speechInput != null) {
					speechInput.startListening(this.langCode, true);
				}
			}, 1000L);
		}
	}

	@Override
	public void onTextRecognized(String str) {
		Intrinsics.checkNotNullParameter(str, "value");
		if (this.speechInput == null) {
			return;
		}
		this.forwardPartial(str);
		ResultListener resultListener = this.listener;
		if (resultListener != null) {
			resultListener.onResult(str);
		}
	}
}
