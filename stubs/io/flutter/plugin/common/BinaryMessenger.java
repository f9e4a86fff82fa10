// Stand-in for Flutter's BinaryMessenger (not served here): carries method calls between Dart and
// the handler registered for a channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The Dart side's call: hands the call and its result to the channel's handler. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
