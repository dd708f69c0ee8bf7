// Stand-in for Flutter's engine (not served by any registry here): creates the engine and has the
// activity configure it, as Flutter does on create.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine();
    configureFlutterEngine(flutterEngine);
  }

  /**
   * Empty here, whereas Flutter's default registers the generated plugins.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
