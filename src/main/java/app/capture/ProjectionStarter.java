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
	public final int slot;
	public final Ref.BooleanRef result;
	public final int fps;
	
	public ProjectionStarter(Ref.BooleanRef result, MainActivity activity, int slot, Ref.ObjectRef holder, int fps) {
		this.result = result;
		this.activity = activity;
		this.slot = slot;
		this.holder = holder;
		this.fps = fps;
	}
	
	@Override
	public final void run() {
		// holder.element is non-null here because PipelineTask posts this only after a projection was
		// found.
		MediaProjection mediaProjection = (MediaProjection) holder.element;
		this.result.element = this.activity.startScreenSlot(this.slot, mediaProjection, this.fps);
	}
	
}
