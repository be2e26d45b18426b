/*
 * Hosts the reader screen: onCreate reads app and user parameters from the launching intent, sets
 * up a full-screen window, and builds the layout with the reading view and navigation drawer. It
 * then creates the ReaderService with its popups and opens the book passed under "bookKey".
 * ReaderService calls back through ReaderUIInterface to show progress, update the catalog, read
 * the battery level and toggle the status bar, while the show*Panel methods look popups up by id
 * and display them. Two broadcast receivers, registered in onResume and removed in onPause,
 * repaint the page when the battery level changes or the minute ticks.
 */
package com.misaza.reader.page;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.app.base.common.util.Size;
import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.AndroidInfoService;
import com.app.base.service.android.BrightnessService;
import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.page.ui.monindicator.MonIndicator;
import com.misaza.reader.page.ui.popup.CommonPublishPopup;
import com.misaza.reader.page.ui.popup.FeedBackPopup;
import com.misaza.reader.page.ui.popup.ImagePopup;
import com.misaza.reader.page.ui.popup.MenuPopup;
import com.misaza.reader.page.ui.popup.NotePopup;
import com.misaza.reader.page.ui.popup.PopupPanel;
import com.misaza.reader.page.ui.popup.SelectionDeletePopup;
import com.misaza.reader.page.ui.popup.SelectionPopup;
import com.misaza.reader.page.ui.popup.WordPopup;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.bookservice.BookStoreService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.misaza.reader.utils.UIMessageUtil;
import com.misaza.reader.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReaderActivity extends FragmentActivity implements
			ReaderUIInterface ,NavigationDrawerFragment.NavigationDrawerCallbacks {

	public static final String Tag = ReaderActivity.class.getName();

	private RelativeLayout rootView;
	
	private BrightnessService brightnessService;

	/**
	 * Filled by initSdkParamInfo and handed to ReaderService when it is constructed, so it has to
	 * be populated before initComponet runs.
	 */
	private SDKParameterInfo sdkParameterInfo = new SDKParameterInfo();
	 private  final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	 private  final static int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
	 String[] permissions=new String[]{
			 Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CALL_PHONE };
   List<String> mPermissionList=new ArrayList<>();
	/**
	 * 阅读器主界面
	 */
	private ReadAreaView readAreaView;


	/**
	 * Resource id of the parsing progress indicator, set in setLayout; while it is 0 the show and
	 * hide progress methods do nothing.
	 */
	private int parserIndicatorId;
    private ReaderService readerService;
    
	private void aaaa(){
		

	}

	/**
	 * Gives the string stored in BookEntity.type: EPUB maps to "ePub" and every other type maps to
	 * "pdf".
	 */
	private String getBookType(Book.BookType bookType) {
		if (bookType != Book.BookType.EPUB) {
			return "pdf";
		}
		return "ePub";
	}

   
	/**
	 * Creates ReaderService only on the first call, then initialises its window and constructs
	 * each popup whose id ReaderService does not yet return. The show*Panel methods cast these
	 * same ids back, so an id changed here must also change there. rootView must already be set by
	 * setLayout, because both selection popups attach their control panels to it.
	 */
	private void initComponet() {
        
		if (readerService == null) {
			DataPaths dataPathInfo = PathService.getDataPathInfo(this);
			BookStoreService bookStoreService = new BookStoreService(this);
			readerService = new ReaderService(this, sdkParameterInfo,
					dataPathInfo, bookStoreService);
		}
	readerService.initWindow();
        //初始化Popup
		if (readerService.getPopupById("ImagePopup") == null)
			new ImagePopup(readerService, this);
		if (readerService.getPopupById("SelectionDeletePopup") == null)
			new SelectionDeletePopup(readerService, this).createControlPanel(
					this, rootView);
		if (readerService.getPopupById("SelectionPopup") == null)
			new SelectionPopup(readerService, this).createControlPanel(this,
					rootView);
		if (readerService.getPopupById("NoteShowPopup") == null)
			new NotePopup(readerService, this).hide_();
		if (readerService.getPopupById("MenuPopup") == null)
			new MenuPopup(readerService, this);
		if (readerService.getPopupById("CommonPublishId") == null)
			new CommonPublishPopup("CommonPublishId",
					readerService, this);
		if (readerService.getPopupById("FeedBackPopup") == null)
			new FeedBackPopup(readerService, this);
		if (readerService.getPopupById("WordPopup") == null)
			new WordPopup(readerService, this);
     
	}

	/**
	 * 初始配置信息
	 */
	private void initConfig() {
		// Stores the screen size in ConfigServiceHandler and initialises ReadAreaConfig with the
		// screen density.
		AndroidInfoService infoService = new AndroidInfoService();
			Size screeSize = infoService.getScreenSize(this);
			ConfigServiceHandler.Instance().setScreenSize(screeSize);
			float densityDpi = infoService.getDensity(this);
			ReadAreaConfig.initReaderAreaConfig(this, densityDpi);
		}

	private void initSdkParamInfo() {
		// Expects the launching intent to carry extras; a key that is absent leaves its field
		// null.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		sdkParameterInfo.appId = extras.getString("READER_APP_ID");
		sdkParameterInfo.appKey = extras.getString("READER_APP_KEY");
		sdkParameterInfo.userId = extras.getString("userId");
		sdkParameterInfo.userName = extras.getString("userName");
	}




	/**
	 * 生成字符大小
	 */
	private void makeCharWidth() {
		// Skips all work when the map from ReaderService already has entries, so only the first
		// call fills it.
		Map<Integer, Map<Integer, Integer>> charWidthMap = ReaderService
				.getCharWidthMap();
		if (!charWidthMap.isEmpty())
			return;
		MeasureTextService textService = new MeasureTextService();
		// Measures font sizes 10 to 149 against character codes 32 to 253, which gives 140 × 222 =
		// 31,080 entries; each inner map is keyed by character code and holds the width that
		// MeasureTextService returns.
		for (int i = 10; i < 150; i++) {
			Map<Integer, Integer> charWidthOneFont = charWidthMap.get(i);
			if (charWidthOneFont == null) {
				charWidthOneFont = new HashMap<Integer, Integer>();
				charWidthMap.put(i, charWidthOneFont);
			}
			Character c = ' ';
			for (int j = 32; j < 0xFE; j++) {
				c = (char) j;
				charWidthOneFont.put(j, textService.measure(i, String.valueOf(c)));
			}
		}
	}

  @Override
	public ReaderService.SynchronousExecutor createExecutor(String key) {
		return UIUtil.createExecutor(this, key);
	}

	

	/**
	 * Cancels the reading model and clears ReaderService before finishing the activity.
	 */
	public void exitReader() {
	readerService.cancelReaderModel();
		readerService.clear();
		finish();

	}



	/**
	 * Last battery level from batteryInfoReceiver; it is 0 until the first broadcast, which
	 * arrives as soon as the receiver is registered because ACTION_BATTERY_CHANGED is sticky.
	 */
	private int myBatteryLevel;

	@Override
	public int getBatteryLevel() {

		return myBatteryLevel;
	}

	public BrightnessService getBrightnessService() {

		return brightnessService;
	}

	@Override
	public ReadAreaInterface getReadAreaInterface() {

		return readAreaView;

	}

	public float getScreenBrightnessSystem() {
		// A negative screenBrightness means the window follows the system setting, and in that
		// case 0.5 is returned as a mid-scale value.
		float brightnessSys = getWindow().getAttributes().screenBrightness;
		if (brightnessSys >= 0) {
			return brightnessSys;
		}
		return 0.5f;
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		// Looks up the platform's status_bar_height dimension; if that resource is not found the
		// id is 0 and the height stays 0.
		int resourceId = getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources()
					.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	@Override
	public void hideParserProgress() {
		// Skipped until setLayout has stored a positive indicator id.
		if (parserIndicatorId > 0) {
			MonIndicator monIndicator = ((MonIndicator) findViewById(parserIndicatorId));
			monIndicator.setVisibility(View.INVISIBLE);
		}
	}

	public void initSideListView() {
		// Posted to the UI thread, so callers on other threads can ask the drawer to rebuild its
		// list.
		runOnUiThread(new Runnable() {
			public void run() {
				mNavigationDrawerFragment.initSideListView();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parameters are read first because initComponet passes sdkParameterInfo to ReaderService.
		initSdkParamInfo();
		// Window features are requested here, before setLayout calls setContentView, because
		// Android rejects requestWindowFeature once content is set.
		setWindowParam();
		initConfig();
		setLayout();
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		DeviceUtil.startAutoBrightness(this);
		// Runs after setLayout because the popups need rootView and readAreaView to exist.
		initComponet();
		brightnessService = new BrightnessService(this);
		ActionService.setActionForInReader(this, readerService);
		// Applies the saved brightness to readAreaView, which setLayout created.
		setReaderBrightness();
		Integer orientation = ConfigServiceHandler.Instance()
				.getScreenOrientation();
		// With no saved orientation the request falls back to UNSPECIFIED; onResume later turns
		// any non-portrait request back to portrait.
		if (orientation == null) {
			orientation = ScreenOrientation.UNSPECIFIED.getValue();
		}
		setRequestedOrientation(orientation);
		makeCharWidth();
		Intent intent = getIntent();
		openBook(intent);
		
		
		
	}
    private void setReaderBrightness() {
    	 Integer brightness = ConfigServiceHandler.Instance().getScreenBrightness();
        getReadAreaInterface().setScreenBrightness(brightness);
	}
    /**
     *解析，显示书籍
     */
	private synchronized void openBook(Intent intent){
		// Expects a Book under "bookKey"; any other value, including a missing key, shows the
		// bad-parameter message.
		Bundle extras = intent.getExtras();
		java.io.Serializable serializable = extras.getSerializable("bookKey");
		if(serializable instanceof Book){
			Book book = (Book) serializable;
			java.io.File file = new java.io.File(book.path);
			if(file.exists()){
				BookEntity bookEntity = readerService.getBookByBookId(book.id);
				// On the first opening of this id, a record is saved with the current time and
				// then read back, so ReaderService opens the entity as it was stored.
				if(bookEntity == null){
				    bookEntity = new BookEntity();
					bookEntity.bookId = book.id;
					bookEntity.bookName = book.bookName;
					bookEntity.path = book.path;
					bookEntity.type = getBookType(book.bookType);
					bookEntity.times = System.currentTimeMillis();
					readerService.saveBook(bookEntity);
					bookEntity = readerService.getBookByBookId(book.id);
				}
				readerService.openBook(bookEntity);
			}else{
				//file is not exist
				Log.i(Tag, "文件不存在");
				// The "fileNotFound" message is shown together with the missing path.
				UIMessageUtil.showErrorMessage(this, "fileNotFound",book.path);
			}
		}else{
			UIMessageUtil.showErrorMessage(this, "book 参数不对");
		}
    }
	


	/**
	 * 设置布局
	 */
	private void setLayout() {
		// Layout and view ids are resolved by name through AndroidAppService.
		AndroidAppService appService = new AndroidAppService(this);
		setContentView(appService.getLayoutResource("reader_main"));
		 RelativeLayout rootView = (RelativeLayout) findViewById(appService.getIdResource("container"));
		// The reading view is created in code and added to the container from the layout.
		readAreaView = new ReadAreaView(this);
		rootView.addView(readAreaView);
		parserIndicatorId = appService.getIdResource("parserIndicator");
		// Set up the drawer.
		this.rootView = rootView;
		 int fragmentContainerId = appService.getIdResource(
					"navigation_drawer");
			// The drawer fragment comes from the layout, so it exists once setContentView has run;
			// it starts closed and reports item selection back to this activity.
			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
					.findFragmentById(
							fragmentContainerId);
			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(appService.getIdResource("drawer_layout"));
			mNavigationDrawerFragment.setUp(
					fragmentContainerId,
					mDrawerLayout );
			mNavigationDrawerFragment.close();
			mNavigationDrawerFragment.setmCallbacks(this);
		
	}



	private void setWindowParam() {
		// Starts with no title bar and locked to portrait; setStatusBarHidden(true) adds the same
		// FLAG_FULLSCREEN that is later toggled to show or hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setStatusBarHidden(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// 横竖屏切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 当前电池状态receiver
	 *
	 */
	 private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reads the "level" extra, using 100 when it is absent, and repaints the reading area.
			myBatteryLevel = intent.getIntExtra("level", 100);
			getReadAreaInterface().repaint();
		}
	};

	/**
	 * 当前时间receiver
	 *
	 */
	private final BroadcastReceiver currentTimeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK arrives once a minute, so the page is repainted each minute; other
			// actions are ignored.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				getReadAreaInterface().repaint();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back closes one layer at a time: an active popup first, then an open drawer, and only
		// when neither is open does it exit the reader.
		case KeyEvent.KEYCODE_BACK:
			if(readerService.isActivePopup()){
				readerService.hideActivePopup();
				return  false;
			}
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.close();
				return false;
			}
			exitReader();
			break;
		}
		// Other keys fall through and return false.
		return false;
	}

	private NavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// readAreaView gets the key first, and the activity's default handling runs only if the
		// view did not consume it.
		boolean onKeyUp=false;
				if(readAreaView!=null)
				  onKeyUp = readAreaView.onKeyUp(keyCode, event);
					return onKeyUp|| super.onKeyUp(keyCode, event);


	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
	}

	/**
	 * 处理自定义action
	 *
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		final String action = intent.getAction();
		final Uri data = intent.getData();
		// the check FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY allow us to ignore the
		// intent, if it
		// was already used to initialize the activity
		// (for example, if the activity was destroyed and then restored by the
		// system)
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			// A VIEW intent with the "fbreader-action" scheme runs an action: the scheme-specific
			// part names the action and the URI fragment is passed along with it.
			if (Intent.ACTION_VIEW.equals(action)
					&& data != null
					&& "fbreader-action"
					.equals(data.getScheme())) {
				ActionService.runAction(
						data.getEncodedSchemeSpecificPart(),
						data.getFragment());
			} else {
				super.onNewIntent(intent);
			}
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		// These calls pair with the registrations in onResume; unregistering a receiver that is
		// not registered throws IllegalArgumentException, so the two methods must stay in step.
		unregisterReceiver(currentTimeReceiver);
		unregisterReceiver(batteryInfoReceiver);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Any other requested orientation, including the saved one applied in onCreate, is reset
		// to portrait on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(currentTimeReceiver, intentFilter);

		IntentFilter batteryInfoIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryInfoReceiver, batteryInfoIntentFilter);

	}

	@Override
	public void showBookmarkPage() {
		mNavigationDrawerFragment.showBookmarkPage();
	}

	@Override
	public void showCatalogPage() {
		mNavigationDrawerFragment.showCatalogPage();
	}

	@Override
	public void showNotePage() {
		mNavigationDrawerFragment.showNotePage();
	}

	@Override
	public void showParserProgress() {
		if (parserIndicatorId > 0) {
			MonIndicator monIndicator = ((MonIndicator) findViewById(parserIndicatorId));
			monIndicator.bringToFront();
			monIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Popups are initialised against rootView each time the activity starts, and onStop
		// removes their windows.
		readerService.initPopup(rootView);
	}

	@Override
	protected void onStop() {
		PopupPanel.removeAllWindows(readerService, this);
		super.onStop();
	}

	public void showCommentPanel(Stress stress, String popupID) {
		// popupID must name a CommonPublishPopup, such as "CommonPublishId" from initComponet, or
		// the cast fails.
		CommonPublishPopup commonCommentPopup = (CommonPublishPopup) readerService
				.getPopupById(popupID);
		commonCommentPopup.stress = stress;
		commonCommentPopup.setPosition(0, 0);
		readerService.showPopup(popupID);
	}

	public void showFeedBackPopup() {
		FeedBackPopup popup = (FeedBackPopup)readerService.getPopupById("FeedBackPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("FeedBackPopup");


	}

	public void showImagePanel(ElementArea elementArea) {
		ImagePopup imagePopup = (ImagePopup) readerService
				.getPopupById("ImagePopup");
		// The image area is stored before showing, and here the position is set after showPopup.
		imagePopup.elementArea = elementArea;
		readerService.showPopup("ImagePopup");
		imagePopup.setPosition(0, 0);
	}

	public void showMenuPanel() {
		MenuPopup popup = (MenuPopup) readerService.getPopupById("MenuPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("MenuPopup");

	}

	public void showNotePanel(TextStress stress) {
		// Uses the "NoteShowPopup" id under which initComponet creates the NotePopup; the popup is
		// placed at the selection before it is shown.
		NotePopup popup = (NotePopup) readerService.getPopupById("NoteShowPopup");
		popup.setTextStress(stress);
		popup.setPosition(0, 0);
		popup.followSelectionCoordinate();
		readerService.showPopup("NoteShowPopup");
	}

	public void showSelectionDeletePanel(AbstractTextStressBase textStress,
			ElementArea selectionEndArea) {
		SelectionDeletePopup popup = (SelectionDeletePopup) readerService
				.getPopupById("SelectionDeletePopup");
		popup.setAbstractTextStress(textStress);
		// The popup is shown first and then moved next to the selection end given by
		// selectionEndArea.
		readerService.showPopup("SelectionDeletePopup");
		popup.followSelectionCoordinate(selectionEndArea);
	}

	public void showSelectionPanel() {
		SelectionPopup popup = (SelectionPopup) readerService
				.getPopupById("SelectionPopup");
		// Shown first, then positioned at the current selection.
		readerService.showPopup("SelectionPopup");
		popup.followSelectionCoordinate();
	}

	public void showWordPanel() {
		WordPopup popup = (WordPopup) readerService.getPopupById("WordPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("WordPopup");
	}

	@Override
	public void updateCatalog(final Catalog root) {
		// Posted to the UI thread; the shared ReaderService's page-to-catalog map is cleared
		// before the drawer receives the new root, and the drawer step is skipped while it is
		// still null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReaderService.Instance().clearPageIndexCatalogMap();
				if (mNavigationDrawerFragment != null)
					mNavigationDrawerFragment.updateCatalog(root);
			}
		});
	}

	@Override
	public void setStatusBarHidden(final Boolean value) {
				// value is unboxed, so it must not be null; true adds FLAG_FULLSCREEN to hide the
				// status bar and false clears it.
				if (!value) {
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {

					getWindow()
							.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
	}

}
