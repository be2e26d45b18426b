/*
 * Base for a named entry inside an archive: it keeps the archive and the entry name and reports
 * itself cached exactly when the archive does.
 */
package com.misaza.reader.service.file;

/**
 * An entry, by name, inside an archive file.
 */
public abstract class ArchiveEntryFileService extends AbstractFileService {
    protected final AbstractFileService myParent;
    protected final String myName;

    protected ArchiveEntryFileService(AbstractFileService parent, String name) {
        myParent = parent;
        myName = name;
    }

    @Override
    public boolean isCached() {
        return myParent.isCached();
    }
}
