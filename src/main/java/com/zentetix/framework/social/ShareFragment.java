/*
 * Hosts a bottom share panel that slides up over a dimming layer once all its pages have loaded.
 * During view creation it fetches the shareable apps, splits them into fixed-size pages of page
 * fragments, and hands them to a pager and its indicator; each page reports back when loaded and
 * when an app is clicked. Loaded pages are counted against created ones, and when the counts match
 * the panel animates open, while taps outside the open panel close it. Opening and closing each
 * run a translation animator and an alpha animator together, and the translation listeners toggle
 * visibility and snap to the final state.
 */
package com.zentetix.framework.social;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.canttouchthis.CantTouchThisFrameLayout;

import java.util.ArrayList;

public class ShareFragment extends Fragment implements SharePageFragmentInterface {
	
	/* STATIC */
	private static int ROWS_PER_PAGE = 0;
	private static int COLUMNS_PER_PAGE = 0;
	
	
	
	/* OBJECTS  -----------------------------------------------------------------------------------*/
	private View root;
	private CantTouchThisFrameLayout touchLockingLayout;
	private LinearLayout clickableLayout;
	private LinearLayout parentLayout;
	private LinearLayout panelLayout;
	private ShareViewPager shareViewPager;
	private ShareViewPagerIndicator shareViewPagerIndicator;
	
	private ShareAdapter shareAdapter;
	private ArrayList<SharePageComponent> data;

	/**
	 * Distance in pixels the panel sits below its open position when closed; it is also used as
	 * the panel height.
	 */
	private float translationYQty;
	private ObjectAnimator animatorIn;
	private ObjectAnimator animatorOut;
	private ObjectAnimator colorIn;
	private ObjectAnimator colorOut;
	
	private SharePanel sharePanel;
	/**
	 * Pages created and pages that have reported loading; the panel counts as ready only when the
	 * two are equal.
	 */
	private int fragmentsCreatedCount;
	private int fragmentsLoadedCount;
	
	
	
