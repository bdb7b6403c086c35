package app.capture;

import android.media.projection.MediaProjection;

import com.quanorix.pro.BroadcastService;

/**
 * When the system ends the projection, capture stops and the service's projection reference
 * is cleared.
 */
public final class ProjectionCallback extends MediaProjection.Callback {
	public ProjectionCallback(BroadcastService service) { this.service = service; }
	
	public final BroadcastService service;
	
	@Override
    public final void onStop() {
			// Capture is stopped before the projection references are dropped.
			this.service.stopCapture();
			BroadcastService.projection = null;
	}
}
