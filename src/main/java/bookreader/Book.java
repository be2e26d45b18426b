package bookreader;

/**
 * The book the app hands to ReaderManager: the reader SDK's book with an id getter.
 */
public class Book extends com.misaza.reader.sdk.Book {

    public String getId() {
        return id;
    }
}
