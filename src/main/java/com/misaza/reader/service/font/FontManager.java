/*
 * Turns ordered lists of font-family names into stable integer indices and turns an index back
 * into font entries. For each family it uses the entry registered in Entries if there is one, and
 * otherwise a system entry. Both methods lock the manager, so indices are assigned and read one at
 * a time.
 */
package com.misaza.reader.service.font;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
	private final ArrayList<List<String>> myFamilyLists = new ArrayList<List<String>>();
	public final Map<String,FontEntry> Entries = Collections.synchronizedMap(new HashMap<String,FontEntry>());

	public synchronized List<FontEntry> getFamilyEntries(final int position) {
		try {
			final List<String> list = myFamilyLists.get(position);
			final ArrayList<FontEntry> entries = new ArrayList<FontEntry>(list.size());
			for (String family : list) {
				FontEntry entry = Entries.get(family);
				if (entry == null) {
					entry = FontEntry.systemEntry(family);
				}
				entries.add(entry);
			}
			return entries;
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Searches existing lists by equality, so the same families in the same order always get the
	 * same index. A new list is copied before it is stored, so later changes to the caller's list
	 * cannot alter the stored key.
	 */
	public synchronized int index(final List<String> familyList) {
		for (int i = 0; i < myFamilyLists.size(); ++i) {
			if (myFamilyLists.get(i).equals(familyList)) {
				return i;
			}
		}
		myFamilyLists.add(new ArrayList<String>(familyList));
		return myFamilyLists.size() - 1;
	}
}
