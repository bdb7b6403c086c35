package app.capture;

import kotlin.jvm.internal.Ref;

import android.media.projection.MediaProjection;

import com.quanorix.pro.MainActivity;

/**
 * Runs on the UI thread and stores the result of starting a screen slot in result.
 */
public final class ProjectionStarter implements Runnable {
	public final Ref.ObjectRef holder;
	public final MainActivity activity;
	public final int sessionKey;
	public final Ref.BooleanRef result;
	public final int mode;
	
	public ProjectionStarter(Ref.BooleanRef result, MainActivity activity, int sessionKey, Ref.ObjectRef holder, int mode) {
		this.result = result;
		this.activity = activity;
		this.sessionKey = sessionKey;
		this.holder = holder;
		this.mode = mode;
	}
	
	@Override
	public final void run() {
		int i = MainActivity.unsetValue;
		// holder.element is non-null here because PipelineTask posts this only after a projection was
		// found.
		MediaProjection mediaProjection = (MediaProjection) holder.element;
		this.result.element = this.activity.startScreenSlot(this.sessionKey, mediaProjection, this.mode);
	}
	
}
