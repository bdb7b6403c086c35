// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 13).
package io.flutter.plugin.platform;

public interface k {
    void c(boolean value);
}
