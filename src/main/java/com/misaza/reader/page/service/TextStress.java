/*
 * Wraps a stored Stress record as a text mark over its text range, supplying the mark's colours
 * and identifiers. The range runs from the stress start to its end, or to the start again when no
 * end is stored. The background comes from the style found by the stress styleId, with fixed
 * fallback colours when there is no style service or no matching style.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressStyle;
import com.misaza.reader.service.bookservice.StressStyleService;
import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStress;

/**
 * 文字阴影
 */
public final class TextStress extends AbstractTextStress {
    public Stress stress;

    private static Position startPosition(Stress stress) {
        return stress.textStart;
    }

    /**
     * 结束位置
     *
     * @return Position
     */
    private static Position endPosition(Stress stress) {
        // With no stored end, start and end are the same position, so the range covers a single
        // point.
        return stress.textEnd == null ? stress.textStart : stress.textEnd;
    }

    /**
     * 构造函数
     */
    public TextStress(AbstractReadPaintService abstractReadPaintService,
                      Stress stress) {
        // The range is worked out by static helpers because the super call must come first, before
        // the stress field can be set.
        super(abstractReadPaintService, startPosition(stress), endPosition(stress));

        this.stress = stress;
    }


    @Override
    public Stress getStress() {
        return stress;
    }

    /**
     * 前景色
     *
     * @return ColorService
     */
    @Override
    public ColorService getForegroundColor() {
        // The foreground is one fixed colour for every stress, whatever its style.
        return new ColorService(200, 179, 300);
    }

    /**
     * 背景色
     *
     * @return ColorService
     */
    @Override
    public ColorService getBackgroundColor() {

        StressStyleService stressStyleService = StressStyleService
                .getStressStyleService();
        if (stressStyleService == null) {
            return new ColorService(100, 140, 200);
        } else {
            // Only styleId picks the style here; the first argument is always passed as null.
            StressStyle stressStyle = stressStyleService.getStressStyle(
                    null, stress.styleId);
            if (stressStyle != null) {
                return stressStyle.backgroundColor;
            } else {
                return new ColorService(100, 140, 300);
            }
        }


    }


    public Long getId() {
        return stress.getId();
    }

    public Long getNumber() {
        return stress.getNumber();
    }

}
