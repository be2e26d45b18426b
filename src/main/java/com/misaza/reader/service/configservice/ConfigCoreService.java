/*
 * Keeps one user's reader display settings in the config table of ConfigDBService, with each row
 * tagged by a value type (string, Float, boolean, Integer) and looked up by a key name. Each type
 * has an in-memory map in front of the database: setters write the row and then the map, and
 * getters check the map first. Enum and ColorService settings go through the Integer getters and
 * setters as their int values. Page styles are read through PageStyleDBService and turned into
 * ReaderPageStyle objects with parsed colors, and the list is cached. The "special" values are
 * kept in a SharedPreferences file instead of the database.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.TextSize;
import com.java.common.service.CheckService;
import com.java.common.service.StringService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigCoreService {
	/**
	 * Each key string is stored in the name column of the config table, so renaming a constant
	 * makes values saved under the old name unreachable.
	 */
	private  final  static String ANIMATION_SPEED = "animationSpeed";
	private  final  static String ANIMATION_SPEED_FACTOR = "animationSpeedFactor";
	private  final  static String ANIMATION_TYPE = "AnimationType";
	private  final  static String BACKGROUND_COLOR = "backgroundColor";
	private  final  static String COMMENT_MARK_PICTURE = "commentMarkPicture";
	private  final  static String HIGHLIGHTING_BACKGROUND_COLOR ="highlightingBackgroundColor";
	private  final  static String HIGHLIGHTING_FOREGROUND_COLOR = "highlightingForegroundColor" ;
	private  final  static String HYPERLINK_TEXT_COLOR = "hyperlinkTextColor";
	private  static final String SCREEN_ORIENTATION = "ScreenOrientation";
	private  static final String isShowBatteryName = "isShowBattery";
	private  static final String isShowProgressName = "isShowProgressName";
	private  static final String isEnableShareName = "isEnableShare";
	private  static final String isEnableTypefaceSwitchName = "isEnableTypefaceSwitch";
	private  final  static String SELECTION_BACKGROUND_COLOR ="selectionBackgroundColor";
	private  final  static String SELECTION_FOREGROUND_COLOR = "selectionForegroundColor" ;
	private  final  static String VISITED_HYPERLINK_TEXT_COLOR = "visitedHyperlinkTextColor";
	
	private static final String STYLE_NAME = "styleName";
	private final static String SCREEN_BRIGHTNESS = "ScreenBrightness";
	private final static String IS_SHOW_TIME_NAME = "isShowTimeName";
	private final static String TEXT_SIZE = "TextSize";
	private  final static String LEFT_RIGHT_SPACE  = "leftRightSpace";
	private  final static String UP_DOWN_SPACE = "UpDownSpace";
	private  final static String LINE_SPACE = "lineSpace";
	private final static String TWO_COLUMN_VIEW = "twoColumnView";
	private final static String IS_SHOW_CATALOG = "IsShowCatalog";
	private  final static String WALLPAPER_TYPE = "wallpaperType";
	private final static String WALLPAPER_PATH = "wallpaperPath";
	// -----------------------------------------------------------
	private static final String StressColor="StressColor";//重点字信息颜色
    private static final String StressLineThickness="StressLineThickness";//重点字信息线粗细
    private static final String StressLineColor="StressLineColor";//重点字信息线颜色
	
	private CheckService checkService;
	private final Context context;
	/**
	 * These four strings are passed as groupName, and the table key is (userId, groupName, name),
	 * so the same key name under two type tags gives two separate rows.
	 */
	private  static final String STRING  = "string";
	private  static final String FLOAT  = "Float";
	private  static final String BOOLEAN  = "boolean";
	private  static final String INTEGER  = "Integer";
	
	/**
	 * Name of the private SharedPreferences file used by the get/setSpecial methods, which ignore
	 * userId.
	 */
	private  static final String READER_UI  = "UI";
	
	private ConfigDBService configDBService; 
	private PageStyleDBService pageStyleDBService;
	/**
	 * Per-type caches keyed by setting name. They belong to this instance and are never cleared,
	 * so a database change made by another ConfigDBService user is not seen once a value is
	 * cached.
	 */
	private Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
	private Map<String, Integer> IntegerMap = new HashMap<String, Integer>();
	private Map<String, Float> FloatMap = new HashMap<String, Float>();
	private Map<String, String> StringMap = new HashMap<String, String>();
	private final static String IS_SHOW_PAGE_NUMBER_NAME = "isShowPageNumber";
	/**
	 * Shared instance returned by Instance(). It is replaced by every constructor call and by
	 * setConfigCoreService.
	 */
	private  static ConfigCoreService configCoreService = null;
	private Map<String, ReadAreaConfig> readAreaConfigMap;
	private List<ReaderPageStyle> readerPageStyleList = new ArrayList<ReaderPageStyle>();
	private String userId;
	
	/**
	 * Returns null until a ConfigCoreService has been constructed or passed to
	 * setConfigCoreService.
	 */
	public  static ConfigCoreService Instance(){
		return configCoreService;
	}
	/**
	 * userId scopes every database read and write made through this instance. The new object
	 * becomes the shared instance as soon as it is constructed.
	 */
	public ConfigCoreService(String userId,Context context){
		this.context = context;
		this.readAreaConfigMap = new HashMap<String, ReadAreaConfig>();
		configCoreService = this;
		this.configDBService = new ConfigDBService(context);
		this.pageStyleDBService = new PageStyleDBService(context);
		this.checkService = new CheckService();
		this.userId = userId;
	}
	private CustomService customService;
	/**
	 * Returns null when no Integer is stored under name or the stored text does not parse;
	 * otherwise it wraps the int in a new ColorService.
	 */
	private ColorService getColorService(String name){
		Integer intValue = getIntegerValueByName(name);
		if(intValue != null){
			return new ColorService(intValue.intValue());

		}
		return null;
	}

	/**
	 * Returns true whatever is stored in the settings.
	 */
	public boolean getHorizontalScrolling() {
		return true;
	}
	
	/**
	 * Every call asks the context for the preferences file again; nothing is held between calls.
	 */
	private SharedPreferences getSharedPre() {
		return context.getSharedPreferences(READER_UI, Context.MODE_PRIVATE);
	}

	public Integer getAnimationSpeed() {
		return getIntegerValueByName(ANIMATION_SPEED);
	}
	public Float getAnimationSpeedFactor() {
		return getFloatValueByName(ANIMATION_SPEED_FACTOR);
	}

	public AnimationType getAnimationType() {
		Integer intValue = getIntegerValueByName(ANIMATION_TYPE);
		if(intValue != null){
			return AnimationType.valueOf(intValue);
		}
		
		return null;
	}

	public ColorService getBackgroundColor() {
		Integer intValue = getIntegerValueByName(BACKGROUND_COLOR);
		if(intValue != null){
			return new ColorService(intValue);
		}else{
			return null;
		}
	}
	/**
	 * A cache hit returns at once. A miss converts the stored text with
	 * checkService.checkStringBoolean but does not put the result in booleanMap, so each read goes
	 * to the database until a setter for that name has run.
	 */
	public boolean getBooleanValueByName(String name){
		Boolean cache = booleanMap.get(name);
		if(cache != null){
			return cache.booleanValue();
		}else{
			String stringValue = configDBService.getValue(userId, BOOLEAN, name);
			return checkService.checkStringBoolean(stringValue);
		}

	}
	/**
	 * Gives 0 instead of null when nothing is stored or the stored text does not parse.
	 */
	public int getCommentMarkPicture() {
		Integer intValue = getIntegerValueByName(COMMENT_MARK_PICTURE);
		if(intValue != null){
			return intValue;
		}
		return 0;
	}

	/**
	 * Builds a new ReaderPageStyle on each call from the style saved under styleName, without
	 * using the getPageStyles list. The result is null when no style with that name is found,
	 * including when no name has been set.
	 */
	public ReaderPageStyle getCurrentPageStyle() {
		String styleName = getStringValueByName(STYLE_NAME);
		PageStyle pageStyleByName = pageStyleDBService.loadPageStyleByName(styleName);
		if(pageStyleByName != null){
			StringService stringService = new StringService();
			return makeReaderPageStyle(pageStyleByName, stringService);

		}
		return null;
	}
	 /**
	  * Returns whatever setCustomServivce last stored, or null if it was never called.
	  */
	 protected CustomService getCustomServivce(){
		return customService;
	}

	/**
	 * Parsed values are cached, but a missing row, blank text or unparseable text gives null and
	 * is not cached, so it is read again next time. For example, the stored text "1.5" gives 1.5f,
	 * which is then kept in FloatMap.
	 */
	public Float getFloatValueByName(String name){
		Float fValue = FloatMap.get(name);
		if(fValue == null){
			String stringValue = configDBService.getValue(userId, FLOAT, name);
			if(stringValue == null){
				return null;
			}
			if(!"".equals(stringValue.trim())){
				try{
					fValue = Float.parseFloat(stringValue);
					FloatMap.put(name, fValue);
					return fValue;
				}catch (NumberFormatException e) {
					
				}
				
			}else{
				return null;
			}

		}
		
		return fValue;
	}

	public ColorService getHighlightingBackgroundColor() {
		return getColorService(HIGHLIGHTING_BACKGROUND_COLOR);
	}

	public ColorService getHighlightingForegroundColor() {
		return getColorService(HIGHLIGHTING_FOREGROUND_COLOR);
	}

	public ColorService getHyperlinkTextColor() {
		return getColorService(HYPERLINK_TEXT_COLOR);
	}

	/**
	 * A missing row makes stringValue null. Integer.parseInt(null) then throws
	 * NumberFormatException, which is caught, so the method returns null. For example, the text
	 * "18" gives 18, which is cached; the text "abc" gives null and the row is queried again on
	 * the next call.
	 */
	public Integer getIntegerValueByName(String name){
		Integer iValue = IntegerMap.get(name);
		if(iValue == null){
			String stringValue = configDBService.getValue(userId, INTEGER, name);
			try{
				iValue = Integer.parseInt(stringValue);
				IntegerMap.put(name, iValue);
				return iValue;
			}catch (NumberFormatException e) {
				
			}
			
		}else{
			return iValue;
		}
		return null;
	}

	public Integer getLeftRigthSpace() {
		Integer intValue = getIntegerValueByName(LEFT_RIGHT_SPACE);
		if(intValue != null){
			return intValue;
		}
		return null;
	}

	public LineSpace getLineSpace() {
		Integer intValue = getIntegerValueByName(LINE_SPACE);
		if(intValue != null){
			return LineSpace.valueOf(intValue);
		}
		return null;
	}

	/**
	 * Copies the raw string fields, then parses each color string into an int with
	 * stringService.stringToInt and wraps it in a ColorService. backgroundColorService is assigned
	 * only when the fill mode is backgroundColor, because for other fill modes backgroundValue is
	 * not treated as a color here.
	 */
	private ReaderPageStyle makeReaderPageStyle(PageStyle pageStyle, StringService stringService) {
		ReaderPageStyle readerPageStyle = new ReaderPageStyle();
		readerPageStyle.backgroundFillMode = pageStyle.backgroundFillMode;
		readerPageStyle.source = pageStyle.source;
		readerPageStyle.styleName = pageStyle.styleName;
		readerPageStyle.backgroundValue = pageStyle.backgroundValue;
		readerPageStyle.catalogColor = pageStyle.catalogColor;
		readerPageStyle.textColor = pageStyle.textColor;
		readerPageStyle.pageNumberColor = pageStyle.pageNumberColor;
		readerPageStyle.timeColor = pageStyle.timeColor;
		readerPageStyle.nightDayMode = pageStyle.nightDayMode;
		 
		if(pageStyle.backgroundFillMode == PageStyle.BackgroundFillMode.backgroundColor){
			int color = stringService.stringToInt(pageStyle.backgroundValue);
			readerPageStyle.backgroundColorService = new ColorService(color);
		}
		int textColor = stringService.stringToInt(pageStyle.textColor);
		readerPageStyle.textColorService = new ColorService(textColor);
		
		int catalogColor = stringService.stringToInt(pageStyle.catalogColor);
		readerPageStyle.catalogColorService = new ColorService(catalogColor);
		
		int pageNumberColor = stringService.stringToInt(pageStyle.pageNumberColor);
		readerPageStyle.pageNumberColorService = new ColorService(pageNumberColor);
		
		int timeColor = stringService.stringToInt(pageStyle.timeColor);
		readerPageStyle.timeColorService = new ColorService(timeColor);
		return readerPageStyle;

	}

	/**
	 * The list is loaded from the database once and then reused until setPageStyle replaces the
	 * styles. If the database returns no styles, the list stays empty and the next call queries
	 * again.
	 */
	public List<ReaderPageStyle> getPageStyles() {
		if(readerPageStyleList.size() > 0){
			return readerPageStyleList;
		}else{
			List<PageStyle> loadPageStyle = pageStyleDBService.loadPageStyle();
			StringService stringService = new StringService();
			// Keeps the order in which loadPageStyle returns the styles. The list handed back is
			// the cached object itself, so changes a caller makes to it change the cache.
			for (int i = 0; i < loadPageStyle.size(); i++) {
				ReaderPageStyle readerPageStyle = makeReaderPageStyle(loadPageStyle.get(i), stringService);
				readerPageStyleList.add(readerPageStyle);
			}
			return readerPageStyleList;
		}
		

	}

	/**
	 * The lock covers only reading the field. The returned map is the live map, so callers work on
	 * it without that lock.
	 */
	public  synchronized Map<String, ReadAreaConfig> getReadAreaConfigMap(){
		return readAreaConfigMap;

	}

	public Integer getScreenBrightness() {
		return getIntegerValueByName(SCREEN_BRIGHTNESS);
	}

	public Integer getScreenOrientation() {
		return getIntegerValueByName(SCREEN_ORIENTATION);
	}

	public ColorService getSelectionBackgroundColor() {
		return getColorService(SELECTION_BACKGROUND_COLOR);
	}

	public ColorService getSelectionForegroundColor() {
		return getColorService(SELECTION_FOREGROUND_COLOR);
	}
	/**
	 * Values here live in the shared "UI" preferences file, not the per-user config table, so
	 * every userId sees the same value.
	 */
	public boolean getSpecialBooleanValue(String key,boolean defaultValue){
		return getSharedPre().getBoolean(key, defaultValue);
	}
	public String getSpecialStringValue(String key, String defaultValue) {
		return getSharedPre().getString(key, defaultValue);
	}

	public Integer getStressColor() {
		return getIntegerValueByName(StressColor);
	}

	public Integer getStressLineColor() {
		return getIntegerValueByName(StressLineColor);
	}

	public Integer getStressLineThickness() {
		return getIntegerValueByName(StressLineThickness);
	}

	/**
	 * Only setStringValueByName fills StringMap. A miss returns the database value without caching
	 * it, and returns null when no row exists.
	 */
	public String getStringValueByName(String name){
		String string = StringMap.get(name);
		if(string != null){
			return string;
		}else{
			return configDBService.getValue(userId, STRING, name);
		}

	}

	public TextSize getTextSize() {
		Integer intValue = getIntegerValueByName(TEXT_SIZE);
		if(intValue != null){
			return TextSize.valueOf(intValue);
		}
		return null;
	}

	public Integer getUpDownSpace() {
		Integer intValue = getIntegerValueByName(UP_DOWN_SPACE);
		if(intValue != null){
			return intValue;
		}
		return null;
	}

	public ColorService getVisitedHyperlinkTextColor() {
		return getColorService(VISITED_HYPERLINK_TEXT_COLOR);
	}


	public String getWallpaperPath() {
		return getStringValueByName(WALLPAPER_PATH);
	}

	public Integer getWallpaperType() {
		return getIntegerValueByName(WALLPAPER_TYPE);
	}


	public  boolean isEnableShare() {
		return getBooleanValueByName( isEnableShareName);
	}

	public boolean isEnableTypefaceSwitch() {
		return getBooleanValueByName(isEnableTypefaceSwitchName);
	}



	public  boolean isShowBattery() {
		return getBooleanValueByName(isShowBatteryName);
	}

	public boolean isShowCatalog() {
		return getBooleanValueByName(IS_SHOW_CATALOG);
	}

	public boolean isShowPageNumber() {
		return getBooleanValueByName(IS_SHOW_PAGE_NUMBER_NAME);
	}

	public  boolean isShowProgress() {
		return getBooleanValueByName(isShowProgressName);
	}

	public  boolean isShowTime() {
		return getBooleanValueByName(IS_SHOW_TIME_NAME);
	}


	public  boolean isTwoColumnView() {
		return getBooleanValueByName( TWO_COLUMN_VIEW);
	}

	public void setAnimationSpeed(int animationSpeed) {
		setIntegerValueByName(ANIMATION_SPEED, animationSpeed);
	}
	public void setAnimationSpeedFactor(float factor) {
		setFloatValueByName(ANIMATION_SPEED_FACTOR, factor);
	}

	/**
	 * A null type is ignored. setLineSpace, setScreenOrientation, setTextSize, setStressColor and
	 * setStressLineColor have no such check and need a non-null argument.
	 */
	public void setAnimationType(AnimationType animationType) {
		if(animationType != null){
			setIntegerValueByName(ANIMATION_TYPE, animationType.getValue());
		}
	}

	public void setBackgroundColor(ColorService backgroundColor) {
		if(backgroundColor != null){
			setIntegerValueByName(BACKGROUND_COLOR, backgroundColor.intValue());
		}
	}
	/**
	 * A null or blank name is ignored. A null value is saved as false, so the row becomes "false"
	 * and the cache holds false.
	 */
	public void setBooleanValueByName(String name,Boolean value){
		
		if(name == null || "".equals(name.trim())){
			return;
		}
		
		if(value == null){
			value = false;
		}
		
		String stringValue = String.valueOf(value);
		
		// The database is written before the cache. ConfigDBService.setValue swallows
		// SQLException, so the cache can hold a value that the database did not keep.
		configDBService.setValue(userId, BOOLEAN, name, stringValue);
		
		booleanMap.put(name, value);
	}

	/**
	 * Replaces the instance that Instance() returns. Passing null makes Instance() return null.
	 */
	public static void setConfigCoreService(ConfigCoreService configCoreService) {
		ConfigCoreService.configCoreService = configCoreService;
	}


	public void setCommentMarkPicture(int commentMarkPicture) {
		setIntegerValueByName(COMMENT_MARK_PICTURE,commentMarkPicture);
	}

	public void setCurrentPageStyle(String styleName) {
		setStringValueByName(STYLE_NAME, styleName);
	}

	public void setCustomServivce(CustomService customServivce){
		this.customService = customServivce;
	}

	/**
	 * A null value is ignored, so this method cannot clear a stored float. String.valueOf stores,
	 * for example, 1.5f as "1.5", which getFloatValueByName parses back.
	 */
	public void setFloatValueByName(String name,Float value){
		if(name == null || "".equals(name.trim())){
			return;
		}
		if(value != null){
			configDBService.setValue(userId, FLOAT, name, String.valueOf(value));
			FloatMap.put(name, value);
		}
	}

	public void setHighlightingBackgroundColor(
			ColorService highlightingBackgroundColor) {
		if(highlightingBackgroundColor != null){
			setIntegerValueByName(HIGHLIGHTING_BACKGROUND_COLOR, highlightingBackgroundColor.intValue());
		}
		
	}

	public void setHighlightingForegroundColor(
			ColorService highlightingForegroundColor) {
		if(highlightingForegroundColor != null){
			setIntegerValueByName(HIGHLIGHTING_FOREGROUND_COLOR, highlightingForegroundColor.intValue());
		}
		
	}
	public void setHyperlinkTextColor(ColorService hyperlinkTextColor) {
		if(hyperlinkTextColor != null){
			setIntegerValueByName(HYPERLINK_TEXT_COLOR, hyperlinkTextColor.intValue());
		}
		
	}
	/**
	 * As with floats, a null value leaves both the row and the cache unchanged. This also applies
	 * when setLeftRigthSpace, setUpDownSpace or setStressLineThickness pass null.
	 */
	public void setIntegerValueByName(String name,Integer value){
		if(name == null || "".equals(name.trim())){
			return;
		}
		if(value != null){
			configDBService.setValue(userId, INTEGER, name, String.valueOf(value));
			IntegerMap.put(name, value);
		}
	}

	public void setIsShowCatalog(boolean isShowCatalog) {
		
		setBooleanValueByName(IS_SHOW_CATALOG, isShowCatalog);
	}

	public void setLeftRigthSpace(Integer leftRigthSpace) {
		setIntegerValueByName(LEFT_RIGHT_SPACE, leftRigthSpace);
	}

	public void setLineSpace(LineSpace lineSpace) {
		setIntegerValueByName(LINE_SPACE, lineSpace.getValue());
	}

	/**
	 * Writes the same key as setWallpaperPath.
	 */
	public void setPageConfig(String  wallpaperValue) {
		setStringValueByName(WALLPAPER_PATH, wallpaperValue);
	}

	/**
	 * An empty list changes nothing. Otherwise it removes the styles whose source is DEVELOPER,
	 * saves each given style, and empties the cached list so the next getPageStyles call reloads
	 * it. If the saved current style name no longer resolves, the first given style becomes
	 * current. For example, with input [A, B] and a saved name C that is not found, the current
	 * style becomes A.
	 */
	public void setPageStyle(List<PageStyle> pageStyles) {

		if(pageStyles.size() == 0){
			return;
		}
		// Only DEVELOPER-sourced styles are deleted, so styles from other sources stay in the
		// style table next to the new ones.
		pageStyleDBService.deleteBySource(PageStyle.Source.DEVELOPER);
		String styleName = pageStyles.get(0).styleName;
		for (PageStyle pageStyle : pageStyles) {
			pageStyleDBService.savePageStyleConfig(pageStyle);
		}
		// Clearing must come after the saves. If it came before them, a concurrent getPageStyles
		// could refill the list from the old rows.
		readerPageStyleList.clear();

		// This queries the style database directly, so it sees the styles that were just saved.
		ReaderPageStyle currentPageStyle = getCurrentPageStyle();
		
		if(currentPageStyle == null){
			setCurrentPageStyle(styleName);
		}
		
	}

	public void setScreenBrightness(int screenBrightness) {
		setIntegerValueByName(SCREEN_BRIGHTNESS, screenBrightness);
	}

	public void setScreenOrientation(ScreenOrientation screenOrientation) {
		setIntegerValueByName(SCREEN_ORIENTATION, screenOrientation.getValue());
	}

	public void setSelectionBackgroundColor(ColorService selectionBackgroundColor) {
		if(selectionBackgroundColor != null){
			setIntegerValueByName(SELECTION_BACKGROUND_COLOR, selectionBackgroundColor.intValue());
		}
		
	}

	public void setSelectionForegroundColor(ColorService selectionForegroundColor) {
		if(selectionForegroundColor!= null){
			setIntegerValueByName(SELECTION_FOREGROUND_COLOR, selectionForegroundColor.intValue());
		}
		
	}
	public void setShareEnable(boolean isShareEnable) {
		setBooleanValueByName( isEnableShareName,isShareEnable);
	}

	public void setShowBattery(boolean isShowBattery) {
		setBooleanValueByName(isShowBatteryName, isShowBattery);
	}

	public void setShowPageNumber(boolean isShowPageNumber) {
		setBooleanValueByName(IS_SHOW_PAGE_NUMBER_NAME, isShowPageNumber);
	}

	public void setShowProgress(boolean isShowProgress) {
		setBooleanValueByName( isShowProgressName,isShowProgress);
	}
	public void setShowTime(boolean isShowTime) {
		setBooleanValueByName(IS_SHOW_TIME_NAME, isShowTime);
	}
	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	public void setSpecialBooleanValue(String key, boolean value) {
		getSharedPre().edit().putBoolean(key, value).commit();
	}
	public void setSpecialStringValue(String key, String value) {
		getSharedPre().edit().putString(key, value).commit();
	}
	/**
	 * Stored as the int value of the ColorService. getStressColor returns that int, not a
	 * ColorService.
	 */
	public void setStressColor(ColorService StressColor) {
		setIntegerValueByName(ConfigCoreService.StressColor, StressColor.intValue());
	}
	public void setStressLineColor(ColorService StressLineColor) {
		setIntegerValueByName(ConfigCoreService.StressLineColor, StressLineColor.intValue());
		
	}
	public void setStressLineThickness(Integer StressLineThickness) {
		setIntegerValueByName(ConfigCoreService.StressLineThickness, StressLineThickness);
		
	}
	/**
	 * A blank or null name is ignored. The value is written to the database and then cached, so
	 * later reads of this name skip the database.
	 */
	public void setStringValueByName(String name,String value){
		if(name == null || "".equals(name.trim())){
			return;
		}
		configDBService.setValue(userId, STRING, name, value);
		StringMap.put(name, value);
	}
	
	public void setTextSize(TextSize textSize) {
		setIntegerValueByName(TEXT_SIZE, textSize.getValue());
	}

	public void setTwoColumnView(boolean enable) {
		setBooleanValueByName(TWO_COLUMN_VIEW, enable);
	}

	public void setTypefaceSwitchEnable(boolean isEnableTypefaceSwitch) {
		setBooleanValueByName(isEnableTypefaceSwitchName, isEnableTypefaceSwitch);
	}


	public void setUpDownSpace(Integer upDownSpace) {
		setIntegerValueByName(UP_DOWN_SPACE, upDownSpace);
	}

	public void setVisitedHyperlinkTextColor(ColorService visitedHyperlinkTextColor) {
		if(visitedHyperlinkTextColor!= null){
			setIntegerValueByName(VISITED_HYPERLINK_TEXT_COLOR, visitedHyperlinkTextColor.intValue());
		}
		
	}


	/**
	 * Shares WALLPAPER_PATH with setPageConfig, so whichever of the two runs last wins.
	 */
	public void setWallpaperPath(String wallpaperPath) {
		setStringValueByName(WALLPAPER_PATH, wallpaperPath);
	}

	public void setWallpaperType(int wallpaperType) {
		setIntegerValueByName(WALLPAPER_TYPE, wallpaperType);
	}

}
