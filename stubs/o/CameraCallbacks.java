// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 19).
package o;

import android.hardware.camera2.CameraManager;

public class CameraCallbacks {
    public CameraManager.AvailabilityCallback listener;
}
