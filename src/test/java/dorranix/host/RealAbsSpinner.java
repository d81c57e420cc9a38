package dorranix.host;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Host setting: AbsSpinner runs its real code. Robolectric's own shadow calls the selection
 * listener at once from setSelection, on top of the real notification, which a device never does.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView {
}
