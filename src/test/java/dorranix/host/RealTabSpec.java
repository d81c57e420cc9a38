package dorranix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setting: TabHost.TabSpec runs its real code. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
