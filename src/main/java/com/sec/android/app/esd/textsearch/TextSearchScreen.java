/*
 * Drives the text search screen: a search box with a suggestion dropdown, recent-search and
 * trending chips, and a short category list, all fed by a TextSearchPresenterImpl built in
 * onCreate. The presenter calls back through an anonymous TextSearchView to push suggestions, show
 * a dialog or trigger a search. The screen calls the presenter on text changes, button clicks and
 * lifecycle events. The keyboard action, suggestion taps, recent and trending chips and delayed
 * messages all funnel into submitSearch, which logs, switches the bar to a read-only typed-text
 * row with the progress bar, and hands the keyword to the presenter. resetSearchBar reverses that
 * state, and onDestroy nulls the presenter so late callbacks return early.
 */
package com.sec.android.app.esd.textsearch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nex3z.flowlayout.FlowLayout;
import com.samsungmall.R;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.category.CategorySecondScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextSearchScreen extends Activity {

	/**
	 * Visible only while a submitted search is pending; onResume uses its visibility to decide
	 * whether to restore the editable bar.
	 */
	private LinearLayout progressBar;
	private AutoCompleteTextView searchView;
	private ImageView cameraButton, voiceButton;
	private ImageView closeButton;
	private View verticalDivider;
	/**
	 * Created once by refreshRecentHistory and afterwards only notified, so it keeps the first
	 * list the presenter returned.
	 */
	private SearchListAdapter recentAdapter;
	private RecyclerView recentHistoryView;
	/**
	 * Set to null in onDestroy; the delayed runnable and refreshRecentHistory check for null
	 * before using it.
	 */
	private TextSearchMainInterface.TextSearchListener presenter;
	/**
	 * Stays null until the first non-empty suggestion list arrives, and goes back to null when an
	 * empty list clears the dropdown.
	 */
	private SuggestionAdapter suggestionAdapter = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_searchview);

		searchView = (AutoCompleteTextView) findViewById(R.id.searchView);
		// Excluding the box from its parent's state dispatch makes the activity's automatic
		// hierarchy save and restore skip the typed text.
		searchView.setSaveFromParentEnabled(false);
		searchView.setSaveEnabled(true);

		cameraButton= (ImageView) findViewById(R.id.camerabutton);
		voiceButton = (ImageView) findViewById(R.id.voicesearchbutton);
		progressBar = (LinearLayout) findViewById(R.id.textsearch_progressBar);
		closeButton = (ImageView) findViewById(R.id.close_button);
		verticalDivider = findViewById(R.id.vertical_divider);

		// When the application reports vision intelligence, only the camera icon's drawable
		// changes; its click handler stays the same.
		if (((ShoppersDelightApplication) getApplicationContext()).isVisionIntelligenceAvailable()) {
			cameraButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esd_ic_bixby_mtrl));
		}


		// The presenter receives this anonymous view and calls back through it, and every callback
		// acts on this activity's views.
		presenter = new TextSearchPresenterImpl(new TextSearchMainInterface.TextSearchView() {
			@Override
			public Context getContext() {
				return TextSearchScreen.this;
			}

			@Override
			public void showSuggestions(List<SuggestionItem> suggestions) {

				// Suggestions can arrive after finish has been called, and they are dropped in
				// that case.
				if (isFinishing())
					return;

				// A null list changes nothing. An empty list detaches the adapter and closes the
				// dropdown. A non-empty list is shown only while the box is attached to a window.
				if (suggestions != null) {
					if (suggestions.size() > 0) {
						if (searchView.isAttachedToWindow()) {
							// The adapter is reused only when both the field and the box still
							// hold one; otherwise a new adapter is built and attached.
							if (suggestionAdapter != null && null != searchView.getAdapter()) {
								suggestionAdapter.setAllItems((ArrayList)suggestions);
								suggestionAdapter.notifyDataSetChanged();

							} else {
								suggestionAdapter = new SuggestionAdapter(TextSearchScreen.this, (ArrayList<SuggestionItem>)suggestions, presenter);
								searchView.setAdapter(suggestionAdapter);
							}
							// Filtering against the current text before showDropDown makes the
							// dropdown list the new items that match what is typed now.
							suggestionAdapter.getFilter().filter(searchView.getText(), null);
							searchView.showDropDown();
						}
					} else {
						searchView.setAdapter(null);
						suggestionAdapter = null;
						searchView.dismissDropDown();
					}
				}
			}

			@Override
			public void showMessage(final String query) {
				// Focus is cleared at once, but filling and submitting wait 200 ms on the calling
				// thread's looper; the null check inside skips both if onDestroy ran in the
				// meantime.
				searchView.clearFocus();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null == presenter)
							return;
						fillSearchText(query);
						submitSearch(query,"TEXT_SEARCH_KEYWORD_ACTION");
					}
				}, 200);
			}

			@Override
			public void showNoResults() {
				refreshRecentHistory();
			}

			@Override
			public void clearSuggestions() {
				resetSearchBar();
			}

			@Override
			public void hideKeyboard() {
				// Shows a single-button no-internet dialog; the OK response is only logged.
				final String strPositiveButton = "OK";
				DialogHelper dialogHelper = new DialogHelper(TextSearchScreen.this);

				dialogHelper.showConfirmDialog(getString(R.string.no_internet), getString(R.string.check_internet_try_again), "", strPositiveButton, new DialogHelper.AlertDialogListener() {
					@Override
					public void calledOnAlertDialogResponse(Message iMsg) {
						if (iMsg.what == DialogInterface.BUTTON_POSITIVE) {
							Log.d("AlertDialog", "OK is pressed");
						}
					}
				});
			}

			@Override
			public void showProgress(boolean loading) {

				// When loading, each term from presenter.getRecentSearches() becomes a clickable
				// chip in the flow layout. A null or empty list, a null presenter or loading false
				// hide the whole trending section instead.
				if (loading) {
					if (null != presenter)
					{
						List<String> buffer_trending = presenter.getRecentSearches();
						FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
						if (buffer_trending != null && buffer_trending.size() > 0) {
							for (String buffer : buffer_trending) {
								flowLayout.addView(createTrendingView(buffer));
							}
						}
						else {
							hideTrendingSection();
						}
					}
					else
					{
						hideTrendingSection();
					}
				}
				else {
					hideTrendingSection();
				}
			}
		});

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				
			}

			@Override
			public void onTextChanged(CharSequence charSeq, int i, int i1, int i2) {

				// Every edit switches between the empty-box icons and the clear button.
				updateIconVisibility();
			}
			

			@Override
			public void afterTextChanged(Editable editable) {
				// Passes the full current text to the presenter, including the empty string after
				// a reset or clear.
				if (null != presenter && null != editable)
					presenter.onQueryChanged(editable.toString());
			}
		});

		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Hardware keys deliver both down and up events, so ignoring all but ACTION_DOWN
				// submits once per press. A null event, as from a soft keyboard action, passes
				// through.
				if (event != null && (event.getAction() != KeyEvent.ACTION_DOWN)) {
					return false;
				}
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String query = "" + v.getText();

					// Blank or whitespace-only input shows a toast and returns false. Otherwise
					// the query keeps its surrounding spaces, e.g. "  tv " is sent as typed.
					if (v.getText() != null && v.getText().toString().trim().length() != 0) {
						submitSearch(query,"TEXT_SEARCH_KEYWORD_ACTION");
						handled = true;
					} else {

						ShopperDelightUtility.showToast(getString(R.string.type_searching), Toast.LENGTH_SHORT);
					}
				}
				return handled;
			}
		});

		recentHistoryView = (RecyclerView) findViewById(R.id.recent_history_rv);
		refreshRecentHistory();

		// Dropdown filtering starts from the first typed character.
		searchView.setThreshold(1);
		searchView.setTextColor(Color.BLACK);

		presenter.onDestroy();

		RecyclerView browseCategory = (RecyclerView) findViewById(R.id.category_browse_rv);

		LinearLayoutManager layoutManager	= new LinearLayoutManager(TextSearchScreen.this, LinearLayoutManager.VERTICAL, false);
		browseCategory.setLayoutManager(layoutManager);
		// The category section stays hidden unless the presenter returns nodes. The cast needs an
		// ArrayList, and mode 102 shows at most four rows.
		if(presenter.getCategoryNodes()!=null) {
			findViewById(R.id.category_LL).setVisibility(View.VISIBLE);
			browseCategory.setAdapter(new SearchListAdapter((ArrayList<CategoryData.Node>)presenter.getCategoryNodes(), 102));
		}

		// Draws the theme's list divider under each category row.
		browseCategory.addItemDecoration(new DividerItemDecoration2(this));


		TextView deleteButton = (TextView) findViewById(R.id.textsearch_deleteAll_btn);
		deleteButton.setClickable(true);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onSearchOpened();
			}
		});
		TextView more = (TextView) findViewById(R.id.textsearch_categoryMore_btn);
		more.setClickable(true);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logEvent(getApplicationContext(), "TEXT_SEARCH_CATEGORY_MORE", "TEXT_SEARCH_SCREEN");
				presenter.onClearQuery();
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logEvent(getApplicationContext(), "CAMERA_ICON_CLICK", "TEXT_SEARCH_SCREEN");
				presenter.onSearchSubmitted();
			}
		});

		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logEvent(getApplicationContext(), "VOICE_ICON_CLICK", "TEXT_SEARCH_SCREEN");
				presenter.onBackPressed();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text runs the TextWatcher, which restores the camera and voice
				// icons and sends an empty query to the presenter.
				searchView.setText(null);
				searchView.clearFocus();
			}
		});

		ImageView backview = (ImageView) findViewById(R.id.textsearch_backbutton);
		ShopperDelightUtility.expandTouchArea(backview);
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logEvent(getApplicationContext(), "BACK_KEY", "TEXT_SEARCH_SCREEN");
				// presenter.onPause runs first; when returnToHomeIfTaskRoot returns false, the
				// presenter is resumed and the screen stays open.
				presenter.onPause();
				hideKeyboard();
				if (!ShopperDelightUtility.returnToHomeIfTaskRoot(TextSearchScreen.this)) {
					presenter.onResume();
				}
			}
		});

		searchView.setCursorVisible(true);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setCursorVisible(true);
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.search_LL);
		ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();

		// The search row's width is the screen width minus 74 dp; e.g. 1080 px at density 3.0
		// gives 1080 − 222 = 858 px.
		int width = (int) (metrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics()));
		layoutParams.width = width;
		parentLayout.requestLayout();

		FrameLayout backHolder = (FrameLayout) findViewById(R.id.textsearch_backholder);
		searchView.setDropDownVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		searchView.setDropDownHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
		// The dropdown spans the search row plus the back holder, less 16 dp, and sits 18 dp right
		// of and 3 dp below the box. With an 858 px row, a 144 px holder and density 3.0 it is 858
		// + 144 − 48 = 954 px wide.
		searchView.setDropDownWidth(layoutParams.width + backHolder.getLayoutParams().width - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));

		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Reads the text from the tapped row's view rather than from the adapter, so it
				// submits exactly what the row shows.
				String suggestionText = ((TextView) view.findViewById(R.id.tvSuggestionText)).getText().toString();
				submitSearch(suggestionText,"TEXT_SEARCH_SUGGESTION_ACTION");
			}
		});

		// LengthFilter(64) returns null when an edit fits and a trimmed or empty replacement when
		// it does not, and any non-null result shows the length toast. E.g. pasting 10 characters
		// into 60 keeps 4 and shows the toast.
		searchView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64){
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence temp= super.filter(source, start, end, dest, dstart, dend);
				if(temp!=null) {
					ShopperDelightUtility.showToast(getString(R.string.erroe_email_length), Toast.LENGTH_SHORT);
				}
				return temp;
			}
		}});
	}

	/**
	 * Hides the trending header, its flow container, the separator and the chip layout together.
	 */
	private void hideTrendingSection() {
		FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		RelativeLayout lvTrendingLayout = (RelativeLayout) findViewById(R.id.trending_search_LL);
		LinearLayout trendingSearchFlowLL = (LinearLayout) findViewById(R.id.trending_search_flow_LL);
		View separatedView = (View) findViewById(R.id.separated_view);
		lvTrendingLayout.setVisibility(View.GONE);
		trendingSearchFlowLL.setVisibility(View.GONE);
		separatedView.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsLogger.logScreen(getApplicationContext(), "TEXT_SEARCH_SCREEN");
		// A visible progress bar means a search was submitted before leaving, so on return the
		// editable bar and the recent history are restored.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			resetSearchBar();
			refreshRecentHistory();
		}
	}

	@Override
	protected void onDestroy() {
		// Pausing and nulling the presenter makes pending callbacks and the delayed runnable
		// return early, and detaching both adapters releases the views' hold on them.
		if (null != presenter) {
			presenter.onPause();
			presenter = null;
		}
		if (recentHistoryView != null) {
			recentHistoryView.setAdapter(null);
		}
		if (searchView != null) {
			searchView.setAdapter(null);
		}
		super.onDestroy();
	}

	private void resetSearchBar() {
		// Reverses submitSearch: the keyboard is forced visible with resize, the progress bar is
		// hidden, the box is re-enabled and focused, and the typed-text row is swapped back for
		// the search row.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		progressBar.setVisibility(View.GONE);
		searchView.setEnabled(true);
		searchView.requestFocus();
		// Setting empty text triggers the TextWatcher, so the icons reset and the presenter gets
		// an empty query.
		searchView.setText("");
		findViewById(R.id.typedsearch_LL).setVisibility(View.GONE);
		findViewById(R.id.search_LL).setVisibility(View.VISIBLE);
		LinearLayout parent = (LinearLayout) findViewById(R.id.textsearch_parent);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
		// The 2 dp top margin, which is 0 during a search, is written into the parent's existing
		// params object.
		params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		findViewById(R.id.root_searchView).setBackgroundColor(ContextCompat.getColor(this, R.color.actionbar_background));
	}

	private TextView createTrendingView(final String buffer) {
		// Inflated without a parent, so the layout's root params are ignored and addView supplies
		// defaults; the height is set directly from the dots_height dimension.
		TextView singleItem = (TextView) LayoutInflater.from(this).inflate(R.layout.trending_single_item, null);
		int height = (int) (getResources().getDimension(R.dimen.dots_height));
		singleItem.setHeight(height);
		singleItem.setText(buffer);

		// Tapping a chip puts the term in the box and submits it as a trending search.
		singleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fillSearchText(buffer);
				submitSearch(buffer, "TEXT_SEARCH_TRENDING_ACTION");
			}
		});
		return singleItem;
	}

	private void updateIconVisibility() {
		// When the box is empty, the camera, voice, divider, child row and leading search icon
		// show and the clear button hides; any text reverses each of these.
		if (searchView.getText().length() == 0) {
			cameraButton.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.VISIBLE);
			verticalDivider.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			findViewById(R.id.child_LL).setVisibility(View.VISIBLE);
			searchView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(TextSearchScreen.this,R.drawable.tw_ic_search_mtrl),null,null,null);
		} else {
			cameraButton.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
			verticalDivider.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			findViewById(R.id.child_LL).setVisibility(View.GONE);
			searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Does nothing for an empty box; otherwise it moves the cursor to the end and asks for the
	 * soft keyboard implicitly.
	 */
	void showKeyboard() {
		if(!TextUtils.isEmpty(searchView.getText().toString())) {
			searchView.setSelection(searchView.getText().toString().length());
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed to the presenter unchanged.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshRecentHistory() {
		if (null == presenter)
			return;

		// When the presenter reports voice search as available, the recent-search header and list
		// are hidden; otherwise they are shown.
		if (presenter.isVoiceSearchAvailable()) {
			findViewById(R.id.recent_search_LL).setVisibility(View.GONE);
			recentHistoryView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.recent_search_LL).setVisibility(View.VISIBLE);
			recentHistoryView.setVisibility(View.VISIBLE);

			// The adapter holds the list returned on the first call, and later refreshes only
			// notify it, so updates appear only through changes to that same list object.
			if (recentAdapter == null) {
				recentAdapter = new SearchListAdapter(presenter.getSuggestionTerms(), 100);
				RecyclerView.LayoutManager recentLayoutManager = new LinearLayoutManager(TextSearchScreen.this, LinearLayoutManager.HORIZONTAL, false);
				recentHistoryView.setLayoutManager(recentLayoutManager);
				recentHistoryView.setAdapter(recentAdapter);

			} else {
				recentAdapter.notifyDataSetChanged();
			}
		}

	}

	private void submitSearch(String keyword, String searchAction) {
		// Logs the search three ways before changing the UI; the event with a KEYWORD parameter is
		// sent only when analytics is enabled.
		AnalyticsLogger.logEvent(getApplicationContext(), "TEXT_SEARCH_SCREEN", "SEARCH", searchAction, keyword, -1);


		AnalyticsLogger.logEventWithType(getApplicationContext(), searchAction, keyword);
		if (AnalyticsLogger.isEnabled())
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("KEYWORD", keyword);
			AnalyticsLogger.logEvent("TEXT_SEARCH_EVENT", params);
		}


		// Pan mode, the hidden keyboard, the progress bar and the disabled box stop editing until
		// resetSearchBar runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		searchView.clearFocus();
		hideKeyboard();
		progressBar.setVisibility(View.VISIBLE);
		searchView.setEnabled(false);
		findViewById(R.id.typedsearch_LL).setVisibility(View.VISIBLE);
		findViewById(R.id.search_LL).setVisibility(View.GONE);
		findViewById(R.id.root_searchView).setBackgroundColor(ContextCompat.getColor(this, R.color.actionbar_background));
		LinearLayout parent = (LinearLayout) findViewById(R.id.textsearch_parent);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
		params.topMargin = 0;
		// The read-only row shows the submitted keyword in place of the editable box.
		TextView search1 = (TextView) findViewById(R.id.typedsearch_rv);
		search1.setText(keyword);
		refreshRecentHistory();
		// The presenter is told last, after the UI is already in its searching state.
		presenter.onSuggestionSelected(keyword);
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}


	/**
	 * Null or blank text is ignored. Setting the text fires the TextWatcher, and so a presenter
	 * query, before the cursor moves to the end. Exceptions are logged rather than thrown.
	 */
	private void fillSearchText(String textFromVoice) {
		try {
			if (textFromVoice != null && !TextUtils.isEmpty(textFromVoice.trim())) {
				searchView.setText(textFromVoice);
				searchView.setCursorVisible(true);
				searchView.setSelection(textFromVoice.length());
				showKeyboard();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

	}

	@Override
	public void onBackPressed() {
		// Pauses the presenter; the activity finishes only when returnToHomeIfTaskRoot returns
		// false.
		presenter.onPause();
		if (!ShopperDelightUtility.returnToHomeIfTaskRoot(TextSearchScreen.this)) {
			finish();
		}
	}

	/**
	 * One adapter class for four row kinds, chosen by mode: 100 recent searches with delete, 101
	 * trending, 102 categories, 103 typed text.
	 */
	class SearchListAdapter extends RecyclerView.Adapter{

		private List<String> recentList;
		private List<CategoryData.Node> categories;
		private int mode;

		/**
		 * The list constructor leaves categories null and the node constructor leaves recentList
		 * null, so mode 102 needs the node constructor and the other modes need the list one.
		 */
		public SearchListAdapter(List<String> list, int mode) {
			this.recentList = list;
			this.mode = mode;
		}

		public SearchListAdapter(ArrayList<CategoryData.Node> node, int mode) {
			this.categories = node;
			this.mode = mode;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((SearchItemHolder)holder, position);
		}

		public class SearchItemHolder extends RecyclerView.ViewHolder {

			public TextView titleView;
			public ImageView deleteButton;


			public SearchItemHolder(View view) {
				super(view);
				if (mode == 100) {
					titleView = (TextView) view.findViewById(R.id.searchhistory_tv);
					deleteButton = (ImageView) view.findViewById(R.id.delete_recentsearch);
				} else if (mode == 101) {
					titleView = (TextView) view.findViewById(R.id.trending_search_tv);
				} else if (mode == 102) {
					titleView = (TextView) view.findViewById(R.id.category_search_tv);
				} else if (mode == 103) {
					titleView = (TextView) view.findViewById(R.id.searchhistory_tv);
				}
			}

		}

		/**
		 * The view type is ignored and the mode alone picks the row layout. Any other mode leaves
		 * view null, which the RecyclerView.ViewHolder constructor rejects with an exception.
		 */
		public SearchItemHolder createItemHolder(ViewGroup parent, int type) {
			View view = null;
			if (mode == 100) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_row, parent, false);
			} else if (mode == 101) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_search_row, parent, false);
			} else if(mode == 102) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_search_row, parent, false);
			}else if (mode == 103) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.typedtext_row, parent, false);
			}
			return new SearchItemHolder(view);
		}

		public void bindItem(final SearchItemHolder holder, final int position) {
			if (mode == 100) {

				holder.titleView.setText(recentList.get(position));
				// The term is stored as a tag on the delete icon, so the click handler reads the
				// value bound to this row.
				holder.deleteButton.setTag(R.id.delete_recentsearch, recentList.get(position));
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillSearchText(holder.titleView.getText().toString());
						submitSearch(holder.titleView.getText().toString(),"TEXT_SEARCH_KEYWORD_ACTION");
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag(R.id.delete_recentsearch);
						// The term goes to the presenter through onRecentSearchSelected, and then
						// the recent list is refreshed.
						presenter.onRecentSearchSelected(tag);
						refreshRecentHistory();

					}
				});
			} else if (mode == 101) {
				holder.titleView.setText(recentList.get(position));
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Trending rows only fill the box; they do not submit a search.
						fillSearchText(holder.titleView.getText().toString());
					}
				});
			}  else if(mode == 102) {
				// Guards against fewer than four categories, since getItemCount reports four
				// regardless; rows past the list are left unbound.
				if (position != -1 && categories != null && position < categories.size() && categories.get(position) != null && categories.get(position).getName() != null) {
				holder.titleView.setText(categories.get(position).getName());
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Logs a screen view and an event with a null label before opening the
						// category screen.
						AnalyticsLogger.logScreen(getApplicationContext(), "CATEGORY_SEARCH_SCREEN");
						AnalyticsLogger.logEvent(getApplicationContext(), "TEXT_SEARCH_SCREEN", "SEARCH", "TEXTT_SEARCH_CATEGORY_CLICK", null, -1);

						Intent browseCategories = new Intent(TextSearchScreen.this, CategorySecondScreen.class);
						// Passes the tracking extras and the list position for CategorySecondScreen to open.
						browseCategories.putExtras(getIntent());
						browseCategories.putExtra("MainPosition", position);
						startActivity(browseCategories);
					}
				});
				}
			} else if (mode == 103) {
				holder.titleView.setText(recentList.get(position));
			}
		}

		@Override
		public int getItemCount() {
			// Mode 100 caps at ten rows, e.g. 15 recent terms show 10 and 3 show 3. Mode 102
			// always reports 4, and the other modes show the whole list.
			return mode != 100 ? mode == 102 ? 4 : recentList.size() : recentList.size() >10 ? 10 : recentList.size();
		}
	}

	/**
	 * Paints the theme's listDivider below every visible child. getItemOffsets is not overridden,
	 * so no extra space is reserved for it.
	 */
	public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

		private final int[] attrs = new int[]{android.R.attr.listDivider};

		private Drawable divider;


		public DividerItemDecoration2(Context context) {

			// The TypedArray must be recycled once the drawable has been read.
			final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
			divider = styledAttributes.getDrawable(0);
			styledAttributes.recycle();
		}


		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// Each divider starts at the child's bottom plus its bottom margin, is as tall as
				// the drawable's intrinsic height, and spans the parent's width inside its
				// padding.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);

			}
		}

	}
}
