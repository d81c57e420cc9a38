package dorranix.pr0;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsOnAFreshDatabase() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(a.getString(R.string.competicion_indefinida), ((TextView) a.findViewById(R.id.textView2)).getText().toString());
	}
}
