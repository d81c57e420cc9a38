/*
 * Opens the camera in onResume and releases it in onPause, so the camera field is usable only
 * between those two calls. Once the preview surface exists, surfaceCreated attaches the camera to
 * it and starts the preview. The button's takePicture hands the JPEG bytes to save, which writes
 * them and then finishes the activity, whether or not the write succeeded.
 */
package dorranix.pr0;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dorranix.lite.Utils;

/**
 * Shows the camera's preview; its button takes the picture and stores the JPEG under
 * DCIM/ on external storage, answering RESULT_OK with "foto" relative to Utils.api.sdcard.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		Utils.onCreate(this);
		((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
		findViewById(R.id.buttonClick).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera c) {
						save(data);
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		camera = Camera.open();
	}

	@Override
	public void onPause() {
		super.onPause();
		camera.stopPreview();
		camera.release();
	}

	private void save(byte[] data) {
		// The name is the current time in milliseconds, e.g. DCIM/1234.jpg. This relative path is
		// what the caller receives. The concatenation adds no separator, so sdcard is expected to
		// end with one.
		String foto = "DCIM/" + System.currentTimeMillis() + ".jpg";
		File file = new File(Utils.api.sdcard + foto);
		// Creates DCIM/ if it is missing; without it FileOutputStream fails with
		// FileNotFoundException, an IOException caught below.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			// The result is set only after a successful write; on failure the activity finishes
			// with its default RESULT_CANCELED.
			setResult(RESULT_OK, new Intent().putExtra("foto", foto));
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If attaching fails, the message is shown and the preview stays stopped.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
