/*
 * Launches MainActivity under Robolectric on a 360 by 720 dp screen with native graphics. It
 * prints the title, the version, each row's three texts, the two button labels and the settings
 * file path, then draws the window into a PNG. The picture goes to the directory named by the
 * app.outDir system property, or to target when that property is unset.
 */
package vn.calbevex.com.xeal40d_settei;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host. Launches MainActivity as Android does, prints what the
 * screen shows and saves a picture of it as target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(text(main, R.id.tvAppTitle) + "  [" + text(main, R.id.tvVersion) + "]");
        ListView list = main.findViewById(R.id.lvSetteiTabs);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(i + ": " + text(row, R.id.TextView01) + " | " + text(row, R.id.TextView02)
                    + " | " + text(row, R.id.TextView03));
        }
        System.out.println("[" + ((Button) main.findViewById(R.id.btnLoadDefault)).getText() + "] ["
                + ((Button) main.findViewById(R.id.btnWriteAll)).getText() + "]");
        System.out.println("settings file: " + MainActivity.getFilename("al40d"));

        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.outDir", "target"), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * String.valueOf turns a null text into the word null rather than failing.
     */
    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /**
     * Searches from the window's decor view, the root of everything the activity shows.
     */
    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }
}
