/* Stand-in for the outside GalleLio reader library (not served): a highlight in a book. */
package com.gallelio.model;

public interface HighLight {
    enum HighLightAction { NEW, DELETE, MODIFY }

    String getUUID();
}
