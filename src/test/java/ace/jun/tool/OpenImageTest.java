/*
 * Writes a 40×30 PNG under external storage and opens OpenImage on it through the "PATH" extra. It
 * then checks that the image is shown at its intrinsic size as the content view's first child.
 */
package ace.jun.tool;

import ace.jun.HostTest;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

public class OpenImageTest extends HostTest {

    /**
     * Shared helper for other tests. It creates the Screenshot directory if needed and returns the
     * written file; the name follows a timestamp-like pattern that contains colons.
     */
    public static File writeImage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Screenshot/01-02_03:04:05.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void showsTheImageNamedByPath() throws Exception {
        Intent intent = new Intent(app, OpenImage.class).putExtra("PATH", writeImage().getPath());
        OpenImage activity = Robolectric.buildActivity(OpenImage.class, intent).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());
        assertEquals(30, shown.getDrawable().getIntrinsicHeight());
    }
}
