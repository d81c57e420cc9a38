/*
 * Opens the main screen on a fresh database at a 360x640 dp size, prints the menu titles, the
 * competition name and each table row, then draws the window into target/main.png.
 */
package dorranix.pr0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would, on a fresh database, prints what the main screen shows and
 * saves it as target/main.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void mainScreen() throws Exception {
		// visible() attaches the window so its views are measured and laid out, which gives the
		// decor view a non-zero size to draw.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		System.out.println("Menu: [" + a.getString(R.string.ajustes) + "] [" + a.getString(R.string.competicion) + "]");
		System.out.println("Competition: " + ((TextView) a.findViewById(R.id.textView2)).getText());
		ListAdapter table = ((GridView) a.findViewById(R.id.gridview)).getAdapter();
		for (int i = 0; i < table.getCount(); i++) {
			System.out.println("Table: " + MainActivityTest.texts(table.getView(i, null, null)));
		}
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows from the qualifiers on
		// the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so "target" must already exist, as it
		// does under a Maven build.
		FileOutputStream out = new FileOutputStream(new File("target", "main.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/main.png");
	}
}
