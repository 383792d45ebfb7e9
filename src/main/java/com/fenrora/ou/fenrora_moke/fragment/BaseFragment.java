/*
 * Base class that puts each subclass's layout under a shared action bar and supplies receiver and
 * soft-keyboard helpers. onCreateView inflates fragment_base once, adds the subclass layout from
 * getLayoutId() to its content area, binds the action bar views and click listeners, and only then
 * calls initView. The chainable setActionbar* methods return this so that subclasses can set up
 * the bar inside initView. A subclass can register one BroadcastReceiver for a list of actions
 * with registerReceiver and handle the broadcasts in handleReceiver; onDetach unregisters it.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.utils.DensityUtil;
import com.fenrora.ou.fenrora_moke.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	/**
	 * Overwritten in the constructor with the simple name of the runtime subclass, so each
	 * subclass logs under its own name.
	 */
	protected String TAG = BaseFragment.class.getSimpleName();

	/**
	 * mRootView is kept for the life of the fragment instance so that a recreated view reuses the
	 * same hierarchy.
	 */
	private View mRootView, mContentView;
	private LinearLayout mBaseContentView;
	private RelativeLayout mBaseActionbarView, mLeftBtnContain;

	private ImageView mBtnHome, mBtnLeft, mBtnRight, mBtnBack,mBtnRight2;
	private TextView mTitle, mTextLeft, mTextRight;

	private String tagData;

	public BaseFragment() {
		TAG = this.getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and initView happen only on the first call. Later calls, for example after the
		// fragment comes back from the back stack, return the cached root, so initView runs once
		// per fragment instance.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_base, container, false);
			// Inflated with attachToRoot false, then added to mBaseContentView with MATCH_PARENT
			// in both directions.
			mContentView = inflater.inflate(getLayoutId(), container, false);

			mBaseActionbarView = (RelativeLayout) mRootView.findViewById(R.id.base_actionbar_view);
			mBaseContentView = (LinearLayout) mRootView.findViewById(R.id.base_content_view);
			mBaseContentView.addView(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			mLeftBtnContain=(RelativeLayout) mBaseActionbarView.findViewById(R.id.actionbar_btn_left_contain);

			mBtnHome = (ImageView) mBaseActionbarView.findViewById(R.id.actionbar_btn_home);
			mBtnLeft = (ImageView) mBaseActionbarView.findViewById(R.id.actionbar_btn_left);
			mBtnBack = (ImageView) mBaseActionbarView.findViewById(R.id.actionbar_btn_back);
			mTextLeft = (TextView) mBaseActionbarView.findViewById(R.id.actionbar_text_left);

			mTitle = (TextView) mBaseActionbarView.findViewById(R.id.actionbar_title);

			mBtnRight = (ImageView) mBaseActionbarView.findViewById(R.id.actionbar_btn_right);
			mBtnRight2 = (ImageView) mBaseActionbarView.findViewById(R.id.actionbar_btn_right2);
			mTextRight = (TextView) mBaseActionbarView.findViewById(R.id.actionbar_text_right);

			// Clicks go to the left container rather than to the home or back images, and onClick
			// decides what to do from which image is visible.
			mLeftBtnContain.setOnClickListener(this);

			mTitle.setOnClickListener(this);

			mBtnRight.setOnClickListener(this);
			mBtnRight2.setOnClickListener(this);

			mTextRight.setOnClickListener(this);

			mBtnRight.setOnClickListener(this);
			mBtnRight2.setOnClickListener(this);

			// Runs after every action bar field is bound, which is what lets subclasses call
			// setActionbar* here; calling those methods before onCreateView would hit null fields.
			initView(mContentView);
		}

		// A cached root can still be attached to its previous container; detaching it first stops
		// the framework from throwing IllegalStateException when it adds the view again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	public BaseFragment showActionbar(boolean visibility) {
		mBaseActionbarView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		return this;
	}

	public void setActionbarData(String data) {
		this.tagData = data;
	}

	public String getActionbarData() {
		return tagData;
	}

	protected BaseFragment setActionbarTitle(String title) {
		this.mTitle.setText(title);
		this.mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarBtnHome(int resId, boolean circle) {
		if (circle)
			ImageUtil.getInstance().show("drawable://" + resId, this.mBtnHome, options);
		else
			this.mBtnHome.setImageResource(resId);
		this.mBtnHome.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarBtnLeft(int resId) {
		this.mBtnLeft.setImageResource(resId);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarBtnBack(int resId) {
		this.mBtnBack.setImageResource(resId);
		this.mBtnBack.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarTextLeft(String text) {
		this.mTextLeft.setText(text);
		this.mTextLeft.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarBtnRight(int resId) {
		this.mBtnRight.setImageResource(resId);
		this.mBtnRight.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Changes only visibility and keeps the current image, so it can hide and show a button set
	 * earlier by setActionbarBtnRight.
	 */
	protected BaseFragment showActionbarBtnRight(boolean show){
		this.mBtnRight.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	protected BaseFragment setActionbarBtnRight2(int resId) {
		this.mBtnRight2.setImageResource(resId);
		this.mBtnRight2.setVisibility(View.VISIBLE);
		return this;
	}

	protected BaseFragment setActionbarTextRight(String text) {
		this.mTextRight.setText(text);
		this.mTextRight.setVisibility(View.VISIBLE);
		return this;
	}

	public View getContentView(){
		return mContentView;
	}

	/**
	 * For the left container, a visible home image wins and nothing happens; the activity is
	 * finished only when back is shown. Subclasses that override this have to call super to keep
	 * that behaviour.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_btn_left_contain:
			if (mBtnHome.getVisibility()==View.VISIBLE) {		

			} else if (mBtnBack.getVisibility()==View.VISIBLE) {
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected abstract int getLayoutId();

	protected abstract void initView(View view);

	/**
	 * Valid only while the fragment has a view, because getView() returns null before onCreateView
	 * returns.
	 */
	public final View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Exceptions are swallowed so that detaching still completes when registerReceiver was
		// never called (internalReceiver is null) or the receiver is already unregistered.
		try {
			getActivity().unregisterReceiver(internalReceiver);
		} catch (Exception e) {}
	}

	/**
	 * Passes on only intents that carry an action, so handleReceiver never sees a null intent or a
	 * null action.
	 */
	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				BaseFragment.this.handleReceiver(context, intent);
			}
		}
	}

	private InternalReceiver internalReceiver;
	/**
	 * Used only by setActionbarBtnHome: a placeholder for loading, empty URIs and failures, memory
	 * and disk caching, EXIF orientation, and corners rounded with a radius of 18 dp converted to
	 * pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_empty_photo).showImageForEmptyUri(R.drawable.icon_empty_photo)
			.showImageOnFail(R.drawable.icon_empty_photo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(18))).build();

	/**
	 * A null array is ignored. One receiver instance is reused across calls, and each call
	 * registers it with the activity under a new filter built from the given actions.
	 */
	protected final void registerReceiver(String[] actionArray) {
		if (actionArray != null) {
			IntentFilter intentfilter = new IntentFilter();
			for (String action : actionArray) {
				intentfilter.addAction(action);
			}

			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			getActivity().registerReceiver(internalReceiver, intentfilter);
		}
	}

	/**
	 * Hook for subclasses; the default ignores broadcasts.
	 */
	protected void handleReceiver(Context context, Intent intent) {

	}

	public void toggleSoftInput(final View view) {
		// The 50 ms delay gives the view time to take focus first.
		// InputMethodManager.toggleSoftInput flips the keyboard's state, so it opens the keyboard
		// only if it is currently hidden.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				view.setFocusable(true);
				view.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 50);
	}

	/**
	 * 打开软键盘
	 */
	public void toggleSoftInput() {
		// Does nothing unless the activity has a focused view that is attached to a window.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			View currentFocus = getActivity().getCurrentFocus();
			if (currentFocus != null) {
				if (currentFocus.getWindowToken() !=null) {
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard(View view) {
		// Hides the keyboard through the given view's window token and skips null views and views
		// that are not attached.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				IBinder windowToken = view.getWindowToken();
				if (windowToken != null) {
					manager.hideSoftInputFromWindow(windowToken, 0);
				}
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		// Same as above, but uses the activity's currently focused view.
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			View currentFocus = getActivity().getCurrentFocus();
			if (currentFocus != null) {
				IBinder windowToken = currentFocus.getWindowToken();
				if (windowToken != null) {
					manager.hideSoftInputFromWindow(windowToken, 0);
				}
			}

		}
	}

}
