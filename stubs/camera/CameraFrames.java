// Stand-in for the phone's camera: a frame is the newest image file in the phone's pictures folder.
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public final class CameraFrames {

    /**
     * The newest file of the pictures folder that decodes as an image; null when there is none.
     */
    public static Bitmap takeFrame() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files, Collections.reverseOrder(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        }));
        for (File file : files) {
            Bitmap frame = file.isFile() ? decode(file) : null;
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Reads through a stream rather than BitmapFactory.decodeFile, which under Robolectric needs java.io opened to it.
     */
    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
