/*
 * Stand-in for the device's user and screen under Robolectric: waits until the app's API calls and
 * image loads have finished and their results reached the main thread, reads the texts a user
 * would see, and finds the view a user would tap or type into by the text or hint it shows.
 */
package portal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.Api;
import app.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowLooper;

public final class Device {
    /**
     * Runs the main looper until no API call or image load is pending and nothing is left to run,
     * for at most 30 seconds.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean busy = busy(Api.executor) || busy(ImageLoader.executor);
            if (!busy && main.isIdle()) return;
            if (busy) {
                try { Thread.sleep(5); } catch (InterruptedException stop) { return; }
            }
            main.idle();
        }
        throw new IllegalStateException("the app kept working for 30 s");
    }

    static boolean busy(ExecutorService pool) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    // Shown means this view and every parent are visible.
    public static boolean shown(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * The visible texts in layout order: buttons as [label], fields as <hint: text>, spinners as
     * {selected item}, pictures as (photo).
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            boolean secret = (field.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
            out.add("<" + field.getHint() + ": " + (secret ? field.getText().toString().replaceAll(".", "•") : field.getText()) + ">" + (field.getError() == null ? "" : " !" + field.getError()));
        } else if (view instanceof Button) {
            out.add("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.add(text.toString());
        } else if (view instanceof Spinner) {
            out.add("{" + ((Spinner) view).getSelectedItem() + "}");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A picture the app set, not one of its own icons.
            if (shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == -1) out.add("(photo)");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * The first shown view that displays text, or has it as its content description, and sits in
     * a clickable view, lifted to that view; else the first such view; null when none.
     */
    public static View find(View root, String text) {
        List<View> matches = new ArrayList<>();
        match(root, text, matches);
        for (View match : matches) {
            for (View at = match; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.isClickable()) return at;
            }
        }
        return matches.isEmpty() ? null : matches.get(0);
    }

    static void match(View view, String text, List<View> matches) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) matches.add(view);
        else if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) matches.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) match(group.getChildAt(i), text, matches);
        }
    }

    // The shown field with that hint, or null.
    public static EditText field(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof EditText && ((EditText) view).getHint() != null && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Taps what shows text and waits for the app; fails when nothing shows it.
    public static void tap(View root, String text) {
        View target = find(root, text);
        if (target == null) throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        target.performClick();
        settle();
    }

    public static void type(View root, String hint, String text) {
        EditText target = field(root, hint);
        if (target == null) throw new IllegalArgumentException("no field \"" + hint + "\"");
        // As on a device, typing clears a shown error unless the app sets a new one.
        CharSequence error = target.getError();
        target.setText(text);
        if (target.getError() == error) target.setError(null);
    }
}
