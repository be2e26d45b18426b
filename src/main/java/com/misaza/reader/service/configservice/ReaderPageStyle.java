/*
 * Adds ColorService fields to PageStyle. Its styleName, backgroundFillMode and backgroundValue
 * hide the PageStyle fields of the same names, so code that goes through a PageStyle reference
 * reaches the inherited fields instead.
 */
package com.misaza.reader.service.configservice;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;

public class ReaderPageStyle extends PageStyle {

    public ColorService backgroundColorService;
    public ColorService textColorService;
    public ColorService catalogColorService;
    public ColorService pageNumberColorService;
    public ColorService timeColorService;
    public String styleName;
    public BackgroundFillMode backgroundFillMode;
    public String backgroundValue;

}
