/*
 * Holds the current page index and the page count in static fields shared by all callers. Next and
 * previous are simply current plus or minus one, with no range check.
 */
package com.misaza.reader.service.text;

public final class PageIndexService {

	private static int current = 1;
	
	private static int totalPageNum = 0;
	
	public final static int getCurrentPageIndex(){
		return current;
	}
	
	public final static int getNext(){
		return current + 1;
	}
	
	public final static int getPrevious(){
		return current - 1;
	}
	
	public static int getTotalPageNum() {
		return totalPageNum;
	}
	
	public static void setCurrentPageIndex(int index){
		PageIndexService.current = index;
	}

	public static void setTotalPageNum(int totalPageNum) {
		PageIndexService.totalPageNum = totalPageNum;
	}
	
	
}
