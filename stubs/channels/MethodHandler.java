// Stand-in for the Flutter embedding's method call handler.
package channels;

public interface MethodHandler {
    void onMethodCall(String method, Object arguments, ChannelResult result);
}
