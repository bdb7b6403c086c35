// Stand-in for a library internal that this part of the program only names (StepAdapter).
package app.audio;

import kotlin.coroutines.Continuation;

public class AudioEngine {
    public State state;

    public static Object refresh(AudioEngine engine, boolean force, Continuation continuation) {
        throw new UnsupportedOperationException();
    }

    public interface State {
        Object current();
    }
}
