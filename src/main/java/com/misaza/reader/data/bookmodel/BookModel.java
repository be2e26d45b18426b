/*
 * Gathers what a parser produces for one book: a text model, a table-of-contents tree, page
 * styles, hyperlink targets and page indexes. Positions are packed into one Long by
 * Position.caleNumber from a paragraph and an element index, and that number keys the style,
 * page-index and catalog lookups. createModel passes the model to a built-in format plugin to read
 * into, and clear empties the catalog trees and lookup maps. Table-of-contents entries are also
 * registered with PageService and with the static lists in Catalog.
 */
package com.misaza.reader.data.bookmodel;

import com.misaza.reader.data.format.BuiltinFormatPlugin;
import com.misaza.reader.data.format.FormatPlugin;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextPlainModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.font.FileInfo;
import com.misaza.reader.service.font.FontEntry;
import com.misaza.reader.service.font.FontManager;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class BookModel {

	public final BookEntity bookEntity;
	/**
	 * Starts at -1, the same value createModel returns for a plugin it cannot read.
	 */
	private int result = -1;
	public static int imageIndex = 0;
	protected TextModel textModel;
	private MeasureTextService measureTextService = new MeasureTextService();
	/**
	 * Font registry handed to the text model built by createTextModel, so fonts registered here
	 * are the ones the text model sees.
	 */
	public final FontManager FontManager = new FontManager();

	/**
	 * Root of the table of contents; top-level entries from addTOCItem hang under it.
	 */
	public Catalog catalogRoot = new Catalog();
	/**
	 * Entry most recently opened by addTOCItem, into which the next entry nests; null until the
	 * first add.
	 */
	public Catalog currentCatalogRoot;
	public Catalog operIngCatalogRoot = new Catalog();
	
	/**
	 * Outer key is a packed position, inner key a read-area configuration key, value the page
	 * index where that position falls under that layout.
	 */
	private Map<Long, Map<String, Integer>> positionPageIndexMap = new HashMap<Long, Map<String, Integer>>();
	/**
	 * Maps a hyperlink id to the position it targets.
	 */
	private Map<Integer, Position> hyperlinkPositionMap = new HashMap<Integer, Position>();
	private Map<Long, TextStyle> pageStyleMap = new HashMap<Long, TextStyle>();
	private Map<Long, String> imageIndexMap = new HashMap<Long, String>();

	public BookModel(BookEntity book) {
		this.bookEntity = book;
	}

	public void setResult(int result){
		this.result = result;
	}
	public int getResult(){
		return this.result;
	}
	
	public int measureText(int size, String text){
		return measureTextService.measure(size, text);
	}
	
	/**
	 * currentCatalogRoot keeps pointing at the entry it held, and the static catalog list and map
	 * and the text model are left as they are.
	 */
	public void clear(){
		catalogRoot.clearSubTree();
		operIngCatalogRoot.clearSubTree();
		if(currentCatalogRoot != null){
			currentCatalogRoot.clearSubTree();
		}
		pageStyleMap.clear();
		hyperlinkPositionMap.clear();
		positionPageIndexMap.clear();
	}
	
	
	public void setPage(String pageNumber,int currentParagraphIndex,int currentElementIndex,int readAreaConfig){
		PageService.Instance().setPage(pageNumber, currentParagraphIndex, currentElementIndex,readAreaConfig);		
	}
	
	
	public void setPageStyle(int currentParagraphIndex,int currentElementIndex,TextStyle pageStyle){
		if(pageStyle != null){
			Long number = Position.caleNumber(currentParagraphIndex, currentElementIndex);
			pageStyleMap.put(number, pageStyle);
		}
	}
	
	public static int createModel(BookModel bookModel,int parserStatus,FormatPlugin plugin, Map<Integer, Map<Integer, Integer>> charWidthMap,Map<String, ReadAreaConfig> readAreaConfigMap,String cacheFileExtension) {
		// A plugin that is not built-in, or a null plugin, fails the instanceof test and yields
		// -1.
		if (plugin instanceof BuiltinFormatPlugin) {
			return ((BuiltinFormatPlugin) plugin).readModel(bookModel, readAreaConfigMap, charWidthMap, bookModel.bookEntity.type, cacheFileExtension, parserStatus);
		}
		return -1;
	}
	
	public void addTOCItem(String text, int paragraphIndex, int elementIndex) {
		// With no current entry yet the entry goes under catalogRoot, as leaveTOCItem falls back to.
		currentCatalogRoot = new Catalog(currentCatalogRoot != null ? currentCatalogRoot : catalogRoot);
		currentCatalogRoot.setTitle(text);
		// The packed start position is stored on the entry and registered with PageService under
		// the same key.
		Long tocEnd = Position.caleNumber(paragraphIndex, elementIndex);
		currentCatalogRoot.setParagraphNumber(tocEnd);
		PageService.Instance().setCatalog(tocEnd, currentCatalogRoot);
		
		// The static list keeps entries in the order added across all nesting levels, and the map
		// gives each entry its index there; for example the third entry added maps to 2.
		Catalog.BOOK_CATALOG_LIST.add(currentCatalogRoot);
		Catalog.BOOK_CATALOG_MAP.put(currentCatalogRoot, Catalog.BOOK_CATALOG_LIST.size() -1);
	}

	public void leaveTOCItem() {
		// Steps back out to the parent so the next addTOCItem adds a sibling; leaving a top-level
		// entry lands on catalogRoot, and leaving catalogRoot, whose parent is null, stays there.
		// Needs a prior addTOCItem, since a null current entry throws here.
		currentCatalogRoot = (Catalog) currentCatalogRoot.parent;
		if (currentCatalogRoot == null) {
			currentCatalogRoot = catalogRoot;
		}
	}
	
	public String getTest(){
		return "abc";
	}
	public String getTest(String name){
		return "abc = " + name;
	}
	public String getTest(int id){
		return "abc = " + id ;
	}
	public String getTest(String encoding,String path,int bookType){
		return "abc" +encoding + path + bookType;
	}
	
	public String getTest(int id,int id2){
		return "abc = "+id+id2;
	}
	
	//注册字体文件方法
	//fontFamilyList ⎯ 字体库中包含的字体
	public void registerFontFamilyList(String[] fontFamilyList) {
		FontManager.index(Arrays.asList(fontFamilyList));
	}

	//注册字体文件方法
	//entryId ⎯ 字体名称来源于fontFamilyList
	//regular ⎯ 表示 正常字体
	//bold ⎯ 表示 加重字体
	//italic ⎯ 表示 斜体
	//boldItalic ⎯ 表示 加重斜体
	public void registerFontEntry(String entryId, FileInfo regular, FileInfo bold, FileInfo italic, FileInfo boldItalic) {
		registerFontEntry(entryId, new FontEntry(entryId, regular, bold, italic, boldItalic));
	}
	
	//注册字体文件方法
	//entryId ⎯ 字体名称来源于fontFamilyList
	//entry ⎯ 字体文件来源关联与字体名称
	public void registerFontEntry(String entryId, FontEntry entry) {
		FontManager.Entries.put(entryId, entry);
	}

	//记录超链接编号对应的段落位置
	public void setHyperLink(int id, int paragraphIndex, int elementIndex) {
		// Reusing an id replaces its earlier target.
		Position hlPosition = new Position(paragraphIndex, elementIndex);
		hyperlinkPositionMap.put(id, hlPosition);
	}
	
	public void setImageIndex(long elementGlobleNumber,String url){
		
	}

	public TextModel getTextModel() {
		return textModel;
	}
	
	public Map<Long, TextStyle> getPageStyleMap() {
		return pageStyleMap;
	}
	
	public void resetCatalog(){
		PageService.Instance().clearCatalog();
	}

	
	//设置每个分页的开始段落号和段落内偏移号、阅读排版配置
	public void setPositionPageIndex(String key,int currentParagraphIndex,int elementIndex,int pageIndex){
		// One position can carry page 3 under one layout key and page 5 under another; repeating a
		// key for the same position overwrites its page.
		Long number = Position.caleNumber(currentParagraphIndex, elementIndex);
		Map<String, Integer> map = positionPageIndexMap.get(number);
		if(map == null){
			map = new HashMap<String, Integer>();
			positionPageIndexMap.put(number, map);
		}
		map.put(key, pageIndex);
	}
	
	/**
	 * The number is a hyperlink id recorded by setHyperLink; an id never recorded gives null.
	 */
	public Integer getNumberPageIndex(Integer number) {
		Position position = hyperlinkPositionMap.get(number);
		return position == null ? null : getPositionPageIndex(position);
	}
	
	/**
	 * The config key is read at call time; a position with no page recorded for the current config
	 * gives 0.
	 */
	public int getPositionPageIndex(Position position) {
		Map<String, Integer> map = positionPageIndexMap.get(position.currentNumber);
		String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
		if(map == null || !map.containsKey(key)){
			return 0;
		}
		return map.get(key);
	}

	public Map<Long, String> getImageIndexMap() {
		return imageIndexMap;
	}
	
	public void showWordFunction(){
		ReaderService.Instance().showWordSetting();
	}
	
	public synchronized void createTextModel(String id,
			String language,
			 int paragraphsCount,
			 int[] startEntryIndices,
			 int[] startEntryOffsets,
			 String directoryName,
			 String fileExtension,
			 int reserved) {
		// Later calls only reapply the paragraph count and tables; id, language, directory, file
		// extension and reserved from the first call stay.
		if(textModel != null){
			// The cast holds because TextPlainModel is the only kind of text model built here.
			TextPlainModel model = (TextPlainModel)textModel;
			model.init(paragraphsCount, startEntryIndices, startEntryOffsets);
		}else{
			// bookEntity.times must be set before the first call, since toString on a null times
			// throws.
			textModel = new TextPlainModel(id,
					language, 
					paragraphsCount, 
					startEntryIndices, 
					startEntryOffsets, 
					directoryName, 
					bookEntity.times.toString(), 
					fileExtension, 
					reserved, 
					FontManager);
		}
	}
	
}
