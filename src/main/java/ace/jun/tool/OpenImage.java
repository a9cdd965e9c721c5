package ace.jun.tool;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Opened from the capture notification; shows the image whose path is in the "PATH" extra.
 */
public class OpenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("PATH")));
        setContentView(imageView);
    }
}
