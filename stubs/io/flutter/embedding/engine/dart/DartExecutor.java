// Stand-in for Flutter's engine (not served by any registry here): keeps each channel's handler.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  @Override
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    // Hands the call to the handler kept here for the channel, whereas Flutter's send carries
    // encoded bytes over to Dart.
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }
}
