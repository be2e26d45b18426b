/*
 * Declares storage for books, per-user reading positions, stresses and stress styles. Books are
 * saved and looked up by id or by path; reading history is fetched per book and user and then
 * either stored or updated. Stresses are loaded by query or by book, user, key and label, counted,
 * saved singly or in bulk, commented and deleted, and a default stress style can be read or set
 * per data type and key.
 */
package com.misaza.reader.data.bookmodel;

import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.bookservice.StressStyle;

import java.util.List;

public interface BookStore {

	public void saveBook(BookEntity book);

	public BookEntity getBookByBookId(String id);
	
	public BookEntity getBookByPath(String bookPath);	
	
	public int countBook();
	
	public String getCoverUrl(BookEntity book);
	
	public String getDescription(BookEntity book);

	public BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId);

	public void updateBookReadHistory(BookEntity.BookReadHistory bookReadHistory);

	public void storeBookReadHistory(BookEntity.BookReadHistory bookReadHistory);

	public List<Stress> loadStresses(StressQueryParameter query);

	public void saveStress(Stress stress);

	public void saveStresses(List<Stress> notes);

	public List<Stress> loadRemoteStress(String bookId,String createUser, String key, String label);
	
	public int loadStressCount(StressQueryParameter query);
	
	public StressStyle getStressStyle(String type, int id);
	
	public List<StressStyle> stressStyles();
	
	public void saveStressStyle(StressStyle stressStyle);
	
	public void updateStressComment(Stress stress);
	
	public void deleteStress(Stress stress);
	
	public StressStyle getDefaultStressStyleByDataType(String dataType, Integer dataKey);

	public void setDefaultStressStyleByStyleId(String dataType, Integer dataKey, Integer styleId);
}
