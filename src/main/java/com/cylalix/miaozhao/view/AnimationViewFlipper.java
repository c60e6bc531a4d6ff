/*
 * Keeps one stack of Page objects per tag object and shows a stack's pages as children of this
 * ViewFlipper, with slide animations on push and pop. setRootPage must be called for a tag first,
 * because pushPage, popPage and popToRoot do nothing for a tag with no stack. switchTag rebuilds
 * the children from the stored stack. pushPage and popPage only append or remove the last child
 * and do not consult currentTag. The push listener fires before a pushed view is added, and the
 * pop-to-root listener fires whenever a stack is brought back to its root.
 */
package com.cylalix.miaozhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.hejun.zhangbaoxun.R;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class AnimationViewFlipper extends ViewFlipper {
	Context context;
	/**
	 * Tag to page stack; index 0 is the root and the last entry is the top page. No shown path
	 * leaves a stack empty: it is created with one page, and pops stop at one.
	 */
	private Hashtable<Object, List<Page>> tagStacks;
	private Object currentTag;
	private PopToRootListener popToRootListener;
	private PushViewListener pushViewListener;

	public AnimationViewFlipper(Context context) {
		super(context);
		tagStacks = new Hashtable<Object, List<Page>>();
		this.context = context;
	}

	public AnimationViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagStacks = new Hashtable<Object, List<Page>>();
		this.context = context;
	}

	/**
	 * Returns null for a tag that has no stack.
	 */
	public Page getTopPage(Object tag) {
		Page topView = null;
		if (tagStacks.containsKey(tag)) {
			List<Page> views = tagStacks.get(tag);
			int max = views.size();
			topView = views.get(max - 1);
		}
		return topView;
	}

	/**
	 * Replaces any earlier stack for the tag and drops its pages; the displayed children are left
	 * as they are.
	 */
	public void setRootPage(Object tag, Page rootView) {
		tagStacks.remove(tag);
		List<Page> views = new LinkedList<Page>();
		views.add(rootView);
		tagStacks.put(tag, views);
	}

	public void pushPage(Object tag, Page page, boolean animated) {
		if (tagStacks.containsKey(tag)) {
			// show runs before the view is added, so a WebPage starts loading before it slides in.
			page.show();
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
			// addView appends at the end and showNext moves one step forward, so this assumes the
			// previous top page was the displayed last child.
			this.addView(page.getView());
			this.showNext();
			tagStacks.get(tag).add(page);
		}

	}

	public void popPage(Object tag, boolean animated) {
		if (tagStacks.containsKey(tag)) {
			List<Page> list = tagStacks.get(tag);
			if (list.size() > 1) {
				// The top entry is removed first, so the list's new last element is the page to
				// reveal.
				list.remove(list.size() - 1);
				if (animated) {
					setAnimateFirstView(true);
					setInAnimation(context, android.R.anim.slide_in_left);
					setOutAnimation(context, android.R.anim.slide_out_right);

				} else {
					setAnimateFirstView(true);
					setInAnimation(null);
					setOutAnimation(null);
				}
				// Size 1 here means the pop reached the root.
				if (list.size() == 1 && popToRootListener != null) {
					popToRootListener.onPopToRoot();
				}
				Page newTopPage = list.get(list.size() - 1);
				newTopPage.show();
				// showPrevious reveals the child below the popped one, and only then is the popped
				// view, still the last child, removed.
				this.showPrevious();
				this.removeViewAt(this.getChildCount() - 1);
			}
		}
	}

	public void switchTag(Object tag) {
		if (tagStacks.containsKey(tag)) {
			// Switching to the tag already current does nothing.
			if (!tag.equals(currentTag)) {
				this.removeAllViews();
				List<Page> views = tagStacks.get(tag);
				for (int i = 0; i < views.size(); i++) {
					Page page = views.get(i);
					this.addView(page.getView());
					// Only the top page gets show(); pages beneath it get show() later, when
					// popPage reveals them.
					if (i == views.size() - 1) {
						page.show();
					}
				}
				setAnimateFirstView(true);
				setInAnimation(null);
				setOutAnimation(null);
				// No animation is set here, so the jump to the top page is instant.
				this.setDisplayedChild(this.getChildCount() - 1);
				currentTag = tag;
			}
		}
	}

	public void popToRoot(Object tag, boolean animated) {
		if (tagStacks.containsKey(tag)) {
			List<Page> views = tagStacks.get(tag);
			if (views.size() > 1) {
				// Pages are removed from the end down to index 1, leaving only the root.
				for (int i = views.size() - 1; i > 0; i--) {
					views.remove(i);
				}
			}
			Page rootView = views.get(0);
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
			// Unlike popPage, this fires even when the stack already held only the root.
			if (popToRootListener != null) {
				popToRootListener.onPopToRoot();
			}
			// Every child is dropped, not just those of this tag, and the root view becomes the
			// only child.
			this.removeAllViews();
			this.addView(rootView.getView());
			this.showNext();
		}
	}

	public Object getCurrentTag() {
		return currentTag;
	}

	public PopToRootListener getOnPopToRootListener() {
		return popToRootListener;
	}

	public PushViewListener getOnPushViewListener() {
		return pushViewListener;
	}

	/**
	 * Sets only the marker that switchTag compares with; setting it to a tag makes the next
	 * switchTag to that tag do nothing.
	 */
	public void setCurrentTag(Object currentTag) {
		this.currentTag = currentTag;
	}

	public void setOnPopToRootListener(PopToRootListener popToRootListener) {
		this.popToRootListener = popToRootListener;
	}

	public void setOnPushViewListener(PushViewListener pushViewListener) {
		this.pushViewListener = pushViewListener;
	}

}
