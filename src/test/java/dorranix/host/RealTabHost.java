package dorranix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setting: TabHost runs its real code. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
