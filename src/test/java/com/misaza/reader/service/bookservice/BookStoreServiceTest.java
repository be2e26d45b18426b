/*
 * Uses BookStoreService on the Robolectric application context to save, page, update and delete
 * stresses filtered by user, book and type. It also stores a stress style and makes it a user's
 * default, and loads stresses over HTTP from BackendServer. Each test creates its own store on
 * that context.
 */
package com.misaza.reader.service.bookservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's stress store, used the way ReaderService and the engine's sync use it. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives every stress the content "text N" and the range from (N, 0) to (N, 9), so a loaded row
     * can be identified by its paragraph index.
     */
    private static Stress stress(String userId, String bookId, Stress.StressType type, int paragraph) {
        Stress stress = new Stress();
        stress.userId = userId;
        stress.bookId = bookId;
        stress.stressType = type;
        stress.content = "text " + paragraph;
        stress.textStart = new Position(paragraph, 0);
        stress.textEnd = new Position(paragraph, 9);
        return stress;
    }

    @Test
    public void stressesArePagedByUserBookAndType() {
        BookStoreService store = new BookStoreService(context);
        // Saves 25 matching rows, then three rows that differ from the query by type, by user or
        // by book, which must not be counted.
        for (int i = 0; i < 25; i++) {
            store.saveStress(stress("u1", "b1", Stress.StressType.Stress, i));
        }
        store.saveStress(stress("u1", "b1", Stress.StressType.StressLine, 0));
        store.saveStress(stress("u2", "b1", Stress.StressType.Stress, 0));
        store.saveStress(stress("u1", "b2", Stress.StressType.Stress, 0));

        StressQueryParameter query = new StressQueryParameter("u1", "b1", Stress.StressType.Stress, 20, 0);
        assertEquals(25, store.loadStressCount(query));
        assertEquals(20, store.loadStresses(query).size());
        // next() moves the query on by one page of 20, so the second page holds the last 5 rows
        // and begins at paragraph 20, which is insertion order.
        List<Stress> rest = store.loadStresses(query.next());
        assertEquals(5, rest.size());
        assertEquals(20, rest.get(0).textStart.paragraphIndex);
        assertEquals(9, rest.get(0).textEnd.elementIndex);
        // A third page, starting at offset 40, is empty rather than an error.
        assertTrue(store.loadStresses(query.next().next()).isEmpty());

        Stress first = store.loadStresses(query).get(0);
        first.commentContent = "note";
        // Only the comment is written; the reload shows it on the first row.
        store.updateStressComment(first);
        assertEquals("note", store.loadStresses(query).get(0).commentContent);
        // a stress that comes back with its id (a sync) replaces the stored one
        first.content = "changed";
        store.saveStress(first);
        // Still 25, not 26: the save with an existing id did not add a row.
        assertEquals(25, store.loadStressCount(query));
        assertEquals("changed", store.loadStresses(query).get(0).content);
        store.deleteStress(first);
        // Deleting by the loaded stress removes exactly one row.
        assertEquals(24, store.loadStressCount(query));
    }

    @Test
    public void aSavedStyleBecomesTheFirstDefaultOfItsKind() {
        BookStoreService store = new BookStoreService(context);
        StressStyle style = new StressStyle();
        style.dataType = 2;
        style.foregroundColor = new ColorService(10, 20, 30);
        store.saveStressStyle(style);
        // style.id is filled in by saveStressStyle; it is null beforehand and intValue() would
        // throw.
        store.setDefaultStressStyleByStyleId("u1", style.id.intValue(), 2);
        assertEquals(new ColorService(10, 20, 30), store.getDefaultStressStyleByDataType("u1", 2).foregroundColor);
    }

    @Test
    public void remoteStressesComeFromTheServerTheAppSettingNames() {
        // with no server to answer there is nothing to load
        BackendServer.stop();
        // With the server stopped, loadRemoteStress returns an empty list rather than throwing.
        assertTrue(new BookStoreService(context).loadRemoteStress("app", "key", "1", "1").isEmpty());
        BackendServer.ensureStarted();
        List<Stress> stresses = new BookStoreService(context).loadRemoteStress("app", "key", "1", "1");
        // The server's reply holds two stresses: the first is a plain Stress with its text range,
        // the second carries a comment and a modify time.
        assertEquals(2, stresses.size());
        assertEquals(Stress.StressType.Stress, stresses.get(0).stressType);
        assertEquals("天还没有亮透，街口的早点铺", stresses.get(0).content);
        assertEquals(new Position(0, 12), stresses.get(0).textEnd);
        assertEquals("开头很有画面感", stresses.get(1).commentContent);
        assertEquals(1714608000000L, stresses.get(1).modifyTime.longValue());
    }
}
