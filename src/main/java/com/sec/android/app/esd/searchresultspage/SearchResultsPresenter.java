/*
 * Drives a search results screen for either text or image search: it sends search, load-more and
 * suggestion requests through a SearchApiController and routes each reply, by its message code, to
 * whichever view was given to the constructor. Paging state is shared by both flows: a first-page
 * reply sets lastPageNum and totalPages, and each load-more asks for page lastPageNum+1. Only one
 * load-more can be in flight at a time, guarded by loadingInProgress. Opening a product goes
 * through a PDP or review controller whose reply builds an Intent for ProductDetailActivity, while
 * a wish list controller feeds the cart count. initProductDetailsController must run before
 * openProductDetailsPage, and initWishListController before updateWishList; release cancels the
 * controllers and drops them.
 */
package com.sec.android.app.esd.searchresultspage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.productcomparisionpage.PcpController;
import com.sec.android.app.esd.productcomparisionpage.VariantFilter;
import com.sec.android.app.esd.productdetailspage.PDPNetworkController;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SuggestionData;
import com.sec.android.app.esd.textsearch.SuggestionItem;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListNetworkController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one of the two view fields is set, chosen by the constructor. Search-reply handlers use the
 * text view or the image view without a null check, so they assume the matching view exists. The
 * product and wish list handlers check both views.
 */
public class SearchResultsPresenter {
	
	
	public final static Integer PAGE_SIZE = 50; 
	public final static Integer DEFAULT_PAGE_SIZE = 50; 
	/**
	 * Integer arithmetic: 50*50/100 = 25.
	 */
	public final static Integer HALF_PAGE_SIZE = PAGE_SIZE*50/100; 
	public final static Integer LOAD_MORE_THRESHOLD = 10; 
	private String searchQuery;
	//View in MVP
	private TextSearchResultsUi searchResultsView;	
	/**
	 * Set only by the image-search constructor; it stays null on the text path.
	 */
	private SearchResultsScreen imageSearchView;
	//Controller
		
	private Context context;
	private final String  LOG_TAG = "SearchResultsPresenter";
	private SearchApiController networkController;
	private PDPNetworkController productDetailsController=null;
	private PcpController reviewController=null;
	/**
	 * Boxed Integers, so isLastPage compares them with equals, which compares values. A reference
	 * comparison could differ for counts outside the small cached range.
	 */
	private Integer lastPageNum;
	private Integer totalPages;
	/**
	 * True from the moment a load-more request is sent until its success or failure reply arrives.
	 * While it is true, further load-more calls are refused.
	 */
	private boolean loadingInProgress;
	private String imageId;
	/**
	 * Set by cancelRequests and cleared again by openReviewProduct and openProductDetailsPage.
	 * While set, it suppresses error dialogs, toasts and the deals product launch.
	 */
	private boolean requestsCancelled;
	/**
	 * Remembers which path openProductDetailsPage took, so the later 410 reply can tag the
	 * Intent's Entry extra.
	 */
	private boolean dealsEntry;
	private WishListNetworkController wishListController;
	/**
	 * Refreshed from each first-page reply. It is then sent with load-more and wish list requests
	 * and put on product Intents.
	 */
	private String xdid;
	/**
	 * Recorded by openReviewProduct and read back when the review reply builds its Intent.
	 */
	private int selectedPosition;
	
	
	/**
	 * Binds the text-search view. Every counter starts at zero, so isLastPage reports true until a
	 * first-page reply sets real values.
	 */
	public SearchResultsPresenter(TextSearchResultsUi ui, Context cont) {
		super();
		
		this.requestsCancelled = false;
		this.loadingInProgress = false;
		this.dealsEntry = false;		
		this.lastPageNum = 0;
		this.totalPages = 0;		
		this.imageId = null;
		this.xdid = null;
		this.selectedPosition = 0;
		
		this.searchResultsView = ui;	
		this.context = cont;
		this.lastPageNum=0;
		this.requestsCancelled = false;
		// Creates the search API controller and its reply handler once per presenter.
		initNetworkController();
	}
	/**
	 * Binds the image-search view; searchResultsView stays null.
	 */
	public SearchResultsPresenter(SearchResultsScreen ui, Context cont) {
		super();
		
		this.requestsCancelled = false;
		this.loadingInProgress = false;
		this.dealsEntry = false;		
		this.lastPageNum = 0;
		this.totalPages = 0;		
		this.imageId = null;
		this.xdid = null;
		this.selectedPosition = 0;
		
		this.imageSearchView = ui;	
		this.context = cont;
		this.lastPageNum=0;
		initNetworkController();
		
	}
	
