package app.capture;

import F1.o_2;

import android.media.projection.MediaProjection;

import com.quanorix.pro.MainActivity;

/**
 * Runs on the UI thread and stores the result of starting a screen slot in result.
 */
public final class ProjectionStarter implements Runnable {
	public final o_2 holder;
	public final MainActivity activity;
	public final int sessionKey;
	public final F1.m_2 result;
	public final int mode;
	
	public ProjectionStarter(F1.m_2 result, MainActivity activity, int sessionKey, o_2 holder, int mode) {
		this.result = result;
		this.activity = activity;
		this.sessionKey = sessionKey;
		this.holder = holder;
		this.mode = mode;
	}
	
	@Override
	public final void run() {
		int i = MainActivity.unsetValue;
		// holder.M is non-null here because PipelineTask posts this only after a projection was
		// found.
		MediaProjection mediaProjection = (MediaProjection) holder.M;
		this.result.M = this.activity.startScreenSlot(this.sessionKey, mediaProjection, this.mode);
	}
	
}
