/*
 * Shadows TabActivity so that getTabHost and getTabWidget run the framework's own methods on the
 * real activity, reached through a Direct reflector that bypasses this shadow.
 */
package dorranix.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Host setting: TabActivity keeps its real tab code instead of Robolectric's detached TabHost. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
	/**
	 * The activity being shadowed, injected by Robolectric.
	 */
	@RealObject
	private TabActivity tabActivity;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, tabActivity).getTabHost();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(TabActivityReflector.class, tabActivity).getTabWidget();
	}

	/**
	 * Direct calls invoke the original method bodies; calling tabActivity.getTabHost() here would
	 * land back in this shadow.
	 */
	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}
