/*
 * Runs one test in which each read of the view tree waits for settle(). It builds and sets up the
 * activity, settles, then prints and draws the decor view. It then switches tabs through the
 * static MainActivity.homeFragment, settles again and prints the pager.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start: Robolectric hosts MainActivity, prints the texts on screen and writes target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/launch.png");
        System.out.println("--- खबरें, फ़िल्में ---");
        // Index 3 is the fourth tab, so the tab layout must hold at least four tabs.
        MainActivity.homeFragment.tabLayout.getTabAt(3).select();
        settle();
        print(activity.findViewById(R.id.pager));
    }

    private static void settle() throws InterruptedException {
        // Fifty looper idles with 100 ms of real sleep between them give background work about
        // five seconds to post its results to the main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        // A shown TextView with text is printed and its children are not visited; newlines become
        // spaces so each text stays on one output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
