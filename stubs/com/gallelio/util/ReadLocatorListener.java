/* Stand-in for the outside GalleLio reader library (not served). */
package com.gallelio.util;

import com.gallelio.model.locators.ReadLocator;

public interface ReadLocatorListener {
    void saveReadLocator(ReadLocator readLocator);
}
