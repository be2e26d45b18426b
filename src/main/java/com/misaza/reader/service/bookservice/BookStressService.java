/*
 * Thin wrapper over native stress storage that turns the numeric book id into a string before each
 * native call.
 */
package com.misaza.reader.service.bookservice;

public class BookStressService {

    private native void saveOrUpdate(Stress stress);

    private native void loadStresses(String userId, String bookId);

    private native int deleteStress(String stressId, String userId);

    public void save(Stress stress) {
        saveOrUpdate(stress);
    }

    public int deleteStressById(String id, Long bookId) {
        // The book id is passed in the native parameter named userId, and a null bookId becomes
        // the string "null".
        return deleteStress(id, String.valueOf(bookId));
    }

    public void loadStressesForUser(String id, long bookId) {
        loadStresses(id, String.valueOf(bookId));
    }
}
