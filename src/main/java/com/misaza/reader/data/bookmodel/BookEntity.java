/*
 * Holds a book's id, type, file path, name and a times value, with a nested record of a user's
 * reading position in a book as paragraph and element indexes.
 */
package com.misaza.reader.data.bookmodel;

import java.io.Serializable;

public class BookEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bookId = "";
	public String type;
	public String path = "";
	public String bookName = "";							//书名
	public Long times;
	
	public static class BookReadHistory {
		public Integer id;
		public String bookId;
		public String userId;
		public Integer paragraphIndex;
		public long times;
		public Integer elementIndex;
	}	
}
