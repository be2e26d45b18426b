/*
 * Builds the drawer's view in code: three tab buttons over one list. Each tab, and each
 * show...Page call, sets the current page, refills the list and opens the drawer. fillList
 * rebuilds the titles and the matching positions from either the catalog tree handed to
 * updateCatalog or the stored bookmarks or notes of the open book. A tapped row looks up its
 * position, moves PageService to that page, closes the drawer and tells the callbacks. setUp must
 * run first; until then, opening and closing do nothing.
 */
package com.misaza.reader.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misaza.reader.data.AbstractTree;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.text.PageService;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's side drawer: the book's contents, its bookmarks and its notes. Choosing an entry
 * opens its page.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Receives the row index after the page has been changed and the drawer closed.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final int CATALOG = 0;
    private static final int BOOKMARKS = 1;
    private static final int NOTES = 2;

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mListView;
    private Catalog catalogRoot;
    private int page = CATALOG;
    /**
     * Kept parallel to titles: entry i of both belongs to list row i, so the two must always be
     * cleared and appended together.
     */
    private final List<Long> positions = new ArrayList<Long>();
    private final List<String> titles = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFF5F0E6);
        LinearLayout tabs = new LinearLayout(getActivity());
        addTab(tabs, "目录", CATALOG);
        addTab(tabs, "书签", BOOKMARKS);
        addTab(tabs, "笔记", NOTES);
        layout.addView(tabs);
        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        layout.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private void addTab(LinearLayout tabs, String text, final int tabPage) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(tabPage);
            }
        });
        tabs.addView(button);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view looked up here is the drawer that openDrawer, closeDrawer and
        // isDrawerOpen act on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void setmCallbacks(NavigationDrawerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void close() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public void initSideListView() {
        fillList();
    }

    /**
     * The tree is kept even while another tab is showing, so switching to the catalog later lists
     * it without another call.
     */
    public void updateCatalog(Catalog root) {
        catalogRoot = root;
        if (page == CATALOG) {
            fillList();
        }
    }

    public void showCatalogPage() {
        showPage(CATALOG);
    }

    public void showBookmarkPage() {
        showPage(BOOKMARKS);
    }

    public void showNotePage() {
        showPage(NOTES);
    }

    private void showPage(int page) {
        this.page = page;
        fillList();
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    /**
     * Fills the list with the entries of the current page and keeps each entry's position in the
     * book.
     */
    private void fillList() {
        positions.clear();
        titles.clear();
        if (page == CATALOG) {
            if (catalogRoot != null) {
                addCatalog(catalogRoot);
            }
        } else {
            addStresses(page == BOOKMARKS ? Stress.StressType.BookMark : Stress.StressType.StressNote);
        }
        if (mListView != null) {
            // A new adapter over titles is set each time; before onCreateView the list is null,
            // and only the data lists are filled.
            mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }
    }

    private void addCatalog(Catalog catalog) {
        for (AbstractTree tree : catalog.subtrees()) {
            Catalog child = (Catalog) tree;
            StringBuilder title = new StringBuilder();
            // Adds four spaces for each level beyond the first, so level 3 gets eight spaces. The
            // recursion below then places children right after their parent, depth first.
            for (int i = 1; i < child.level; i++) {
                title.append("    ");
            }
            titles.add(title.append(child.getTitle()).toString());
            positions.add(child.getParagraphNumber());
            addCatalog(child);
        }
    }

    private void addStresses(Stress.StressType type) {
        ReaderService readerService = ReaderService.Instance();
        // With no open book, the bookmark and note pages stay empty.
        if (readerService == null || readerService.bookModel == null) {
            return;
        }
        StressQueryParameter query = new StressQueryParameter(readerService.readerSDKParameterInfo.userId,
                readerService.bookModel.bookEntity.bookId, type, 20, 0);
        // Loads the stored marks 20 at a time starting at offset 0, moving on with query.next()
        // until a load returns an empty list.
        for (List<Stress> stresses; !(stresses = readerService.bookStoreService.loadStresses(query)).isEmpty(); query = query.next()) {
            for (Stress stress : stresses) {
                // A note shows its text with the comment on a second line; a bookmark shows only
                // its text.
                titles.add(type == Stress.StressType.StressNote ? stress.content + "\n" + stress.commentContent : stress.content);
                positions.add(stress.getNumber());
            }
        }
    }

    private void selectItem(int position) {
        // The row index selects the same index in positions, which holds the catalog paragraph
        // number or the mark's number for that row.
        Long number = positions.get(position);
        if (number != null) {
            PageService.Instance().gotoPage(PageService.Instance().getPageIndexByPosition(number));
        }
        close();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
