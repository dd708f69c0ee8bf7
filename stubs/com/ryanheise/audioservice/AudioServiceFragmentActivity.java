// Stand-in for the audio_service plugin (not served by any registry here).
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class AudioServiceFragmentActivity extends FlutterFragmentActivity {
}