	//Network Controler related Methods
	private void initNetworkController() {
		Log.d(LOG_TAG, "initializeNetworkCOntroller called");
		if (networkController==null) {
			// A Handler built without arguments attaches to the Looper of the constructing thread.
			// The presenter must therefore be created on a thread with a Looper, normally the main
			// thread, and all replies run there.
			networkController = new SearchApiController(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);										

					// First page of a text search. For example, 50 items with a total count of
					// "137" gives lastPageNum = calcPageCount(50) = 1 and totalPages =
					// calcPageCount(137) = 3, leaving two load-more pages. getTotalCount must
					// parse as a decimal integer, or Integer.parseInt throws.
					if (msg.what == 204) {
						SearchResultsData responseData = (SearchResultsData) msg.obj;
						ArrayList<SearchMainData> allProducts=null;
						if(responseData!=null)
						allProducts = responseData.getData();
						if (allProducts!=null && allProducts.size() > 0) {
							Log.d(LOG_TAG, "Text SRP no of products found are"+allProducts.size());
							Integer noOfPages = calcPageCount(allProducts.size());
							Log.d(LOG_TAG, "no of text search initial results are"+allProducts.size()+" no of pages are "+noOfPages);
							setLastPageNum(noOfPages);
							Integer totalPages = calcPageCount(Integer.parseInt(responseData.getTotalCount()));
							xdid = responseData.getXdid();
							setTotalPages(totalPages);
							searchResultsView.setResultsData(responseData);
							searchResultsView.reloadData(allProducts,searchQuery);
							searchResultsView.cancelSearchLoading();
						} else {
							// The map-based event is sent only when analytics is enabled, while
							// the second logEvent call runs either way.
							if(AnalyticsLogger.isEnabled())
							{
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("REASON","NO_SEARCH_RESULTS");
							AnalyticsLogger.logEvent("EVENT_CATEGORY_TEXT_SEARCH_FAILURE",map);
							}
							AnalyticsLogger.logEvent(context.getApplicationContext(),"TEXT_SEARCH_RESULTS","EVENT_CATEGORY_TEXT_SEARCH_FAILURE","NO_SEARCH_RESULTS",null,-1L);
							searchResultsView.setResultsData(null);
							searchResultsView.cancelSearchLoading();
							searchResultsView.showNoResults(searchQuery);
							// Filter state is broadcast even when there are no results, so filter
							// UI still gets an update.
							searchResultsView.broadcastFilterState();
						}
						
					}
					else if(msg.what == 205)
					{
						// Only the category facet values in the already-held results are replaced.
						// The reply is ignored when no results or filter data are held.
						SearchResultsData responseData = (SearchResultsData) msg.obj;
						
						if(searchResultsView.getResultsData()!=null && searchResultsView.getResultsData().getFilterData()!=null)
						{
							searchResultsView.getResultsData().getFilterData().setCatFacetsValues(responseData.getFilterData().getCatFacetsValues());
							searchResultsView.broadcastFilterState();
						}
					}
					else if(msg.what == 305)
					{
						searchResultsView.broadcastFilterState();
					}
					else if (msg.what == 304) {
						// A cancelled search skips analytics and dialogs but still clears the
						// loading indicator below.
						if(!requestsCancelled)
						{
							if(AnalyticsLogger.isEnabled())
							{
							
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("REASON","OTHER_FAILURE");
							AnalyticsLogger.logEvent("EVENT_CATEGORY_TEXT_SEARCH_FAILURE",map);
							}
							AnalyticsLogger.logEvent(context.getApplicationContext(),"TEXT_SEARCH_RESULTS","EVENT_CATEGORY_TEXT_SEARCH_FAILURE","OTHER_FAILURE",null,-1L);
							searchResultsView.broadcastFilterState();
							if(!ShopperDelightUtility.isNetworkConnected())
							{
								searchResultsView.showNoInternetDialog();
							}
							else
							{
								RestError error = (RestError) msg.obj;
								// The cast requires the constructor's Context to be an Activity
								// for the error dialog.
								ShopperDelightUtility.showErrorDialog(error,context.getString(R.string.all_internal_erroos),context.getString(R.string.pdp_default_error_title),(Activity)context);
							
							}	
						}
						
						searchResultsView.cancelSearchLoading();
					}
					else if (msg.what == 200) {
						// First page of an image search; imageId is kept because later pages and
						// searchText send it back.
						SearchResultsData responseData = (SearchResultsData) msg.obj;
						ArrayList<SearchMainData> allProducts = responseData.getData();
						if (allProducts!=null && allProducts.size() > 0) {
							Log.d(LOG_TAG, "Image SRP no of products found are"+allProducts.size());
							imageId = responseData.getImageID();
							// Example: a total count of "120" gives 3 pages.
							totalPages = calcPageCount(Integer.parseInt(responseData.getTotalCount()));
							xdid = responseData.getXdid();
							// The image search counts one page as loaded when any product came
							// back.
							lastPageNum = 0;
							if(allProducts.size()>0)
								lastPageNum++;
							Log.d(LOG_TAG,"onScrolled:: Lastpage is ".concat(String.valueOf(isLastPage())));
							imageSearchView.showSearchResults(responseData);
						} else {
							if(AnalyticsLogger.isEnabled())
							{
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("REASON","NO_SEARCH_RESULTS");
							AnalyticsLogger.logEvent("EVENT_CATEGORY_IMAGE_SEARCH_FAILURE",map);
							}
							AnalyticsLogger.logEvent(context.getApplicationContext(),"IMAGE_SEARCH_RESULTS","EVENT_CATEGORY_IMAGE_SEARCH_FAILURE","NO_SEARCH_RESULTS",null,-1L);
							imageSearchView.showNoResults();
						}
					}
					else if (msg.what == 300) {
						Log.d(LOG_TAG,"Image Search Results Fail");
						if(AnalyticsLogger.isEnabled())
						{
						HashMap<String, String> map = new HashMap<String,String>();
						map.put("REASON","OTHER_FAILURE");
						AnalyticsLogger.logEvent("EVENT_CATEGORY_IMAGE_SEARCH_FAILURE",map);
						}
						AnalyticsLogger.logEvent(context.getApplicationContext(),"IMAGE_SEARCH_RESULTS","EVENT_CATEGORY_IMAGE_SEARCH_FAILURE","OTHER_FAILURE",null,-1L);
								
						
						// Unlike the text failure, analytics above is logged even after
						// cancellation; only the view callback is skipped.
						if(!requestsCancelled)
						{	
							if(!ShopperDelightUtility.isNetworkConnected())
							{
								// bookmarkImage receives whether the network is up: false when
								// offline, true otherwise.
								imageSearchView.bookmarkImage(false);								
							}
							else
							{
								imageSearchView.bookmarkImage(true);
							}							
						}
					}
					else if (msg.what == 202) {
						Log.d(LOG_TAG,"Loading More Text Search Results Success");
						// For load-more replies, msg.obj is the list of new items, not a
						// SearchResultsData.
						ArrayList<SearchMainData> allProducts = (ArrayList<SearchMainData>) msg.obj;
						if (allProducts!=null && allProducts.size() > 0) {
							Log.d(LOG_TAG, "Text SRP no of products found are"+allProducts.size());
							Log.d(LOG_TAG, "Current Page no is ".concat(String.valueOf(lastPageNum)));
							// The page counter advances for every non-empty batch, and the items
							// are appended.
							if(allProducts.size()>0)
								lastPageNum++;
							// The batch goes to the held results data as well as to the displayed
							// list. Results data is optional here, so a null value only skips that
							// step.
							SearchResultsData data = searchResultsView.getResultsData();
							if(data!=null)
								data.updateSearchedData(allProducts);
							// Clearing the flag on success and on an empty batch lets the next
							// scroll request the following page.
							loadingInProgress = false;
							searchResultsView.hideLoadMore();
							searchResultsView.updateSearchResults(allProducts);
						}
						else
						{
							// The offline toast appears only when the load-more indicator is
							// visible, so a background failure stays silent.
							if(searchResultsView.isLoadMoreShown() && !ShopperDelightUtility.isNetworkConnected())
							{		
								ShopperDelightUtility.showToast(context.getString(R.string.no_internet_try_again),Toast.LENGTH_SHORT);
							}
							loadingInProgress = false;
							searchResultsView.hideLoadMore();
						}
						
					}
					else if (msg.what == 302) {
						
						if(searchResultsView.isLoadMoreShown() && !ShopperDelightUtility.isNetworkConnected())
						{		
							ShopperDelightUtility.showToast(context.getString(R.string.no_internet_try_again),Toast.LENGTH_SHORT);
						}
						Log.d(LOG_TAG,"Loading More Text Search Results Fail");
						loadingInProgress = false;
						searchResultsView.hideLoadMore();
					}
					else if (msg.what == 201) {
						Log.d(LOG_TAG,"Loading More Image Search Results Success");
						// Image load-more success; unlike the text path, the held results data is
						// used without a null check.
						ArrayList<SearchMainData> allProducts = (ArrayList<SearchMainData>) msg.obj;
						if (allProducts!=null && allProducts.size() > 0) {
							Log.d(LOG_TAG, "Image SRP no of products found are"+allProducts.size());
							Log.d(LOG_TAG, "Current Page no is ".concat(String.valueOf(lastPageNum)));
							if(allProducts.size()>0)
								lastPageNum++;
							imageSearchView.getResultsData().updateSearchedData(allProducts);;
							loadingInProgress = false;
							imageSearchView.hideLoadMore();
							imageSearchView.refreshResults(allProducts);
						}
						else
						{
							loadingInProgress = false;
							imageSearchView.hideLoadMore();
						}
						
					} 
					else if (msg.what == 301) {
						
						if(imageSearchView.isLoadMoreVisible() && !ShopperDelightUtility.isNetworkConnected())
						{		
							ShopperDelightUtility.showToast(context.getString(R.string.no_internet_try_again),Toast.LENGTH_SHORT);
						}
						Log.d(LOG_TAG,"Loading More Text Search Results Fail");
						loadingInProgress = false;
						imageSearchView.hideLoadMore();
					}	
					else if(msg.what == 203)
					{
						// Suggestions are built and shown only when the autocomplete part is
						// present.
						SuggestionData data = (SuggestionData) msg.obj;
						
						if(data!=null && data.getAutocomplete()!=null)
						{	
							
							List<SuggestionItem> suggItems = searchResultsView.buildSuggestions(data.getAutocomplete());
							searchResultsView.updateSuggestionDropdown(suggItems);
						}
					}
					else if(msg.what == 303)
					{
						// no suggestions to show
					}
				}
			});
			// Must run after construction, before any request is sent.
			networkController.initApi();
		}
	}

	/**
	 * Sends the query through startImageSearch along with the stored imageId, which is null until
	 * an image first-page reply sets it. When a request object is given and x_did is null, the
	 * stored xdid is reused. Otherwise x_did is passed as is, which may itself be null when
	 * textSearchRequest is null.
	 */
	public void searchText(String searchQuery, String depCode, TextSearchRequest textSearchRequest,
			String widthApi, boolean showImages, String sort_dir, String uri, String x_did, String share_parent) {
		// After release the controller is null and the call does nothing.
		if (networkController!=null) {
			String xdid = null;
			if(textSearchRequest!=null && x_did==null)
				xdid = getXdid();
			else
				xdid = x_did;
			networkController.startImageSearch(imageId,searchQuery,PAGE_SIZE,depCode, textSearchRequest,widthApi,xdid,showImages,sort_dir, uri, share_parent);
		}
	}

	/**
	 * Same xdid choice as searchText. The paging counters are not reset here; the 204 reply
	 * overwrites them.
	 */
	public void searchTextWithFilters(String searchQuery, TextSearchRequest textSearchRequest, String depCode, String sortOrder, String sortDir, String minPrice, String maxPrice, boolean allProds, String clickSource, Map<String,String> gen_filters, Map<String,String> param_filters, String uri, String selectedAttributes, String x_did, String source_id, String share_parent) {
		
		String xdid = null;
		if(textSearchRequest!=null && x_did==null)
			xdid = getXdid();
		else
			xdid = x_did;
		networkController.startTextSearch(searchQuery, depCode, sortOrder, sortDir, minPrice, maxPrice, PAGE_SIZE, textSearchRequest, xdid,allProds,clickSource, gen_filters, param_filters, uri, selectedAttributes, source_id, share_parent);
		// Stored after sending, so the 204 reply can pass this query to reloadData or
		// showNoResults.
		this.searchQuery = searchQuery;
	}	
	
	/**
	 * Example: with lastPageNum 1 and totalPages 3, page 2 is requested and the flag is set. The
	 * 202 reply then advances lastPageNum to 2.
	 */
	public void loadMoreTextResults(String seacrhQuery,TextSearchRequest textSearchRequest,String depCode, boolean allProds,
			String clickSource, Map<String,String> gen_filters, Map<String,String> param_filters, String sortOrder, String sortDir, String minPrice, String maxPrice, String uri, String selectedAttributes, String selectedBrands, String source_id) {
		if(!loadingInProgress){
			if (networkController!=null) {
				if(isLastPage())
				{
					Log.d(LOG_TAG,"Serious Pagination Logic Issue please check further - last page num is"+lastPageNum);
				}
				else
				{
					Log.d(LOG_TAG,"For Load More: Fetch results for page"+lastPageNum+"1");
					networkController.textSearchLoadMore(seacrhQuery,depCode,sortOrder,minPrice,maxPrice,uri,PAGE_SIZE,(lastPageNum+1),textSearchRequest,xdid,allProds,clickSource,gen_filters,param_filters, sortDir, selectedAttributes, selectedBrands, source_id);
					// Set only after dispatch. It is cleared only by the matching reply, 202/302
					// for text and 201/301 for image.
					loadingInProgress = true;
				}
			}
		}
		else
		{
			Log.d(LOG_TAG,"Loading in Progress !!! Please Wait");
		}
	}	
	/**
	 * Same guards as the text load-more, with the image id and stored xdid sent for page
	 * lastPageNum+1.
	 */
	public void loadMoreImageResults(TextSearchRequest textSearchRequest,String depCode, String sort_dir, boolean showImages
			, String uri, String minPrice, String maxPrice) {
		if(!loadingInProgress){
			if (networkController!=null) {
				if(isLastPage())
				{
					Log.d(LOG_TAG,"Serious Pagination Logic Issue please check further - last page num is"+lastPageNum);
				}
				else
				{
					Log.d(LOG_TAG,"For Load More: Fetch results for page"+lastPageNum+"1");
					networkController.loadMoreImageSearch(imageId,PAGE_SIZE,(lastPageNum+1),textSearchRequest,depCode,xdid,sort_dir,showImages, uri, minPrice, maxPrice);
					loadingInProgress = true;
				}
			}
		}
		else
		{
			Log.d(LOG_TAG,"Loading in Progress !!! Please Wait");
		}
	}
	/**
	 * Before any first-page reply, both counters are 0, so this returns true and load-more is
	 * refused.
	 */
	public  boolean isLastPage()
	{
		Log.d(LOG_TAG,"mLastPageNum is ".concat( String.valueOf(lastPageNum)));
		Log.d(LOG_TAG,"mTotalPages is ".concat(String.valueOf(totalPages)));
		return lastPageNum.equals(totalPages);			
	}
	/**
	 * Stores the value unchanged as the page total; callers pass a page count, not a product
	 * count.
	 */
	public void setTotalPages(int totalCount)
	{
		Log.d(LOG_TAG,"setTotalPages:: "+ totalCount);
		totalPages = totalCount;
	}

	public void setLastPageNum(int lastPageNum) {

		Log.d(LOG_TAG,"setLastPageNum"+ lastPageNum);
		this.lastPageNum= lastPageNum;
		
	}

	// Number of PAGE_SIZE pages needed for the given product count, at least one
	private Integer calcPageCount(int numOfProducts) {	
		
		int noOfPages =0;
		if(numOfProducts<=PAGE_SIZE)				
			noOfPages=1;
		else
		{
			noOfPages =  numOfProducts/PAGE_SIZE;
			Log.d(LOG_TAG,"no of full pages are"+noOfPages);
			if(numOfProducts%PAGE_SIZE>=1)
				noOfPages++;
		}	
		return noOfPages;
	}

	/**
	 * Cancels the search, PDP and review controllers; the wish list controller is cancelled only
	 * in release. loadingInProgress is not touched here.
	 */
	public void cancelRequests() {
		Log.d(LOG_TAG,"Cancel Requests called");
		requestsCancelled = true;
		if(networkController!=null)
			networkController.cancelRequests();
		if(productDetailsController !=null)
			productDetailsController.cancelRequests();
		if(reviewController!=null)
			reviewController.cancelRequest();
	}

	/**
	 * The reply arrives as code 203 with suggestions or 303 with none.
	 */
	public void fetchSuggestions(String query) {
		if(networkController!=null)
			networkController.autoSuggest(query);
		
	}
	
	/**
	 * Lazily creates the PDP controller once; openProductDetailsPage uses it without a null check,
	 * so this must be called first.
	 */
	public void initProductDetailsController()
	{
		if(productDetailsController==null)
		{
			productDetailsController = new PDPNetworkController(new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what)
					{
						// The product data must have at least one store with at least one offer.
						// The first of each becomes the selected offer stored on the application
						// and is used for the request ids.
						case 410:
							Log.d(LOG_TAG,"Deals PDP response came");
							if(requestsCancelled)
							{
								Log.d(LOG_TAG,"Pdp request cancelled return now");
								return;
							}
							    SearchMainData data = (SearchMainData) msg.obj;
					        	((ShoppersDelightApplication)context.getApplicationContext()).setSelectedOffer(data.getStores().get(0).getOffers().get(0));
								Intent pdpintent = new Intent(context,ProductDetailActivity.class);
								pdpintent.putExtra("pcp_selected_store_position", 0 );
								TextSearchRequest request = new TextSearchRequest();
								pdpintent.putExtra("srp_selected_store_id",data.getStores().get(0).getStoreId());
								// dealsEntry is set by openProductDetailsPage: true on the deals
								// path, false on the direct path.
								if(dealsEntry)
									pdpintent.putExtra("Entry", "deals" );
								else
									pdpintent.putExtra("Entry", "normal" );
								pdpintent.putExtra("x-did", getXdid());
								VariantFilter variantFilter = new VariantFilter();
								// A default VariantFilter is sent as Gson JSON, keyed by the class
								// name.
								pdpintent.putExtra(VariantFilter.class.getName(), new Gson().toJson(variantFilter, VariantFilter.class));
								request.getGen_filters().put("storeId", new String[]{data.getStores().get(0).getStoreId()});
								request.setOffer_id(data.getStores().get(0).getOffers().get(0).getOfferId());
								request.setPid(data.getStores().get(0).getOffers().get(0).getPid());
								request.setMpid(data.getMpid());
								pdpintent.putExtra(TextSearchRequest.class.getName(), new Gson().toJson(request, TextSearchRequest.class));
								pdpintent.putExtra(SearchMainData.class.getName(), new Gson().toJson(data, SearchMainData.class));
								// Whichever view is set dismisses its loading dialog and launches
								// the Intent.
								if(searchResultsView!=null)
								{
									searchResultsView.dismissRequestDialog();
									searchResultsView.launchIntent(pdpintent);
								}
								if(imageSearchView!=null)	
								{
									imageSearchView.dismissLoadingDialog();
									imageSearchView.startActivityFrom(pdpintent);
								}
											
						break;	
					// The loading dialog is dismissed even when cancelled; only the error dialog
					// depends on the flag.
					case 420:
						
						if(searchResultsView!=null)
							searchResultsView.dismissRequestDialog();
						if(imageSearchView!=null)	
							imageSearchView.dismissLoadingDialog();
						if(!requestsCancelled)
						{
							RestError error = (RestError) msg.obj;
							ShopperDelightUtility.showErrorDialog(error, context.getString(R.string.all_internal_erroos),context.getString(R.string.pdp_default_error_title),(Activity)context);	
						}							
						break;
					// Product unavailable: the dialog is dismissed, then a toast is shown unless
					// cancelled.
					case 430:
						
						if(searchResultsView!=null)
						searchResultsView.dismissRequestDialog();
						if(imageSearchView!=null)	
							imageSearchView.dismissLoadingDialog();
						if(!requestsCancelled)
						{
						ShopperDelightUtility.showToast(context.getString(R.string.pdp_product_not_available),Toast.LENGTH_SHORT);
						
						}
				     	break;	
					// Any other code just dismisses the loading dialog.
					default: 
						if(searchResultsView!=null)
						searchResultsView.dismissRequestDialog();
						if(imageSearchView!=null)	
							imageSearchView.dismissLoadingDialog();
					

					}
					
								
					
				}
				
			});
			productDetailsController.initRetrofit();
		}
	}
	/**
	 * Lazily creates the review controller once; openReviewProduct calls this itself.
	 */
	public void initReviewController()
	{
		if(reviewController==null)
		{
			reviewController = new PcpController(new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what)
					{
						// Unlike the deals reply, this path does not check requestsCancelled, and
						// it always marks Entry as normal. It adds the selected product position,
						// with no store filter or VariantFilter extra.
						case 140:
							
							SearchMainData data = (SearchMainData) msg.obj;
							((ShoppersDelightApplication)context.getApplicationContext()).setSelectedOffer(data.getStores().get(0).getOffers().get(0));
							Intent pdpintent = new Intent(context,ProductDetailActivity.class);
						    pdpintent.putExtra("pcp_selected_store_position", 0 );
						    pdpintent.putExtra("srp_selected_product_position", selectedPosition);
							TextSearchRequest request = new TextSearchRequest();
							pdpintent.putExtra("srp_selected_store_id",data.getStores().get(0).getStoreId());
							pdpintent.putExtra("Entry", "normal" );
							pdpintent.putExtra("x-did", getXdid());
							request.setOffer_id(data.getStores().get(0).getOffers().get(0).getOfferId());
							request.setPid(data.getStores().get(0).getOffers().get(0).getPid());
							request.setMpid(data.getMpid());
							pdpintent.putExtra(TextSearchRequest.class.getName(), new Gson().toJson(request, TextSearchRequest.class));
							pdpintent.putExtra(SearchMainData.class.getName(), new Gson().toJson(data, SearchMainData.class));
							if(searchResultsView!=null)
							{
							    searchResultsView.dismissRequestDialog();
							    searchResultsView.launchIntent(pdpintent);
							    
							}
							if(imageSearchView!=null)	
							{
								imageSearchView.dismissLoadingDialog();
							    imageSearchView.startActivityFrom(pdpintent);
							
							}
										
					    break;	
						
				
					// Dismisses the dialog and shows the server error unless cancelled.
					case 150:
						Log.e(LOG_TAG,"error in review response");
						if(searchResultsView!=null)
						searchResultsView.dismissRequestDialog();	
						if(imageSearchView!=null)	
							imageSearchView.dismissLoadingDialog();
						if(!requestsCancelled)
					{
						RestError error = (RestError) msg.obj;
					ShopperDelightUtility.showErrorDialog(error, context.getString(R.string.all_internal_erroos),context.getString(R.string.pdp_default_error_title),(Activity)context);								
																														
				        break;
				
					   }
					}
				 
				}		
			});
			reviewController.initApi();
		}
		
		
	}
	/**
	 * Needs initWishListController first, since wishListController is used without a null check.
	 */
	public void updateWishList(String from, String to) {		
		
		wishListController.fetchWishList(false,from,to,xdid,null);

	}	
	public void initWishListController()
	{
		if (wishListController==null) {
			wishListController = new WishListNetworkController(new Handler() {
				
				@Override			
				public void handleMessage(Message msg) {						
					super.handleMessage(msg);
					switch(msg.what)
					{
						// The wish list is stored on the application only when it has items. The
						// cart count is still set from data even when it is null or empty.
						case 10:
							{
							WishListDataBean data = (WishListDataBean) msg.obj;
							if(data!=null)
							{
							    if(data.getItems()!=null && data.getItems().size()>0)
							    {	
							    Log.d(LOG_TAG,"updating App Contect with WishList Data");
							    ((ShoppersDelightApplication)ShoppersDelightApplication.getAppContext()).setWishListData(data);
							    }
							}	
								if(searchResultsView!=null)
									searchResultsView.setCartCount(ShopperDelightUtility.getWishListCount(data));
								if(imageSearchView!=null)	
									imageSearchView.setCartCount(ShopperDelightUtility.getWishListCount(data));
									
								
							}
						   break;

						// On this code and on failure 20, the cart count is computed from a null
						// list.
						case 102:
							{	
							     Log.d(LOG_TAG,"GetWishList received GET_CONFIG_TIME_CONFLICT  ");						
							     if(searchResultsView!=null)
							    	 searchResultsView.setCartCount(ShopperDelightUtility.getWishListCount(null));
								 if(imageSearchView!=null)	
									imageSearchView.setCartCount(ShopperDelightUtility.getWishListCount(null));
							
							}
							break;
						case 20:
						{	
							 Log.v(LOG_TAG,"GetWishList Failed in Category");
							 if(searchResultsView!=null)
								 searchResultsView.setCartCount(ShopperDelightUtility.getWishListCount(null));
							 if(imageSearchView!=null)	
								imageSearchView.setCartCount(ShopperDelightUtility.getWishListCount(null));
						}
						break;
					}
				}
			});
			wishListController.init();
		}
	}
	/**
	 * Picks the product at position from the trending list or the main list. It must hold at least
	 * one store with one offer, and resultsData must carry filter data for the engine value.
	 * requestsCancelled is cleared so the coming reply is not suppressed. A null xdid falls back
	 * to the stored one.
	 */
	public void openReviewProduct(SearchResultsData resultsData, TextSearchRequest searchRequest, int position, String xdid, boolean fromTrendingSearches) {		
		SearchMainData data=null;
		if(searchRequest==null)
			searchRequest = ShopperDelightUtility.newTextSearchRequest();
		 if(fromTrendingSearches)
			 data = resultsData.getTrending_data().getResult().get(position);
		 else
			 data = resultsData.getData().get(position);
		
		// Read back by the 140 reply to fill srp_selected_product_position.
		selectedPosition = position;
		searchRequest.setProd_meta(data.getProd_meta());	
		searchRequest.setPid(data.getStores().get(0).getOffers().get(0).getPid());
		searchRequest.setMpid(data.getMpid());
		searchRequest.setProd_url(data.getStores().get(0).getOffers().get(0).getProductUrl());
		searchRequest.setStoreName(data.getStores().get(0).getStoreId());
		String engine = resultsData.getFilterData().getEngine();
		requestsCancelled = false;
		if(searchResultsView!=null)
			searchResultsView.showLoadingDialog(context.getString(R.string.srp_loading));
		if(imageSearchView!=null)
			imageSearchView.showLoadingDialog(context.getString(R.string.srp_loading),true);
		String xdId = xdid==null?getXdid():xdid;
		initReviewController();
		reviewController.requestPcp(data.getMpid(),"default",data.getOffer_count(), searchRequest, true,engine,xdId,position+"",false);		
	}
	
	/**
	 * Picks the product the same way as openReviewProduct, then chooses the deals or the direct
	 * PDP request.
	 */
	public void openProductDetailsPage(SearchResultsData searchData, TextSearchRequest searchRequest, int position, String xdid, boolean fromTrendingSearches) {
		SearchMainData data=null;
		if(searchRequest==null)
			searchRequest = ShopperDelightUtility.newTextSearchRequest();
		 if(fromTrendingSearches)
			 data = searchData.getTrending_data().getResult().get(position);
		 else
			 data = searchData.getData().get(position);
		searchRequest.getGen_filters().put("storeId", new String[]{data.getStores().get(0).getStoreId()});
		searchRequest.setPid(data.getStores().get(0).getOffers().get(0).getPid());
		searchRequest.setMpid(data.getMpid());
		searchRequest.setProd_url(data.getStores().get(0).getOffers().get(0).getProductUrl());
		String engine = searchData.getFilterData().getEngine();
		requestsCancelled = false;
		if(searchResultsView!=null)
			searchResultsView.showLoadingDialog(context.getString(R.string.srp_loading));
		if(imageSearchView!=null)
			imageSearchView.showLoadingDialog(context.getString(R.string.srp_loading),true);
		String xdId = xdid==null?getXdid():xdid;
		// Deals path when a deal id is present, or when res_type is set to anything other than
		// "SRP" (case ignored). Example: res_type "srp" with no deal id takes the direct path;
		// res_type "trending" takes the deals path.
		if((searchData.getDealID()!=null) || (searchData.getRes_type()!=null && !searchData.getRes_type().equalsIgnoreCase("SRP")))
		{
			// Only the deals path sets the offer id on the request.
			searchRequest.setOffer_id(data.getStores().get(0).getOffers().get(0).getOfferId());
			dealsEntry = true;
			productDetailsController.requestProductDetailsVariant(searchRequest, "deals", xdId, true,null,null);
		}
		else
		{
		    dealsEntry = false;
		    productDetailsController.requestProductDetailsDirect(searchRequest,engine,xdId,position+"");
		}
		
	}

	
	public String getXdid() {
		return xdid;
	}

	public void setXdid(String xdid) {
		this.xdid = xdid;
	}
	/**
	 * Cancels and drops the search, PDP and wish list controllers; the review controller is kept.
	 * Afterwards searchText, the load-more calls and fetchSuggestions do nothing because of their
	 * null checks.
	 */
	public void release() {
		if(networkController!=null){
			networkController.cancelRequests();
			networkController = null;	
		}
		if(productDetailsController!=null){
			productDetailsController.cancelRequests();
			productDetailsController = null;	
		}	
		if(wishListController!=null)
		{
			wishListController.cancelPendingRequests();
			wishListController = null;
		}
		
	}
	

}
