package org.selmeno.mypath;

import android.app.Activity;
import android.app.QueuedWork;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, from StartupActivity, with Robolectric as the host; not a test.
 * Taps the views named in -Dtaps (ids, comma separated), prints the texts the screen shows and
 * writes target/screenshot.png. The app's data stays in target/app-data from one run to the next.
 * Run: mvn -q test -Dtest=RunApp [-Dtaps=btnLandingContinue,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {
    /**
     * Relative to the working directory, the project folder when run through Maven.
     */
    private static final Path SAVED = Path.of("target", "app-data");

    @Test
    public void run() throws IOException {
        AppHost host = new AppHost();
        Path data = host.app.getDataDir().toPath();
        // Restores the last run's data before launch; on a first run there is nothing to copy and
        // copy() does nothing.
        copy(SAVED, data);

        Activity activity = host.launch();
        for (String name : System.getProperty("taps", "").split(",")) {
            // "".split(",") gives one empty string, so without -Dtaps nothing is tapped.
            // getIdentifier gives 0 for an unknown name.
            if (!name.isEmpty())
                activity = host.tap(host.app.getResources().getIdentifier(name, "id", host.app.getPackageName()));
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(decor);
        // createBitmap throws on a zero width or height, so the decor view must be laid out by
        // now.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");

        // Background work (the profile upload) finishes before the app's data is kept.
        host.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Writes pending SharedPreferences apply() calls to disk, so the copy holds them.
        QueuedWork.waitToFinish();
        copy(data, SAVED);
    }

    private static void print(View v) {
        // isShown() is false when the view or any ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from))
            return;
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk gives a directory before its contents, so each directory exists before
            // its files are copied.
            for (Path f : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string also works when from and to belong to
                // different file systems.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f))
                    Files.createDirectories(target);
                else
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
