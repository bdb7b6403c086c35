// Stand-in for the Flutter host's method call: the call's arguments by key.
package bridge;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // With null arguments this throws, while Flutter's argument() gives null.
        return (T) arguments.get(key);
    }
}
