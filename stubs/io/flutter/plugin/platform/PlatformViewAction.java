// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 13).
package io.flutter.plugin.platform;

public interface PlatformViewAction {
    void run(boolean value);
}
