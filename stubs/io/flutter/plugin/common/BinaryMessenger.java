// Stand-in for Flutter's engine (not served by any registry here): channels meet the Dart side here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /**
   * Flutter's version takes a BinaryMessageHandler.
   */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** The Dart side's entry: hands call to the channel's handler, whose reply lands on result. */
  void send(String channel, MethodCall call, MethodChannel.Result result);
}
