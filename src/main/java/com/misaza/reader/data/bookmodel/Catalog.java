/*
 * A table-of-contents entry in the tree, holding a trimmed title and the packed position where it
 * starts. Two static collections, shared by all instances, list entries in the order BookModel
 * adds them and map each entry to its index.
 */
package com.misaza.reader.data.bookmodel;

import com.misaza.reader.data.AbstractTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalog extends AbstractTree {
	
	//目录全局链表
	public static List<Catalog> BOOK_CATALOG_LIST = new ArrayList<Catalog>();
	//目录和位置索引
	public static Map<Catalog, Integer> BOOK_CATALOG_MAP = new HashMap<Catalog, Integer>();
	
	private String title;                  //目录显示标题，如第一章 罗马帝国的崛起
	private Long paragraphNumber;
	
	/**
	 * Parentless constructor, used for roots such as BookModel.catalogRoot.
	 */
	protected Catalog() {
	}

	public Catalog(Catalog parent) {
		super(parent);
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		// A null title stays null; any other loses leading and trailing whitespace.
		this.title = title != null ? title.trim() : null;
	}

	public Long getParagraphNumber() {
		return paragraphNumber;
	}

	public void setParagraphNumber(Long paragraphNumber) {
		this.paragraphNumber = paragraphNumber;
	}




}
