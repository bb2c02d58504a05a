// Stand-in for the Flutter embedding's method channel result.
package channels;

public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
