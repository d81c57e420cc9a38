/*
 * Tests how pictures are chosen, taken, shown, kept and removed, for the file browser, the camera
 * screen, the main-screen logo, team photos and player photos. Helpers write a solid red PNG under
 * external storage and later look for red at the centre of an ImageView, so "red" means the test's
 * own picture is on screen. Each test returns results to the screens through Robolectric shadows
 * instead of starting the picker or camera for real. Most tests then check the stored path in the
 * database or preferences.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dorranix.lite.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/** Writes a red picture of the given size under external storage, at a path relative to it. */
	static String picture(String path, int width, int height) throws Exception {
		// The path is joined straight onto Utils.api.sdcard, so it must be relative with no
		// leading slash. The parent folders are created first so nested paths such as "DCIM/1.jpg"
		// can be written.
		File file = new File(Utils.api.sdcard + path);
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour means any pixel tells whether this picture is shown, whatever scaling or
		// cropping the view applies.
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect here. The same PNG bytes are
		// written even under a ".jpg" name.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** Whether the picture shown is the red one the test wrote (thumbnails are JPEG, so near red). */
	static boolean red(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Only the centre pixel is read, which is covered by the picture whatever its aspect
		// ratio.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The ranges allow for JPEG drift in thumbnails. A pure red pixel (255,0,0) passes, and a
		// grey or default placeholder fails the green and blue limits.
		return Color.red(c) > 200 && Color.green(c) < 40 && Color.blue(c) < 40;
	}

	/**
	 * Clicks an item of the newest AlertDialog, then lets the main looper run the work the click
	 * posts, so results are visible to the next assertion.
	 */
	static void chooseInLatestDialog(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		CompetitionActivityTest.idle();
	}

	@Test
	public void fileDialogBrowsesFoldersAndAnswersThePathUnderExternalStorage() throws Exception {
		// Sets up a folder "fotos" with one PNG and a plain file "notas.txt" next to it. The first
		// row is "fotos" and the last is "notas.txt".
		TestData.start();
		picture("fotos/equipo.png", 10, 10);
		new File(Utils.api.sdcard + "notas.txt").createNewFile();
		FileDialogActivity d = Robolectric.setupActivity(FileDialogActivity.class);
		ListView list = d.getListView();
		assertEquals("fotos notas.txt", MainActivityTest.texts(list.getAdapter().getView(0, null, list)).trim() + " "
				+ MainActivityTest.texts(list.getAdapter().getView(list.getCount() - 1, null, list)).trim());
		// Entering "fotos" shows ".." first plus the one picture, so the list holds exactly 2
		// rows.
		shadowOf(list).performItemClick(0);
		assertEquals("..", MainActivityTest.texts(list.getAdapter().getView(0, null, list)).trim());
		assertEquals(2, list.getCount());
		// Row 0 is now "..", which goes back up to the storage root, where "fotos" is row 0 again.
		shadowOf(list).performItemClick(0);
		assertEquals("fotos", MainActivityTest.texts(list.getAdapter().getView(0, null, list)).trim());
		shadowOf(list).performItemClick(0);
		// Row 1 inside "fotos" is equipo.png. Picking it ends the dialog with the path relative to
		// external storage, not an absolute one.
		shadowOf(list).performItemClick(1);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("fotos/equipo.png", shadowOf(d).getResultIntent().getStringExtra("foto"));

		FileDialogActivity back = Robolectric.setupActivity(FileDialogActivity.class);
		// Leaving with back must give RESULT_CANCELED, so callers can tell it apart from a pick.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void cameraStoresThePictureItTakes() {
		TestData.start();
		CameraActivity c = Robolectric.setupActivity(CameraActivity.class);
		c.findViewById(R.id.buttonClick).performClick();
		// The capture finishes through posted work, so the looper is idled before the result is
		// checked.
		CompetitionActivityTest.idle();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		String foto = shadowOf(c).getResultIntent().getStringExtra("foto");
		// The stored name sits under "DCIM/" with a ".jpg" ending, and the file must really exist
		// under external storage.
		assertTrue(foto, foto.startsWith("DCIM/") && foto.endsWith(".jpg"));
		assertTrue(new File(Utils.api.sdcard + foto).isFile());
	}

	@Test
	public void logoComesFromAPickedImageIsKeptAndCanBeRemoved() throws Exception {
		MainActivity a = TestData.start();
		ImageView logo = (ImageView) a.findViewById(R.id.imageView1);
		// The logo starts as the default image, so the red check must fail before any pick.
		assertFalse(red(logo));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc2));
		// Item 1 of the logo dialog starts FileDialogActivity for a result.
		chooseInLatestDialog(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FileDialogActivity.class.getName(), pick.getComponent().getClassName());

		// A non-image file is refused with the "imagen_no_valida" toast.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", "notas.txt"));
		assertEquals(a.getString(R.string.imagen_no_valida), ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", picture("logo.png", 400, 240)));
		assertEquals(a.getString(R.string.imagen_cambiada), ShadowToast.getTextOfLatestToast());
		assertTrue(red(logo));
		// A valid pick also leaves a copy named with Utils.IMAGE_SUFFIX beside the source file.
		assertTrue(new File(Utils.api.sdcard + "logo.png" + Utils.IMAGE_SUFFIX).isFile());
		// Truncates that copy to zero bytes, then opens the main screen once over the emptied
		// file.
		new FileOutputStream(Utils.api.sdcard + "logo.png" + Utils.IMAGE_SUFFIX).close();
		Robolectric.setupActivity(MainActivity.class);

		// A later start of the main screen must still show the red logo.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertTrue(red((ImageView) again.findViewById(R.id.imageView1)));
		again.imageContextDialog();
		// Item 2 removes the logo. The view loses the red picture and the "ajustes_logo"
		// preference is deleted, not just emptied.
		chooseInLatestDialog(2);
		assertFalse(red((ImageView) again.findViewById(R.id.imageView1)));
		assertFalse(Utils.api.getPreferences().contains("ajustes_logo"));
	}

	@Test
	public void teamPhotoIsStoredShownAndRemoved() throws Exception {
		CompetitionActivity c = CompetitionActivityTest.open();
		TestData.team("Leones");
		// Tab 2 holds the team list. Context item 1 on row 0 opens the photo dialog, and item 0
		// starts CameraActivity.
		c.getTabHost().setCurrentTab(2);
		ListView teams = (ListView) c.findViewById(R.id.listView2);
		CompetitionActivityTest.contextItem(c, teams, 0, 1);
		chooseInLatestDialog(0);
		Intent camera = shadowOf((Activity) c).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		shadowOf((Activity) c).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("foto", picture("DCIM/1.jpg", 75, 110)));
		// The camera's answer is stored as given, a path relative to external storage.
		assertEquals("DCIM/1.jpg", TestData.queryString("SELECT foto FROM equipos"));
		ImageView photo = (ImageView) teams.getAdapter().getView(0, null, teams).findViewById(R.id.FOTO);
		assertTrue(red(photo));

		CompetitionActivityTest.contextItem(c, teams, 0, 1);
		chooseInLatestDialog(2);
		// Removing the photo stores an empty string, not NULL.
		assertEquals("", TestData.queryString("SELECT foto FROM equipos"));
		photo = (ImageView) teams.getAdapter().getView(0, null, teams).findViewById(R.id.FOTO);
		assertFalse(red(photo));
	}

	@Test
	public void playerPhotoIsShownStoredListedAndRemoved() throws Exception {
		// Roster row 1 is Ana, so the stored path is checked against PlayerActivityTest.ana.
		PlayerEditActivity f = PlayerEditActivityTest.form(1);
		ImageView photo = (ImageView) f.findViewById(R.id.imageView1);
		MainActivityTest.tap(photo);
		chooseInLatestDialog(1);
		Intent pick = shadowOf((Activity) f).getNextStartedActivityForResult().intent;
		shadowOf((Activity) f).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", picture("ana.png", 150, 220)));
		assertTrue(red(photo));
		// An invalid second pick only shows a toast. Confirming still saves "ana.png", so the
		// earlier valid picture was kept.
		shadowOf((Activity) f).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", "notas.txt"));
		assertEquals(f.getString(R.string.imagen_no_valida), ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.btnConfirm).performClick();
		assertEquals("ana.png", TestData.queryString("SELECT foto FROM jugadores WHERE idJugador = " + PlayerActivityTest.ana));

		PlayerActivity players = PlayerEditActivityTest.players;
		// Answers the form the roster started with RESULT_OK and no data, which makes the roster
		// reload and show Ana's new photo in row 1.
		shadowOf((Activity) players).receiveResult(shadowOf((Activity) players).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView roster = (ListView) players.findViewById(R.id.listView1);
		assertTrue(red((ImageView) roster.getAdapter().getView(1, null, roster).findViewById(R.id.FOTO)));

		// Reopens the form with the same intent, so the saved photo must come back from the
		// database.
		PlayerEditActivity again = Robolectric.buildActivity(PlayerEditActivity.class, f.getIntent()).setup().get();
		photo = (ImageView) again.findViewById(R.id.imageView1);
		assertTrue(red(photo));
		MainActivityTest.tap(photo);
		chooseInLatestDialog(2);
		assertFalse(red(photo));
		again.findViewById(R.id.btnConfirm).performClick();
		assertEquals("", TestData.queryString("SELECT foto FROM jugadores WHERE idJugador = " + PlayerActivityTest.ana));
	}
}
