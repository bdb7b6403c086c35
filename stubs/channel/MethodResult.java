// Stand-in for the Flutter host's method-channel result: how a call is answered.
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
