package com.bravitra.agplove53.y2015.googleplaymarket.expressbus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lib.task.async.BackgroundTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host for the README's start command, not part of the test run: opens InitActivity under
 * Robolectric as the launcher would, prints what each screen shows, taps the buttons or picks the spinner
 * entries named in -Dclicks (comma-separated, in order) and saves the last screen to target/screen.png.
 * A label is picked in the picker that the app opened, if one is open, else in the first spinner that holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static int toastsPrinted;

    @Test
    public void open() throws Exception {
        // A picker's entry is picked as a device does: the spinner's layout reports the selection once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
        TestSupport.settle(1000);
        screen = follow(screen);
        print(screen);
        for (String label : System.getProperty("clicks", "").split(",")) {
            if (label.trim().isEmpty()) continue;
            System.out.println("> " + label.trim());
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            ListView picker = openPicker();
            if (picker != null ? !pick(picker, label.trim())
                    : !tap(dialogShown ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView(), label.trim())) {
                System.out.println("   (nothing on the screen is called " + label.trim() + ")");
                break;
            }
            frames(screen);
            screen = follow(screen);
            print(screen);
        }
        screenshot(screen);
    }

    private static Activity follow(Activity screen) {
        for (Activity next = TestSupport.launchNext(); next != null; next = TestSupport.launchNext()) {
            screen = next;
        }
        return screen;
    }

    /**
     * Draws frames as the screen would, one each 16 ms of real time, while background tasks work and for a second
     * after, so that scrolls and tab changes finish while a snackbar they showed is still up.
     */
    private static void frames(Activity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        ThreadPoolExecutor pool = BackgroundTask.getThreadPoolExecutor();
        for (int quiet = 0; quiet < 60; quiet = pool.getCompletedTaskCount() < pool.getTaskCount() ? 0 : quiet + 1) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
            Thread.sleep(16);
        }
    }

    /** The list of the picker that the app opened over the screen (a spinner's performClick), or null. */
    private static ListView openPicker() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                ListView list = listIn(root);
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The list in a picker's window. */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Taps the picker's entry with the label, which selects it in its spinner and closes the picker. */
    private static boolean pick(ListView picker, String label) {
        for (int i = 0; i < picker.getCount(); i++) {
            if (label.equals(String.valueOf(picker.getItemAtPosition(i)).trim())) {
                return picker.performItemClick(null, i, picker.getItemIdAtPosition(i));
            }
        }
        return false;
    }

    private static boolean tap(View view, String label) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return false;
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (label.equals(String.valueOf(spinner.getItemAtPosition(i)).trim())) {
                    spinner.setSelection(i, false);
                    return true;
                }
            }
        } else if (view instanceof TextView && label.equals(((TextView) view).getText().toString().trim())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        dump(screen.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   -- dialog --");
            dump(dialog.getWindow().getDecorView(), "   | ");
        }
        ListView picker = openPicker();
        if (picker != null) {
            System.out.println("   -- picker --");
            dump(picker, "   | ");
        }
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void dump(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            System.out.println(indent + "[▼ " + (item == null ? "" : item) + " ] (" + ((Spinner) view).getCount() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace("\n", " / ");
            System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(Activity screen) {
        try {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } catch (Throwable e) {
            System.out.println("(no screenshot: " + e + ")");
        }
    }
}
