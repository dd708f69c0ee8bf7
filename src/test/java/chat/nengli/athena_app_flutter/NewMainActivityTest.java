/*
 * Robolectric tests of the channel handlers that NewMainActivity registers. Each test plays the
 * Dart side through call, which builds an argument map from alternating keys and values, sends it
 * on the engine's messenger and returns a Reply recording the answer. The stub OAID SDK reads the
 * oaid, vaid and aaid system properties, and some tests lower Build.VERSION.SDK_INT by reflection,
 * so tearDown restores both after every test. The messenger runs handlers synchronously, so a
 * Reply can be checked as soon as call returns, unless the handler waits for a permission result.
 */
package chat.nengli.athena_app_flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import adsdk.AdSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
  private static final String OAID = "chat.nengli.athena_app_flutter/oaid";
  private static final String DNS = "chat.nengli.athena_app_flutter/tencent_httpdns";
  /**
   * JUnit makes a new instance for each test, so every test gets a fresh activity whose handlers
   * were registered during setup.
   */
  private final NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
  /**
   * Captured before any test changes it, so that tearDown can put it back.
   */
  private final int sdk = Build.VERSION.SDK_INT;

  /** What the Dart side gets back: a value, an error code, or "notImplemented". */
  private static class Reply implements MethodChannel.Result {
    Object value;
    String code;
    int count;

    public void success(Object result) { value = result; count++; }
    public void error(String errorCode, String errorMessage, Object errorDetails) { code = errorCode; count++; }
    public void notImplemented() { code = "notImplemented"; count++; }
  }

  /**
   * keysAndValues must hold String keys paired with values. An odd length throws
   * ArrayIndexOutOfBoundsException. For example, call(DNS, "resolve", "host", "localhost") sends
   * {host=localhost}.
   */
  private Reply call(String channel, String method, Object... keysAndValues) {
    Map<String, Object> args = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      args.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    Reply reply = new Reply();
    activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, args), reply);
    return reply;
  }

  @After
  public void tearDown() {
    System.clearProperty("oaid");
    System.clearProperty("vaid");
    System.clearProperty("aaid");
    // SDK_INT is a static field changed through reflection, so later tests would otherwise see the
    // lowered value.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
  }

  @Test
  public void disableImpeller() {
    assertEquals(true, call("chat.nengli.athena_app_flutter/graphics", "disableImpeller").value);
  }

  @Test
  public void getAndroidId() {
    String channel = "chat.nengli.athena_app_flutter/android_id";
    // Before any ANDROID_ID is stored, the handler answers with the error UNAVAILABLE rather than
    // a value.
    assertEquals("UNAVAILABLE", call(channel, "getAndroidId").code);
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    assertEquals("a1b2c3", call(channel, "getAndroidId").value);
  }

  @Test
  public void httpDnsInitAndResolve() throws Exception {
    // An appId of only whitespace is rejected with INVALID_ARGS.
    assertEquals("INVALID_ARGS", call(DNS, "init", "appId", " ").code);
    assertEquals(true, call(DNS, "init", "appId", "1234", "domains", List.of("localhost"), "dnsId", "56",
        "dnsKey", "secretkey", "token", "token99", "routeIp", "").value);
    assertEquals("INVALID_ARGS", call(DNS, "resolve", "host", "").code);
    // The expected list comes from this machine's resolver, which the HTTPDNS stub also uses. The
    // LinkedHashSet keeps first-seen order and drops duplicates, so the handler's list must match
    // that order without repeats.
    LinkedHashSet<String> expected = new LinkedHashSet<>();
    for (InetAddress address : InetAddress.getAllByName("localhost")) {
      expected.add(address.getHostAddress());
    }
    List<?> ips = (List<?>) call(DNS, "resolve", "host", "localhost").value;
    assertEquals(new ArrayList<>(expected), ips);
    assertTrue(ips.contains("127.0.0.1"));
  }

  @Test
  public void getIdentifierAnswersEveryCall() {
    System.setProperty("oaid", "o-1");
    System.setProperty("vaid", "v-1");
    System.setProperty("aaid", "a-1");
    assertEquals(Map.of("oaid", "o-1", "vaid", "v-1", "aaid", "a-1"), call(OAID, "getIdentifier").value);
    System.setProperty("oaid", "o-2");
    // A second call sees the changed property, so the identifiers are not cached between calls.
    assertEquals("o-2", ((Map<?, ?>) call(OAID, "getIdentifier").value).get("oaid"));
  }

  @Test
  public void getIdentifierWithoutOaid() {
    System.setProperty("vaid", "v-1");
    // oaid and aaid default to "" in the stub, and only vaid comes back, so empty identifiers are
    // left out of the map.
    assertEquals(Map.of("vaid", "v-1"), call(OAID, "getIdentifier").value);

    // On API 28 with a HarmonyOS EMUI version, no phone-state permission is requested and no IMEI
    // is added.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    ShadowSystemProperties.override("ro.build.version.emui", "HarmonyOS 2.0");
    assertEquals(Map.of("vaid", "v-1"), call(OAID, "getIdentifier").value);
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void getIdentifierBelowApi29FetchesImei() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
    int[] granted = {PackageManager.PERMISSION_GRANTED};
    String[] permissions = {Manifest.permission.READ_PHONE_STATE};

    Reply reply = call(OAID, "getIdentifier");
    // No answer yet: the handler has asked for READ_PHONE_STATE and waits for the result.
    assertEquals(0, reply.count);
    assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    // The test answers with request code 100 and a grant, which releases the pending reply with
    // the IMEI.
    activity.onRequestPermissionsResult(100, permissions, granted);
    assertEquals(Map.of("imei", "356938035643809"), reply.value);
    // A repeated result does not answer again; count stays 1.
    activity.onRequestPermissionsResult(100, permissions, granted);
    assertEquals(1, reply.count);

    Reply denied = call(OAID, "getIdentifier");
    // A denial answers the pending call with the error PERMISSION_DENIED.
    activity.onRequestPermissionsResult(100, permissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("PERMISSION_DENIED", denied.code);

    // Once the permission is already held, the call answers at once without a request.
    shadowOf(activity.getApplication()).grantPermissions(permissions);
    assertEquals(Map.of("imei", "356938035643809"), call(OAID, "getIdentifier").value);
  }

  @Test
  public void initAndroidAdSdk() {
    // The flag is static and may have been set by an earlier test, so it is reset to prove that
    // this call sets it.
    AdSdk.initialized = false;
    Reply reply = call(OAID, "initAndroidAdSdk");
    // The handler answers exactly once, with success and a null value.
    assertEquals(1, reply.count);
    assertNull(reply.value);
    assertTrue(AdSdk.initialized);
  }

  @Test
  public void otherMethodsAreNotImplemented() {
    // Every channel answers an unknown method with notImplemented.
    for (String name : new String[] {"oaid", "graphics", "android_id", "tencent_httpdns"}) {
      assertEquals("notImplemented", call("chat.nengli.athena_app_flutter/" + name, "unknown").code);
    }
  }
}
