/*
 * Reads the direction and the handle and content ids from XML attributes in the constructor, then
 * looks the two views up in onFinishInflate, once the children exist. The opened flag starts true
 * and toggle flips it. Opening shows the content and plays a slide; closing hides it at once,
 * without animation, and then notifies the close listener.
 */
package dorranix.pr0;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Drawer made of a handle and a content view, named by the handle and content attributes. The
 * content slides out towards the side given by direction; tapping the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	/**
	 * Values of the direction attribute. Any other value gives a vertical layout and a sign of -1
	 * in slide.
	 */
	private static final int RIGHT_TO_LEFT = 0, BOTTOM_TO_TOP = 1, LEFT_TO_RIGHT = 2;
	private final int direction, handleId, contentId;
	private View content;
	private boolean opened = true;
	private OnDrawerCloseListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		// Defaults to BOTTOM_TO_TOP, a vertical drawer.
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		setOrientation(direction == RIGHT_TO_LEFT || direction == LEFT_TO_RIGHT ? HORIZONTAL : VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up here rather than in the constructor, because the inflated children do not
		// exist there yet.
		content = findViewById(contentId);
		findViewById(handleId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public boolean isOpened() {
		return opened;
	}

	public void toggle() {
		if (opened) animateClose();
		else animateOpen();
	}

	public void animateOpen() {
		opened = true;
		content.setVisibility(View.VISIBLE);
		content.startAnimation(slide());
	}

	public void animateClose() {
		opened = false;
		content.setVisibility(View.GONE);
		if (closeListener != null) closeListener.onDrawerClosed();
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	private Animation slide() {
		// The content starts one own width or height away and moves into place: from right or
		// below (+1) for RIGHT_TO_LEFT and BOTTOM_TO_TOP, from left or above (-1) otherwise.
		int sign = direction == RIGHT_TO_LEFT || direction == BOTTOM_TO_TOP ? 1 : -1;
		Animation animation = getOrientation() == HORIZONTAL
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, sign, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, sign, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(250);
		return animation;
	}
}
