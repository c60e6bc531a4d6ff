package com.cylalix.miaozhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.hejun.zhangbaoxun.R;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps one page stack per tag, with the top page last. The flipper's children mirror the stack of
 * the tag shown last.
 */
public class AnimationViewFlipper extends ViewFlipper {
	Context context;
	private Hashtable tagStacks;
	private Object currentTag;
	private PopToRootListener popToRootListener;
	private PushViewListener pushViewListener;

	public AnimationViewFlipper(Context context) {
		super(context);
		tagStacks = new Hashtable();
		this.context = context;
	}

	public AnimationViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagStacks = new Hashtable();
		this.context = context;
	}

	/**
	 * Returns null for an unknown tag. A known tag's stack always holds at least its root, so the
	 * last entry exists.
	 */
	public Page getTopPage(Object obj) {
		Page topView = null;
		if (tagStacks.containsKey(obj)) {
			List views = (List) tagStacks.get(obj);
			int max = views.size();
			topView = (Page) views.get(max - 1);
		}
		return topView;
	}

	/**
	 * Replaces any existing stack for the tag without touching the views already in the flipper.
	 */
	public void setRootPage(Object obj, Page rootView) {
		tagStacks.remove(obj);
		List views = new LinkedList<Page>();
		views.add(rootView);
		tagStacks.put(obj, views);
	}

	/**
	 * Does nothing for an unknown tag. The page is shown and the listener told before its view is
	 * added and flipped to.
	 */
	public void pushPage(Object obj, Page viewStack, boolean animated) {
		if (tagStacks.containsKey(obj)) {
			viewStack.show();
			if (animated) {
				setAnimateFirstView(true);
				setInAnimation(context, R.anim.push_left_in);
				setOutAnimation(context, R.anim.push_left_out);
			} else {
				setAnimateFirstView(true);
				setInAnimation(null);
				setOutAnimation(null);
			}
			if (pushViewListener != null) {
				pushViewListener.onPushView();
			}
			this.addView(viewStack.getView());
			this.showNext();
			((List) tagStacks.get(obj)).add(viewStack);
		}

	}

	public void popPage(Object obj, boolean animated) {
		if (tagStacks.containsKey(obj)) {
			List list = ((List) tagStacks.get(obj));
			// The root is never popped, so a stack never empties.
			if (list.size() > 1) {
				List realList = ((List) tagStacks.get(obj));
				realList.remove(realList.size() - 1);
				if (animated) {
					setAnimateFirstView(true);
					setInAnimation(context, android.R.anim.slide_in_left);
					setOutAnimation(context, android.R.anim.slide_out_right);

				} else {
					setAnimateFirstView(true);
					setInAnimation(null);
					setOutAnimation(null);
				}
				// list and realList are the same stack, so size 1 here means the pop reached the
				// root.
				if (list.size() == 1 && popToRootListener != null) {
					popToRootListener.onPopToRoot();
				}
				Page newTopPage = ((Page) realList.get(realList.size() - 1));
				newTopPage.show();
				// Flip back before removing the old top, so the view removed is not the displayed
				// one.
				this.showPrevious();
				this.removeViewAt(this.getChildCount() - 1);
			}
		}
	}

	/**
	 * Unknown tags and the current tag are ignored. Children are rebuilt from the stack without
	 * animation, and only the top page is shown.
	 */
	public void switchTag(Object obj) {
		if (tagStacks.containsKey(obj)) {
			if (!obj.equals(currentTag)) {
				this.removeAllViews();
				List views = ((List) tagStacks.get(obj));
				for (int i = 0; i < views.size(); i++) {
					Page viewStack = (Page) views.get(i);
					this.addView(viewStack.getView());
					if (i == views.size() - 1) {
						viewStack.show();
					}
				}
				setAnimateFirstView(true);
				setInAnimation(null);
				setOutAnimation(null);
				this.setDisplayedChild(this.getChildCount() - 1);
				currentTag = obj;
			}
		}
	}

	public void popToRoot(Object obj, boolean animated) {
		if (tagStacks.containsKey(obj)) {
			List views = ((List) tagStacks.get(obj));
			if (views.size() > 1) {
				for (int i = views.size() - 1; i > 0; i--) {
					views.remove(i);
				}
			}
			Page rootView = (Page)views.get(0);
			rootView.show();
			if (animated) {
				setAnimateFirstView(true);
				setInAnimation(context, android.R.anim.slide_in_left);
				setOutAnimation(context, android.R.anim.slide_out_right);
			} else {
				setAnimateFirstView(true);
				setInAnimation(null);
				setOutAnimation(null);
			}
			if (popToRootListener != null) {
				popToRootListener.onPopToRoot();
			}
			// With the root as the only child, showNext wraps back to it.
			this.removeAllViews();
			this.addView(rootView.getView());
			this.showNext();
		}
	}

	public Object getCurrentTag() {
		return currentTag;
	}

	public PopToRootListener getOnPopToRootListner() {
		return popToRootListener;
	}

	public PushViewListener getOnPushViewListner() {
		return pushViewListener;
	}

	public void setCurrentTag(Object currentTag) {
		this.currentTag = currentTag;
	}

	public void setOnPopToRootListner(PopToRootListener popToRootListener) {
		this.popToRootListener = popToRootListener;
	}

	public void setOnPushViewListner(PushViewListener pushViewListener) {
		this.pushViewListener = pushViewListener;
	}

}
