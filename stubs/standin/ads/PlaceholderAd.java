// Shared by the ad SDK stand-ins under stubs/ (they stand in for ad services, which are not
// rebuilt here). It serves a placeholder creative: one solid block that shows "Ad" and the ad id,
// with a "Close" button. A tap on the block reports a click; "Close" removes the creative and
// reports the close. Everything reaches the caller on the main looper, after the call returns.
package standin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderAd {
  /** What a creative reports. */
  public interface Listener {
    default void onShow(View creative) {}

    default void onClick() {}

    default void onClose() {}
  }

  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private PlaceholderAd() {}

  /** A listener that runs one action for each report. */
  public static Listener listener(Runnable onShow, Runnable onClick, Runnable onClose) {
    return new Listener() {
      @Override
      public void onShow(View creative) {
        onShow.run();
      }

      @Override
      public void onClick() {
        onClick.run();
      }

      @Override
      public void onClose() {
        onClose.run();
      }
    };
  }

  /** Runs r on the main looper, after the current call returns. */
  public static void post(Runnable r) {
    MAIN.post(r);
  }

  /** Puts a creative for adId into container, then reports it shown. */
  public static void showIn(ViewGroup container, String adId, Listener listener) {
    post(() -> {
      View creative = creative(container, adId, listener);
      container.addView(creative, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      listener.onShow(creative);
    });
  }

  /** Puts a creative for adId over the Activity's content (interstitial, full-screen, reward). */
  public static void showOverContent(Activity activity, String adId, Listener listener) {
    showIn(activity.findViewById(android.R.id.content), adId, listener);
  }

  /** Runs r once view has been laid out with a size; until then it waits. */
  public static void whenLaidOut(View view, Runnable r) {
    if (view.getWidth() > 0 && view.getHeight() > 0) {
      post(r);
      return;
    }
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          post(r);
        }
      }
    });
  }

  private static View creative(ViewGroup container, String adId, Listener listener) {
    LinearLayout block = new LinearLayout(container.getContext());
    block.setOrientation(LinearLayout.VERTICAL);
    block.setGravity(Gravity.CENTER);
    block.setBackgroundColor(Color.rgb(21, 101, 192));
    block.setOnClickListener(v -> listener.onClick());
    TextView label = new TextView(container.getContext());
    label.setText("Ad " + adId);
    label.setTextColor(Color.WHITE);
    block.addView(label);
    Button close = new Button(container.getContext());
    close.setText("Close");
    close.setTextColor(Color.BLACK);
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(255, 160, 0)));
    states.addState(new int[0], new ColorDrawable(Color.rgb(255, 213, 79)));
    close.setBackground(states);
    close.setOnClickListener(v -> {
      ViewGroup parent = (ViewGroup) block.getParent();
      if (parent != null) {
        parent.removeView(block);
      }
      listener.onClose();
    });
    block.addView(close);
    return block;
  }
}
