// The start example: launches the app under Robolectric as Android does, then plays the Dart side,
// sending each call of the file named by -Dcalls on its channel and printing the reply.
// Each line: channel method [JSON object of arguments]. Not part of the test run.
import android.provider.Settings;

import chat.nengli.athena_app_flutter.NewMainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Written as a JUnit test only so that Robolectric can emulate Android. The single test does all
 * the work.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
  @Test
  public void run() throws Exception {
    // setup() takes the activity through create, start and resume, so the channel handlers set up
    // on create are in place before the first line is sent.
    NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    // The emulated device has no ANDROID_ID unless -Dandroid_id gives it one.
    if (System.getProperty("android_id") != null) {
      Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("android_id"));
    }
    // Every call goes through this one messenger, which hands it to the handler registered for its
    // channel.
    BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    // The calls file comes from -Dcalls. Without that property, Paths.get receives null and throws
    // before any line is read.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      // The limit of 3 keeps a JSON argument with spaces whole. For example, "ch get {\"a\": 1}"
      // splits into ch, get and {"a": 1}. A blank line trims to "", so parts[0] is empty and the
      // line is skipped.
      String[] parts = line.trim().split("\\s+", 3);
      if (parts[0].isEmpty()) {
        continue;
      }
      Map<String, Object> args = new HashMap<>();
      // Lines without arguments get an empty object, so the handler still receives a non-null map.
      JSONObject json = new JSONObject(parts.length > 2 ? parts[2] : "{}");
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Object value = json.get(key);
        // Only top-level arrays become Lists. Nested arrays and objects stay org.json types.
        if (value instanceof JSONArray) {
          List<Object> list = new ArrayList<>();
          for (int i = 0; i < ((JSONArray) value).length(); i++) {
            list.add(((JSONArray) value).get(i));
          }
          value = list;
        }
        args.put(key, value);
      }
      // Each non-blank line must name both a channel and a method; otherwise parts[1] is out of
      // range here. The prefix is captured so that a reply arriving after later lines still names
      // its call.
      String prefix = parts[0] + " " + parts[1] + " -> ";
      messenger.send(parts[0], new MethodCall(parts[1], args), new MethodChannel.Result() {
        public void success(Object result) {
          System.out.println(prefix + result);
        }

        // errorDetails is dropped; only the code and the message are printed.
        public void error(String errorCode, String errorMessage, Object errorDetails) {
          System.out.println(prefix + "error " + errorCode + ": " + errorMessage);
        }

        public void notImplemented() {
          System.out.println(prefix + "not implemented");
        }
      });
    }
  }
}
