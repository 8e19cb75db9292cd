/*
 * Opens the app from SplashActivity under Robolectric and waits until the splash asks for its next
 * screen. It starts that screen by the class name found in the intent and lets pending replies
 * arrive. Then it prints the visible texts of the view tree and draws the decor view into a PNG
 * file.
 */
package cn.lannevo.emergency;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannevo.emergency.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone does, from SplashActivity, against the stub backend, and prints
 * what the screen it lands on shows; a screenshot goes to target/screenshots/start.png.
 * Not a test: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        start(SplashActivity.class, null);
        // Peek leaves the intent queued, so startNext below can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String next = shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
        // The target class is known only from the intent at run time, hence the unchecked cast.
        @SuppressWarnings("unchecked")
        Activity screen = startNext((Class<? extends Activity>) Class.forName(next));
        // Settled before printing, so texts filled by network replies are included.
        settle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the whole tree is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
            // TextView subclasses such as buttons and edit fields are printed too, but only when
            // they show text or a hint.
            if (text.getText().length() > 0 || !hint.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
