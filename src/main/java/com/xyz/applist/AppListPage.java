/*
 * Builds the app-list screen: a dark root layout with a titled top bar and back button over a
 * content frame whose one child is swapped between a spinner, an error message, a 3D list and a
 * paged list. Items come first from ItemLoader's cache or, if it is empty, from a loader run that
 * answers through onItemsLoaded or onEmpty. Reaching the end of the 3D list runs DataLoader
 * through TaskRunner. LoadHandler receives each page on this page's handler and switches to the
 * paged list on the first one, after which LoadMoreListener fetches later pages. listType, apps,
 * loading and failCount are shared with those helpers.
 */
package com.xyz.applist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xyz.ActivityDelegate;
import com.xyz.ItemLoader;
import com.xyz.LoadListener;
import com.xyz.SdkCore;
import com.xyz.adapter.AppListAdapter;
import com.xyz.adapter.AppPagedAdapter;
import com.xyz.adapter.PageRequestListener;
import com.xyz.dialog.InstallPrompt;
import com.xyz.install.PackageInstallReceiver;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.helper.DownloadFiles;
import com.xyz.support.Logger;
import com.xyz.helper.StatusLogger;
import com.xyz.helper.TaskLauncher;
import com.xyz.thread.TaskRunner;
import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;
import com.xyz.util.StringResources;
import com.xyz.widget.ItemEffect;
import com.xyz.widget.LoadMoreListView;
import com.xyz.widget.OnReachEndListener;
import com.xyz.widget.ThreeDListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AppListPage extends BasePageView implements AdapterView.OnItemClickListener,LoadListener,OnReachEndListener {

    
	private ThreeDListView listView;
	private View loadingView;
	private LoadMoreListView normalListView;
	/**
	 * Replaced with a fresh adapter each time show3DList runs.
	 */
	AppListAdapter adapter3D;
	AppPagedAdapter normalAdapter;
	/**
	 * Items shown so far; LoadHandler appends the first fetched page here just before the paged
	 * list is built from this list.
	 */
	List apps = new ArrayList();
	/**
	 * Cleared by onLoadFailed; while false, onReachEnd fetches nothing.
	 */
	private boolean hasMore = true;
	/**
	 * Counts pages that came back null or empty; LoadHandler calls onLoadFailed once this reaches
	 * 3.
	 */
	int failCount = 0;
	/**
	 * Set by show3DList and showNormalList; decides which adapter clicks, refreshes and
	 * DataLoader's offset use.
	 */
	ListType listType;
	/**
	 * Created with the page, so it runs on the looper of the thread that constructs the page;
	 * DataLoader sends its results here as message 1.
	 */
	Handler handler = new LoadHandler(this);
	private LinearLayout loadingFooter;
	/**
	 * True from loadMoreIfNeeded until LoadHandler handles the answer, so reaching the end again
	 * does not start a second fetch.
	 */
	boolean loading;	
	private FrameLayout contentFrame;
	private RelativeLayout rootLayout;
	
	private PageRequestListener scrollListener = new LoadMoreListener(this);

	Activity activity;

	public AppListPage(Activity activity) {
		this.activity = activity;
		
		// The header and list views must exist first, because loadInitialData may immediately put
		// a list or the spinner into contentFrame.
		buildHeader();
		
		buildListViews();

		loadInitialData();
		
		initTracking();
		
		logCachedEvents();
		
		openCachedApps();
		
		TaskLauncher.start(activity);
		
	}


	private void logCachedEvents() {
		
		// Summaries kept in the shared store are handed to StatusLogger in one batch.
		Item[] imps = SdkCore.store.listSummaries();
		
		if (imps != null)
			StatusLogger.logAll(imps);
		
	}


	
	private void openCachedApps() {

		DownloadTask[] tasks = SdkCore.store.listTasks();

		if (tasks == null) {
			return;
		}
		
		// Only tasks whose downloaded file still exists are considered; an installed package gets
		// the delayed notice, any other gets an install prompt.
		for (DownloadTask downloadTask : tasks) {
			File file = DownloadFiles.getTaskFile(downloadTask);
			if (file != null && file.exists()){
				if(DisplayUtil.isInstalled(activity, downloadTask.packageName)){
					//已经安装过，通知一下
					PackageInstallReceiver.notifyInstalledDelayed(activity, downloadTask);
				}else{

					new InstallPrompt(activity,downloadTask).show();

				}

			}
		}
		
	}


	private void initTracking(){
		
		Logger.log(SdkCore.appKey);
		Logger.log(SdkCore.secondaryKey);
		
	}

	/**
	 * UI
	 */
	private void buildHeader() {
		
		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(Color.argb(255, 33, 33, 33));
		RelativeLayout topBar = new RelativeLayout(activity);
		
		TextView titleView = new TextView(activity);
		int titleTopPadding = DisplayUtil.dip2px(activity, 5);
		int space = DisplayUtil.dip2px(activity, 10);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(25);

		View line = new View(activity);
		line.setBackgroundColor(Color.GRAY);
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		// The 2px gray line sits along the bar's bottom edge as a separator.
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topBar.addView(line, lineParams);

		titleView.setText(StringResources.get(911));

		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(titleView, lParams);

		// This id ties the content frame's BELOW rule to the bar; both places must use the same
		// value.
		topBar.setId(1);
		int barHeight = DisplayUtil.dip2px(activity, 45);
		rootLayout.addView(topBar, LayoutParams.MATCH_PARENT, barHeight);

		ImageButton back = new ImageButton(activity);
		back.setBackgroundDrawable(DrawableUtil.createStateList(new ColorDrawable(Color.GRAY),
				null));
		back.setImageDrawable(DrawableUtil.getDrawable(activity, 30));

		back.setOnClickListener(new BackClickListener(this));

		// The back button is 1.2 times as wide as the bar is tall, e.g. a 45dp bar gives a button
		// about 54dp wide, pinned right and centered vertically.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (barHeight * 1.2f), barHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(back, params);
		
		contentFrame = new FrameLayout(activity);

		contentFrame.setBackgroundDrawable(DrawableUtil.getDrawable(activity, 32));
		
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, 1);
		rootLayout.addView(contentFrame, params);
		
	}


	private void buildListViews() {

		listView = new ThreeDListView(activity,null);
		listView.setItemEffect(new ItemEffect(0.8f, 0.9f));
		listView.setOnItemClickListener(this);
		// Only the 3D list reports reaching its end; the paged list relies on its adapter's page
		// listener instead.
		listView.setOnReachEndListener(this);
		
		normalListView = new LoadMoreListView(activity);
		normalListView.setFooterDividersEnabled(false);
		normalListView.setOnItemClickListener(this);
		
		// A transparent 1px divider leaves a thin gap between rows without drawing a line.
		GradientDrawable dividerDrawable = new GradientDrawable();
		dividerDrawable.setColor(0x00000000);
		normalListView.setDivider(dividerDrawable);
		normalListView.setDividerHeight(1);
		View loadingV = createLoadingView();
		normalListView.setFooterView(loadingV);
		
	}
	
    /**
     * Footer of the paged list: a 1px black top border over an indeterminate horizontal progress
     * bar 8dp high.
     */
    private View createLoadingView()
    {
    	LinearLayout view = new LinearLayout(activity);
    	LinearLayout border = new LinearLayout(activity);
    	border.setBackgroundColor(Color.BLACK);
    	view.addView(border,LayoutParams.MATCH_PARENT,1);

    	view.setOrientation(LinearLayout.VERTICAL);
    	view.setGravity(Gravity.CENTER);
        ProgressBar pb = new ProgressBar(activity,null,android.R.attr.progressBarStyleHorizontal);
        pb.setIndeterminate(true);
        view.addView(pb,LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(activity, 8));
        return view;
    }
    
    /**
     * LoadHandler calls this once failCount reaches 3: it stops 3D-list fetches and, in the paged
     * list, tells the adapter to stop asking for more.
     */
    final void onLoadFailed()
    {
    	hasMore = false;
    	if(listType==ListType.Type_NormalListView){
    		normalAdapter.disableLoadMore();
    	}
    }

	/*
	 * Transitions/ UI
	 */
	private void showLoading() {
		
		ProgressBar bar = new ProgressBar(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		showView(bar, params);
		
	}
	
	/**
	 * Shown when nothing could be loaded; tapping the message retries through ReloadClickListener.
	 */
	private void showLoadError() {
	
		TextView errorView = new TextView(activity);
		
		errorView.setTextSize(20);
		errorView.setTextColor(Color.WHITE);
		
		errorView.setText("加载数据失败\n点击重新加载");
		errorView.setOnClickListener(new ReloadClickListener(this));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		showView(errorView, params);
		
	}
	
	/**
	 * Shows the spinner before starting the loader, whose onItemsLoaded or onEmpty later replaces
	 * it.
	 */
	final void retryLoad(){
		showLoading();
		ItemLoader.getInstance(activity).load();
	}
	
	/**
	 * Both showView forms clear the frame first, so it holds exactly one child; this form
	 * stretches that child to fill the frame.
	 */
	private void showView(View content) {
		
		contentFrame.removeAllViews();
		contentFrame.addView(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

	}
	
	private void showView(View content, FrameLayout.LayoutParams params) {

		contentFrame.removeAllViews();
		contentFrame.addView(content, params);

	}
	
	/**
	 * Rebuilds the 3D adapter from every item in apps, so calling it again after more items arrive
	 * shows the full list, then logs a list impression with their ids.
	 */
	private void show3DList() {
		
		listType = ListType.Type_3DListView;
		adapter3D = new AppListAdapter(activity);
		adapter3D.addApps(apps);
		listView.setAdapter(adapter3D);
		showView(listView);
		logEvent(buildIdList(apps));
		
	}


	/**
	 * The paged adapter starts from all items gathered so far and gets scrollListener so it can
	 * request later pages.
	 */
	final void showNormalList() {
		
		listType = ListType.Type_NormalListView;

		normalAdapter = new AppPagedAdapter(activity);
		normalAdapter.setListView(normalListView);

		normalAdapter.setPageListener(scrollListener);
		
		normalAdapter.addItems(apps);
		normalListView.setAdapter(normalAdapter);
		showView(normalListView);
		
	}
	
	/*
	 * 
	 * Data loading
	 */
	
	private void loadInitialData() {

		ItemLoader loader = ItemLoader.getInstance(activity);
		// The listener is set before reading the cache so a load started by retryLoad reports back
		// to this page.
		loader.setListener(this);
		ArrayList items = loader.getItems();

		// Cached items show the 3D list at once; an empty cache shows the spinner and starts a
		// load.
		if (items.size() > 0) {
			
			apps.addAll(items);
			show3DList();

		} else {

			retryLoad();

		}

	}

	private void loadMoreIfNeeded(){
		
		// Two quick end-of-list events start only one fetch; the footer overlays the bottom of the
		// root layout until LoadHandler hides it.
		if(!loading){
			
			loading = true;
			showLoadingFooter();
			fetchMore();
		}

	}
	

	final void fetchMore() {

		// DataLoader reads the active adapter's count as its offset and sends the result to
		// handler.
		TaskRunner.execute(new DataLoader(this));

	}
	
	/**
	 * Each id is preceded by a comma, so ids 5 and 7 give ",5,7" and an empty list gives an empty
	 * string.
	 */
	String buildIdList(List apps) {
		StringBuilder res = new StringBuilder();
		for( ListIterator it = apps.listIterator();it.hasNext();)
		{
			DownloadTask appInfo = (DownloadTask) it.next();
			res.append(",").append(appInfo.appId);
		}
		return res.toString();
	}

	void logEvent(String data) {

		Item imp = new Item();
		// Type 0 marks a list impression; AppCard uses type 1 for a single card.
		imp.type = 0;
		imp.data = data;
		StatusLogger.log(imp);
		
	}

	
	private void showLoadingFooter(){
		
		loadingView = createFooterView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(loadingView, params);
		
	}
	
	final void hideLoadingFooter(){
		rootLayout.removeView(loadingView);
	}
	
	private View createFooterView() {
		
		// The footer is built once and reused, so showing and hiding it repeatedly adds and
		// removes the same view.
		if(loadingFooter!=null){
			return loadingFooter;
		}
		loadingFooter = new LinearLayout(activity);
		
		TextView text = new TextView(activity);
		text.setText("正在加载...");
		
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		int marginVertical = DisplayUtil.dip2px(activity, 5); 
		params.topMargin = params.bottomMargin = marginVertical;
		loadingFooter.addView(text, params);

		return loadingFooter;
	}
	
	/*
	 * 
	 * Callback
	 */

	@Override
	public void onItemsLoaded(ArrayList items) {
		apps.addAll(items);
		show3DList();
	}

	@Override
	public void onEmpty() {
		// The error message appears only when nothing has been shown yet; items already on screen
		// stay in place.
		if(apps.size()==0)
			showLoadError();
		if(loading){
			hideLoadingFooter();
		}
	}
	
	@Override
	public void refreshAdapters() {
		
		// Only the adapter of the active list is notified.
		if(normalAdapter!=null && listType==ListType.Type_NormalListView){
			normalAdapter.notifyDataSetChanged();
		}
		
		if(adapter3D!=null && listType==ListType.Type_3DListView){
			adapter3D.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onReachEnd() {
		// Only the 3D list registers this listener
		int total = adapter3D.getCount();
		
		DownloadTask app = (DownloadTask) adapter3D.getItem(total - 1);

		if (hasMore && app.totalCount > total) {
			loadMoreIfNeeded();
		}
	}
	
	@Override
	public View getView() {
		return rootLayout;
	}
	
	/*
	 * UI Callback
	 */
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Stays null if no list has been shown yet, and then the click does nothing.
		DownloadTask toLaunch = null;
		
		if(listType==ListType.Type_3DListView){
			toLaunch = (DownloadTask) adapter3D.getItem(position);
		}else if(listType==ListType.Type_NormalListView){
			toLaunch = (DownloadTask) this.normalAdapter.getItem(position);
		}

		if (toLaunch != null) {

			// An installed app is launched directly; otherwise its detail page opens.
			if(DisplayUtil.isInstalled(activity,
					toLaunch.packageName)){
				
				DisplayUtil.startApp(activity, toLaunch.packageName);
				
			}else{
				
				ActivityDelegate.openDetail(activity, toLaunch);
				
			}
			
		}
	}


}