	/* CALLBACK LISTENER  -------------------------------------------------------------------------*/
	private Animator.AnimatorListener listenerIn = new Animator.AnimatorListener() {
		@Override public void onAnimationStart(Animator animation) {
			clickableLayout.setVisibility(View.VISIBLE);
			touchLockingLayout.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.VISIBLE);
		}
		@Override public void onAnimationEnd(Animator animation) {
			onOpened();
		}
		@Override public void onAnimationRepeat(Animator animation) { }
		@Override public void onAnimationCancel(Animator animation) { }
	};
	
	/**
	 * Hides the layers only once the slide-out finishes, then snaps to the exact closed state.
	 */
	private Animator.AnimatorListener listenerOut = new Animator.AnimatorListener() {
		@Override public void onAnimationStart(Animator animation) { }
		@Override public void onAnimationEnd(Animator animation) {
			clickableLayout.setVisibility(View.GONE);
			touchLockingLayout.setVisibility(View.GONE);
			parentLayout.setVisibility(View.GONE);
			onClosed();
		}
		@Override public void onAnimationRepeat(Animator animation) { }
		@Override public void onAnimationCancel(Animator animation) { }
	};

	
	
	/* CONSTRUCTOR  -------------------------------------------------------------------------------*/
	public ShareFragment() { }

	
	
	/* FRAGMENT STATIC INSTANCE INITAILIZATION  ---------------------------------------------------*/
	public static ShareFragment newInstance() {
		Bundle bundle = new Bundle();
		ShareFragment fragment = new ShareFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	
	/* FRAGMENT METHODS  ---------------------------------------------------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.share_fragment, null);
		
		// Both halves use integer division, e.g. a 1920 px screen and a 126 px navigation bar give
		// 960 + 63 = 1023 px.
		translationYQty = getResources().getDisplayMetrics().heightPixels / 2 + getNavigationBarHeight() / 2;
		
		touchLockingLayout = (CantTouchThisFrameLayout) root.findViewById(R.id.touch_locking_layout);
		clickableLayout = (LinearLayout) root.findViewById(R.id.clickable_layout);
		parentLayout = (LinearLayout) root.findViewById(R.id.parent_layout);
		panelLayout = (LinearLayout) root.findViewById(R.id.panel_layout);
		// Pads the panel bottom by the navigation bar height; the panel height itself is set to
		// translationYQty below.
		panelLayout.setPadding(0, 0, 0, getNavigationBarHeight());
		shareViewPager = (ShareViewPager) root.findViewById(R.id.share_view_pager);
		shareViewPagerIndicator = (ShareViewPagerIndicator) root.findViewById(R.id.share_view_pager_indicator);
		panelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) translationYQty));
		
		clickableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only from the fully open, non-animating state, so taps during an
				// animation are ignored.
				if(isOpened()) {
					close();
				}
			}
		});

		// A no-op listener makes the panel clickable, so taps on it are handled here with no
		// effect.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DO NOTHING
			}
		});

		(new TaskBuilder()).addPreOperation(new TaskBuilder.PreOperation() {
			@Override public void doWork() {
				Logger.onChannel(Channel.DEBUG, "# PreOperation.doWork()");
			}
		}).addWorkOperation(new TaskBuilder.WorkOperation() {
			@Override public void doWork() {
				Logger.onChannel(Channel.DEBUG, "# WorkOperation.doWork()");
				
				data = new ArrayList<SharePageComponent>();
				// Needs setSharePanel to have been called first, because the retriever stores the
				// email apps on sharePanel.
				ArrayList<ResolveInfo> resolveInfoList = PackageRetriever.getShareablePackages(getActivity(), sharePanel);
				
				SharePageFragment pageFragment;
				ArrayList<ResolveInfo> resolveInfo = new ArrayList<ResolveInfo>();
				int counter = 0;
				// Portrait gives 2 × 4 = 8 apps per page, and landscape gives 1 × 6 = 6.
				ROWS_PER_PAGE = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
				COLUMNS_PER_PAGE = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 6;

				for(int i=0; i<resolveInfoList.size(); i++) {
					if(counter == 0) {
						resolveInfo = new ArrayList<ResolveInfo>();
					}
					resolveInfo.add(resolveInfoList.get(i));
					counter++;

					// A page is flushed when it is full or at the last app, so 19 apps in portrait
					// give pages of 8, 8 and 3; an empty list gives no pages.
					if(counter == ROWS_PER_PAGE*COLUMNS_PER_PAGE || i == resolveInfoList.size()-1) {
						pageFragment = SharePageFragment.newInstance();
						pageFragment.setRows(ROWS_PER_PAGE);
						pageFragment.setColumns(COLUMNS_PER_PAGE);
						// data.size() before the add is the new page's index, so pages are
						// numbered 0, 1, 2 in order.
						pageFragment.setPageIndex(data.size());
						pageFragment.setResolveInfos(resolveInfo);
						data.add(new SharePageComponent(pageFragment, data.size()));
						counter = 0;
					}
				}
			}
		}).addPostOperation(new TaskBuilder.PostOperation() {
			@Override public void doWork() {
				Logger.onChannel(Channel.DEBUG, "# PostOperation.doWork()");
				// Resets the loaded count for this set of pages; with no pages both counts are
				// zero and isReady is already true.
				fragmentsCreatedCount = data.size();
				fragmentsLoadedCount = 0;
				for(int i=0; i<data.size(); i++) {
					((SharePageFragment) data.get(i).getFragment()).setSharePageFragmentInterface(ShareFragment.this);
				}
				shareAdapter = new ShareAdapter(getChildFragmentManager(), data);
				shareViewPager.setScrollingEnabled(true);
				// A limit equal to the page count keeps every page instantiated at once, not only
				// the neighbours of the current page.
				shareViewPager.setOffscreenPageLimit(data.size());
				shareViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.default_margin));
				shareViewPager.setAdapter(shareAdapter);
				shareViewPager.setOnPageChangeListener(shareViewPagerIndicator);
				shareViewPagerIndicator.setAdapter(shareAdapter);
				shareAdapter.notifyDataSetChanged();
			}
		}).build().run();

		// Places the panel in its closed position and makes it transparent before any animator
		// exists; the stop helpers skip null animators.
		onClosed();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Uses translationYQty from onCreateView, which runs first. Only the translation animators
		// carry listeners, so visibility changes and final snapping follow them, while the alpha
		// animators run alongside with the same duration, delay and interpolator.
		animatorIn = ObjectAnimator.ofFloat(parentLayout, "translationY", translationYQty, 0);
		animatorIn.setInterpolator(new FastOutSlowInInterpolator());
		animatorIn.setDuration(400);
		animatorIn.setStartDelay(100);
		animatorIn.addListener(listenerIn);
		animatorOut = ObjectAnimator.ofFloat(parentLayout, "translationY", 0, translationYQty);
		animatorOut.setInterpolator(new FastOutSlowInInterpolator());
		animatorOut.setDuration(400);
		animatorOut.setStartDelay(100);
		animatorOut.addListener(listenerOut);
		colorIn = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", 0, 1);
		colorIn.setInterpolator(new FastOutSlowInInterpolator());
		colorIn.setDuration(400);
		colorIn.setStartDelay(100);
		colorOut = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", 1, 0);
		colorOut.setInterpolator(new FastOutSlowInInterpolator());
		colorOut.setDuration(400);
		colorOut.setStartDelay(100);
	}
	
	
	
	/* FRAGMENT INTERFACE IMPLEMENTATION  ----------------------------------------------------------*/
	@Override
	public void onFragmentLoaded() {
		// Clamps so repeated load callbacks cannot push the count past the number of pages; the
		// call that makes the counts equal opens the panel, e.g. the third call for three pages.
		fragmentsLoadedCount++;
		if(fragmentsLoadedCount > fragmentsCreatedCount) {
			fragmentsLoadedCount = fragmentsCreatedCount;
		}
		if(isReady()) {
			open();
		}
	}



	/* FRAGMENT INTERFACE IMPLEMENTATION  ----------------------------------------------------------*/
	@Override
	public void onIntentClicked(ResolveInfo resolveInfo) {
		sharePanel.dispatch(resolveInfo, false);
	}
	
	

	/* CUSTOM METHODS  ----------------------------------------------------------------------------*/
	private int getNavigationBarHeight() {
		// Looks up the platform's navigation bar height resource by name; getIdentifier returns 0
		// when it is absent, which gives a height of 0.
		int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if(id > 0) { return getResources().getDimensionPixelSize(id); }
		return 0;
	}

	/**
	 * Does nothing until every page has loaded; otherwise it stops any closing animation and
	 * starts the opening pair.
	 */
	public void open() {
		Logger.onChannel(Channel.DEBUG, "# open");
		if(isReady()) {
			stopOutAnimations();
			startInAnimations();
		}
	}

	public void close() {
		if(isReady()) {
			Logger.onChannel(Channel.DEBUG, "# close");
			stopInAnimations();
			startOutAnimations();
		}
	}
	
	/**
	 * Forces the final open values so the state is exact whatever the animators left behind.
	 */
	public void onOpened() {
		Logger.onChannel(Channel.DEBUG, "# onOpened");
		stopInAnimations();
		stopOutAnimations();
		parentLayout.setTranslationY(0);
		touchLockingLayout.setAlpha(1);
	}
	
	/**
	 * Forces the closed values; isClosed relies on the positive translation set here.
	 */
	public void onClosed() {
		Logger.onChannel(Channel.DEBUG, "# onClosed");
		stopInAnimations();
		stopOutAnimations();
		parentLayout.setTranslationY(translationYQty);
		touchLockingLayout.setAlpha(0);
	}
	
	private void stopInAnimations() {
		if(animatorIn != null && animatorIn.isRunning()) { animatorIn.cancel(); }
		if(colorIn != null && colorIn.isRunning()) { colorIn.cancel(); }
	}
	
	private void stopOutAnimations() {
		if(animatorOut != null && animatorOut.isRunning()) { animatorOut.cancel(); }
		if(colorOut != null && colorOut.isRunning()) { colorOut.cancel(); }
	}
	
	/**
	 * Each animator is started only if it is not already running, so repeated open calls do not
	 * restart it.
	 */
	private void startInAnimations() {
		if(animatorIn != null && !animatorIn.isRunning()) { animatorIn.start(); }
		if(colorIn != null && !colorIn.isRunning()) { colorIn.start(); }
	}
	
	private void startOutAnimations() {
		if(animatorOut != null && !animatorOut.isRunning()) { animatorOut.start(); }
		if(colorOut != null && !colorOut.isRunning()) { colorOut.start(); }
	}
	
	/**
	 * True while any of the four animators runs; isOpened and isClosed treat that as neither
	 * state.
	 */
	public boolean isAnimating() {
		boolean flag1 = animatorIn != null && animatorIn.isRunning();
		boolean flag2 = animatorOut != null && animatorOut.isRunning();
		boolean flag3 = colorIn != null && colorIn.isRunning();
		boolean flag4 = colorOut != null && colorOut.isRunning();
		return (flag1 || flag2 || flag3 || flag4);
	}
	
	/**
	 * Open means the panel is at translation 0 with nothing animating.
	 */
	public boolean isOpened() {
		return (!isAnimating() && parentLayout.getTranslationY() == 0);
	}
	
	public boolean isClosed() {
		return (!isAnimating() && parentLayout.getTranslationY() > 0);
	}

	/**
	 * Compares the counts only, so it also holds before any pages are built, when both are 0.
	 */
	public boolean isReady() {
		return (fragmentsLoadedCount == fragmentsCreatedCount);
	}



	/* GETTER/SETTER */
	public void setSharePanel(SharePanel sharePanel) {
		this.sharePanel = sharePanel;
	}
	
}
