package com.app.tanklib.searchbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A search bar laid over a screen: a menu button, the search field, a spinner and a clear button,
 * with the results list below. It starts hidden; revealFromMenuItem shows and opens it.
 */
public class SearchBox extends LinearLayout {

	public interface MenuListener {
		void onMenuClick();
	}

	public interface SearchListener {
		void onSearchOpened();

		void onSearchClosed();

		void onSearchTermChanged();

		/**
		 * onSearch gets the text as it was at the search action; onSearchTermChanged gets none and
		 * must read getSearchText.
		 */
		void onSearch(String searchText);

		void onSearchCleared();
	}

	private final EditText mSearchText;
	private final ProgressBar mProgress;
	private final ListView mResults;
	private MenuListener mMenuListener;
	private SearchListener mSearchListener;
	private SearchAdapter mAdapter;
	private boolean mSearchOpen;

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		Button menu = new Button(context);
		menu.setText("菜单");
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no menu listener the tap does nothing.
				if (mMenuListener != null) {
					mMenuListener.onMenuClick();
				}
			}
		});
		bar.addView(menu);
		mSearchText = new EditText(context);
		mSearchText.setSingleLine(true);
		mSearchText.setHint("搜索");
		mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires for every text change, including setText("") from the clear button and
				// from hideCircularly.
				if (mAdapter != null) {
					mAdapter.filter(s.toString());
				}
				if (mSearchListener != null) {
					mSearchListener.onSearchTermChanged();
				}
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds before ||, so the null check guards only the Enter test; event is null
				// when the action comes from the keyboard's search key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search();
					// Consumed, so the field does not also act on the key.
					return true;
				}
				return false;
			}
		});
		// Weight 1 with width 0 lets the field take the space the buttons leave.
		bar.addView(mSearchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mProgress = new ProgressBar(context);
		// Hidden until showLoading(true).
		mProgress.setVisibility(GONE);
		bar.addView(mProgress);
		Button clear = new Button(context);
		clear.setText("清除");
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText runs the text watcher first, so the adapter refilters before
				// onSearchCleared.
				mSearchText.setText("");
				if (mSearchListener != null) {
					mSearchListener.onSearchCleared();
				}
			}
		});
		bar.addView(clear);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mResults = new ListView(context);
		addView(mResults, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts hidden; within this class only revealFromMenuItem and toggleSearch make it
		// visible.
		setVisibility(GONE);
	}

	/**
	 * Spoken search text would come back to this activity's onActivityResult; no screen forwards
	 * it to the box, so the box offers typing only and shows no microphone.
	 */
	public void enableVoiceRecognition(Activity activity) {
	}

	public void setSearchAdapter(SearchAdapter adapter) {
		mAdapter = adapter;
		// The same adapter feeds the list and receives the search text.
		mResults.setAdapter(adapter);
	}

	public void setMenuListener(MenuListener listener) {
		mMenuListener = listener;
	}

	public void setSearchListener(SearchListener listener) {
		mSearchListener = listener;
	}

	public boolean searchOpen() {
		return mSearchOpen;
	}

	public String getSearchText() {
		return mSearchText.getText().toString();
	}

	public void showLoading(boolean show) {
		mProgress.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Shows the box over the screen, in place of the view with the given id, and opens it.
	 */
	public void revealFromMenuItem(int id, Activity activity) {
		setVisibility(VISIBLE);
		openSearch();
	}

	/**
	 * Hides the box and clears it, without telling the search listener.
	 */
	public void hideCircularly(Activity activity) {
		mSearchOpen = false;
		mSearchText.setText("");
		hideKeyboard();
		setVisibility(GONE);
	}

	/**
	 * Opens a closed box and closes an open one; closing tells the search listener.
	 */
	public void toggleSearch() {
		// Closing keeps the box visible and its text; only hideCircularly hides and clears it.
		if (mSearchOpen) {
			mSearchOpen = false;
			hideKeyboard();
			if (mSearchListener != null) {
				mSearchListener.onSearchClosed();
			}
		} else {
			// Made visible first, since a hidden view cannot take focus.
			setVisibility(VISIBLE);
			openSearch();
		}
	}

	private void openSearch() {
		mSearchOpen = true;
		// Focus only; the keyboard is not shown here.
		mSearchText.requestFocus();
		if (mSearchListener != null) {
			mSearchListener.onSearchOpened();
		}
	}

	private void search() {
		hideKeyboard();
		if (mSearchListener != null) {
			mSearchListener.onSearch(getSearchText());
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skipped when the service is not available.
		if (imm != null) {
			imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		}
	}
}
