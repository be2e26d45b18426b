package com.misaza.reader.service.bookservice;

import com.misaza.reader.sdk.ColorService;

/**
 * Colours of one kind (data type) of stress. isDefault 0 marks the default style of its kind, 1
 * any other.
 */
public class StressStyle {
    public Long id;
    public long dataType;
    public ColorService foregroundColor;
    public ColorService backgroundColor;
    public int isDefault = 1;
}
