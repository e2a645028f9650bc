package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the xprep doodling library's editor (a private library, not served): the image at the
 * "image_path" extra (or a blank page) on a canvas the finger draws on in red; Done saves the drawing
 * as a PNG in the app's cache and answers its path under "edited_image_path".
 */
public class DoodleActivity extends Activity {
    private DoodleView doodle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap image = null;
        String path = getIntent().getStringExtra("image_path");
        if (path != null) image = BitmapFactory.decodeFile(path);
        doodle = new DoodleView(this, image);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> save());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(doodle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }

    /** The drawing as a PNG file; the path goes back to the caller. */
    void save() {
        File file = new File(getCacheDir(), "doodle_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            doodle.render().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra("edited_image_path", file.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The image with the strokes drawn over it. */
    static class DoodleView extends View {
        private final Bitmap image;
        private final Path strokes = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DoodleView(Context context, Bitmap image) {
            super(context);
            this.image = image;
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) strokes.moveTo(event.getX(), event.getY());
            else if (event.getAction() == MotionEvent.ACTION_MOVE) strokes.lineTo(event.getX(), event.getY());
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            if (image != null) canvas.drawBitmap(image, 0, 0, null);
            canvas.drawPath(strokes, paint);
        }

        Bitmap render() {
            int width = image != null ? image.getWidth() : Math.max(getWidth(), 1);
            int height = image != null ? image.getHeight() : Math.max(getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
