/*
 * Runs the project's Flutter plugins under Robolectric and plays a script against them. run builds
 * one visible Activity, a DartMessenger that prints every message a plugin sends toward Dart, and
 * a PlatformViewRegistryImpl that collects the plugins' view factories. It then attaches each
 * plugin to the engine binding and then to the Activity. Next it reads the script line by line and
 * dispatches the call, view, tap, wait, detach and attach commands. After every line the main
 * looper is idled, so posted callbacks run and print before the next command is echoed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvovex.plugin.DalvovexPlugin;
import com.evvotec.app.ApiSecurityPlugin;
import com.jq.gm.GmAdPlugin;
import com.lanvadex.plugin.ToponPlugin;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;
import com.velderio.plugin.VelderioPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

/**
 * The start: does the Flutter engine's part and no more. It builds a visible Activity, attaches
 * every plugin of the project to one engine stand-in, hands them the Activity, then plays Dart from
 * the script named by -Dscript (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
  /**
   * The one Activity that every ActivityAware plugin is handed and that every platform view is
   * created in and added to.
   */
  private Activity activity;
  private DartMessenger messenger;
  private PlatformViewRegistryImpl registry;
  private final List<FlutterPlugin> plugins = new ArrayList<>();
  /**
   * Id for the next platform view; starts at 0 and rises by one only when a view command finds a
   * factory.
   */
  private int nextViewId;

  @Test
  public void run() throws Exception {
    // setup() runs create, start and resume; visible() attaches the window, so views get laid out
    // and shown and tap can reach them through the window manager's views.
    activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    // Every message a plugin sends toward Dart is printed as channel, method and its arguments
    // formatted as JSON.
    messenger = new DartMessenger((channel, call) ->
        System.out.println("dart " + channel + " " + call.method + " " + format(call.arguments)));
    registry = new PlatformViewRegistryImpl();
    // One binding shared by all plugins, so every channel they open goes through the same
    // messenger and every factory lands in the same registry.
    FlutterPlugin.FlutterPluginBinding binding =
        new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, registry);
    plugins.add(new DalvovexPlugin());
    plugins.add(new VelderioPlugin());
    plugins.add(new ToponPlugin());
    plugins.add(new GmAdPlugin());
    plugins.add(new ApiSecurityPlugin());
    plugins.add(new YunTuAdsPlugin());
    // Engine attach runs for all plugins first, so channels and factories exist before any plugin
    // sees the Activity.
    for (FlutterPlugin plugin : plugins) {
      plugin.onAttachedToEngine(binding);
    }
    attach();
    // Runs whatever the attach callbacks posted to the main looper before the first script line.
    idle();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
      line = line.trim();
      // Blank lines and lines starting with # are skipped; every other line is echoed with "> "
      // before it runs.
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      // At most four words, so the fourth keeps the rest of the line: "call ch m {"a": 1}" gives
      // call, ch, m and {"a": 1} even though the JSON holds a space.
      String[] words = line.split("\\s+", 4);
      switch (words[0]) {
        case "call":
          // With no fourth word the method gets null arguments; a fourth word must be a JSON
          // object, turned into plain maps and lists.
          call(words[1], words[2], words.length > 3 ? toJava(new JSONObject(words[3])) : null);
          break;
        case "view":
          // view takes everything from the first brace on as its JSON, so spaces inside it are
          // fine; a line without a brace gives null args.
          view(words[1], line.indexOf('{') > 0 ? toJava(new JSONObject(line.substring(line.indexOf('{')))) : null);
          break;
        case "tap":
          // The text is the rest of the line after "tap ", trimmed, so it may hold spaces.
          tap(line.substring(4).trim());
          break;
        case "wait":
          // Lets threads of the project's own (timers) post to the main looper as well.
          Thread.sleep(Math.min(Long.parseLong(words[1]), 200));
          // Then moves the looper's clock by the full wait, so posts due within it run: "wait
          // 5000" sleeps 200 ms of real time and runs main-looper tasks due in the next 5000 ms.
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
          break;
        case "detach":
          // Only ActivityAware plugins are told, and engine attachment stays, so a later attach
          // line hands them the same Activity again.
          for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
              ((ActivityAware) plugin).onDetachedFromActivity();
            }
          }
          break;
        case "attach":
          attach();
          break;
        // Unknown commands are printed and skipped; the looper is still idled after them.
        default:
          System.out.println("unknown line: " + line);
      }
      // Runs what this line caused on the main looper, so its output appears before the next
      // line's echo.
      idle();
    }
  }

  private void attach() {
    // The binding reads the activity field whenever a plugin asks it.
    ActivityPluginBinding activityBinding = () -> activity;
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
      }
    }
  }

  /**
   * Runs every task already due on the main looper without moving its clock; delayed tasks wait
   * for a wait line.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Dispatches as if Dart had called method on channel. Each outcome is printed with a "result
   * channel method" prefix whenever the plugin answers, which may come after later script lines.
   */
  private void call(String channel, String method, Object args) {
    String prefix = "result " + channel + " " + method + " ";
    messenger.callFromDart(channel, method, args, new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        System.out.println(prefix + "success " + format(result));
      }

      @Override
      public void error(String code, String message, Object details) {
        System.out.println(prefix + "error " + code + " " + message);
      }

      @Override
      public void notImplemented() {
        System.out.println(prefix + "notImplemented");
      }
    });
  }

  /** Creates the view as Flutter embeds one: sized from the args' width and height in dp. */
  private void view(String viewType, Object args) {
    // An unknown view type prints a note and creates nothing, and nextViewId is not used up.
    if (registry.getFactory(viewType) == null) {
      System.out.println("no factory for " + viewType);
      return;
    }
    PlatformView platformView = registry.getFactory(viewType).create(activity, nextViewId++, args);
    float density = activity.getResources().getDisplayMetrics().density;
    // Non-map args count as an empty map, so both sizes fall back.
    Map<?, ?> map = args instanceof Map ? (Map<?, ?>) args : new LinkedHashMap<>();
    // dp are scaled by density and truncated: width 320 at density 2.75 gives 880 px, 100.5 at 2
    // gives 201. With no width the view fills its parent; with no height it wraps its content.
    int width = map.get("width") instanceof Number
        ? (int) (((Number) map.get("width")).doubleValue() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
    int height = map.get("height") instanceof Number
        ? (int) (((Number) map.get("height")).doubleValue() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Every view goes into the Activity's content frame, which stacks children at its top-left, so
    // a later view can cover earlier ones.
    content.addView(platformView.getView(), new FrameLayout.LayoutParams(width, height));
    // Lets pending layout and posted load callbacks run, so the printed sizes are laid out.
    idle();
    print(platformView.getView(), "  ");
  }

  /**
   * Prints the tree depth-first, two more spaces per level, with each view's class, its laid-out
   * size in px and, for a TextView, its text in quotes.
   */
  private static void print(View view, String indent) {
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
        + view.getHeight() + text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }

  private void tap(String text) {
    // Searches each window's root in the window manager's order; the first window holding a shown
    // TextView with this exact text gets the click.
    for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
      View target = find(root, text);
      // As a touch does, the click goes to the nearest clickable view at that place.
      while (target != null && !target.isClickable() && target.getParent() instanceof View) {
        target = (View) target.getParent();
      }
      if (target != null) {
        // performClick runs the listener directly, with no touch events. If no ancestor is
        // clickable, the root that the walk reached still gets performClick.
        target.performClick();
        return;
      }
    }
    System.out.println("nothing shown says " + text);
  }

  /**
   * Depth-first, and the first match wins. A view that isn't shown is skipped with its whole
   * subtree, and the text must match exactly, case included.
   */
  private static View find(View view, String text) {
    if (!view.isShown()) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static String format(Object value) {
    // JSONObject.wrap turns maps, lists and arrays into JSON values, and null into
    // JSONObject.NULL, which prints as null.
    return String.valueOf(JSONObject.wrap(value));
  }

  /**
   * Turns parsed JSON into the nested Maps and Lists a method channel carries. LinkedHashMap keeps
   * the key order of the script, and JSON null becomes Java null.
   */
  private static Object toJava(Object json) throws Exception {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, toJava(((JSONObject) json).get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        list.add(toJava(((JSONArray) json).get(i)));
      }
      return list;
    }
    return json == JSONObject.NULL ? null : json;
  }
}
