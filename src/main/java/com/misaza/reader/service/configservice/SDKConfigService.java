/*
 * Forwards reader settings to a per-user ConfigCoreService that the constructor builds. Some
 * setters swap null or non-positive input for a fixed default before storing it. Others (current
 * page style, text size, line spacing, animation type, screen orientation, background colour,
 * brightness) write only while the core service still returns null for that value, so later calls
 * cannot override it. Closing the reader, clearing a book's parsed cache and setting the typeface
 * go to ReaderService instead. The constructor must run first, because every instance setter
 * writes through configCoreService.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.graphics.Typeface;

import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.TextSize;

import java.util.List;

public class SDKConfigService {
	private ConfigCoreService configCoreService;

	/**
	 * Builds the core service for this user with the application context, then also passes it to
	 * the static ConfigCoreService setter; each new SDKConfigService builds and passes a new
	 * instance.
	 */
	public SDKConfigService(String userId) {
		configCoreService = new ConfigCoreService(userId, ReaderApplication
				.getContext());
		ConfigCoreService.setConfigCoreService(configCoreService);
	}

	 /**
	  * 关闭小说阅读器activity
	  */
	 public void exitReader()
	 {
		 ReaderService.Instance().exitReader();
	 }
	 
	 /**
	  * Static, so it can be called without creating an instance; it only delegates to
	  * ReaderService.
	  */
	 public static void clearBookParsedCache(Book book,Context context)
	 {
		 ReaderService.clearBookParsedCache(book, context);
	 }

	/**
	 * 设置自定义配置服务
	 */
	public void setCustomServivce(CustomService customServivce) {
		configCoreService.setCustomServivce(customServivce);
	}

	public void setTypefaceSwitchEnable(boolean enable) {
		configCoreService.setTypefaceSwitchEnable(enable);
	}

	public void setTwoColumView(boolean isViewCol) {
		configCoreService.setTwoColumnView(isViewCol);
	}

	public void setStressColor(ColorService stressColor) {
		// A null colour is replaced by a fixed default, so this method never hands null to the
		// core service.
		if (stressColor == null) { // 如果没有设置则使用默认颜色
			stressColor = new ColorService(217, 118, 71);
		}

		configCoreService.setStressColor(stressColor);
	}

	public void setStressLineColor(ColorService stressLineColor) {
		// Like the stress colour, a null argument falls back to a fixed default colour.
		if (stressLineColor == null) {
			stressLineColor = new ColorService(255, 0, 0);
		}
		configCoreService.setStressLineColor(stressLineColor);
	}

	public void setStressLineThickness(int stressLineThickness) {
		// Zero or negative thickness falls back to 3, for example -1 becomes 3; positive values
		// pass unchanged.
		if (stressLineThickness <= 0) {
			stressLineThickness = 3;
		}
		configCoreService.setStressLineThickness(stressLineThickness);
	}

	public void setVisitedHyperlinkText(ColorService visitedHyperlinkTextColor) {
		configCoreService.setVisitedHyperlinkTextColor(visitedHyperlinkTextColor);
	}

	public void setSelectionBackgroundColor(
			ColorService selectionBackgroundColor) {
		configCoreService
				.setSelectionBackgroundColor(selectionBackgroundColor);
	}

	public void setHighlightingBackgroundColor(
			ColorService highlightingBackgroundColor) {
		configCoreService
				.setHighlightingBackgroundColor(highlightingBackgroundColor);
	}

	public void setAnimationSpeedFactor(float animationSpeedFactor) {
		configCoreService.setAnimationSpeedFactor(animationSpeedFactor);
	}

	public void setHyperlinkText(ColorService hyperlinkTextColor) {
		configCoreService.setHyperlinkTextColor(hyperlinkTextColor);
	}

	public void setSelectionForegroundColor(
			ColorService selectionForegroundColor) {
		configCoreService
				.setSelectionForegroundColor(selectionForegroundColor);
	}

	public void setHighlightingForegroundColor(
			ColorService highlightingForegroundColor) {
		configCoreService
				.setHighlightingForegroundColor(highlightingForegroundColor);
	}

	public void setAnimationSpeed(int animationSpeed) {
		configCoreService.setAnimationSpeed(animationSpeed);
	}

	/**
	 * Paired with setHideCatalog, which writes false to the same flag.
	 */
	public void setShowCatalog() {
		configCoreService.setIsShowCatalog(true);
	}

	public void setHideCatalog() {
		configCoreService.setIsShowCatalog(false);
	}

	public void setTypeface(Typeface userTypeface) {
		// The typeface goes to the static ReaderService rather than to this user's core service.
		ReaderService.setTypeface(userTypeface);
	}

	public void setShowPageNumber(boolean showPageNumber) {
		configCoreService.setShowPageNumber(showPageNumber);
	}

	

	public void setFooterHeight(int footerHeight) {
		// Stored through the generic name-keyed integer setter under the key "footerHeight" rather
		// than through a dedicated setter.
		configCoreService.setIntegerValueByName("footerHeight", footerHeight);
	}

	public void setHorizontalScrolling(boolean horizontalScrolling) {

	}

	public void setShareEnable(boolean shareEnable) {
		configCoreService.setShareEnable(shareEnable);
	}

	public void setFooterNGForegroundUnread(
			ColorService footerNGForegroundUnread) {
		configCoreService
				.setVisitedHyperlinkTextColor(footerNGForegroundUnread);
	}

	public void setFooterNGForeground(ColorService footerNGForeground) {
		configCoreService.setVisitedHyperlinkTextColor(footerNGForeground);
	}

	public void setFooterNGBackground(ColorService footerNGBackground) {
		configCoreService.setVisitedHyperlinkTextColor(footerNGBackground);
	}

	public void setFooterFill(ColorService footerFill) {
		configCoreService.setVisitedHyperlinkTextColor(footerFill);
	}

	public void setIsShowBattery(boolean isShowBattery) {
		configCoreService.setShowBattery(isShowBattery);
	}

	public void setIsShowTime(boolean isShowTime) {
		configCoreService.setShowTime(isShowTime);
	}

	public void setIsShowProgressAsPercentage(boolean isShowProgressAsPercentage) {

	}

	public void setIsShowProgressAsPages(boolean isShowProgressAsPages) {

	}

	public void setScrollbarType(int scrollbarType) {

	}

	public void setCurrentPageStyle(String currentPageStyle) {
		// Takes effect only while no page style is stored; once one exists, later calls are
		// silently ignored.
		if (configCoreService.getCurrentPageStyle() == null) {
			configCoreService.setCurrentPageStyle(currentPageStyle);
		}
	}

	public void setPageStyle(List<PageStyle> pageStyle) {
		configCoreService.setPageStyle(pageStyle);
	}

	public void setTextSize(TextSize textSize) {
		// Same write-once rule as the page style: an existing text size is never replaced.
		if (configCoreService.getTextSize() == null) {
			configCoreService.setTextSize(textSize);
		}
	}

	public void setUpDownSpace(int upDownSpace) {
		// Non-positive spacing becomes 30, for example 0 is stored as 30.
		if (upDownSpace <= 0) {
			upDownSpace = 30;
		}
		configCoreService.setUpDownSpace(upDownSpace);
	}

	public void setLeftRigthSpace(int leftRigthSpace) {
		// Same fallback as the vertical spacing: 0 or less is stored as 30.
		if (leftRigthSpace <= 0) {
			leftRigthSpace = 30;
		}
		configCoreService.setLeftRigthSpace(leftRigthSpace);
	}

	public void setLineSpacing(LineSpace lineSpacing) {
		// Write-once: ignored if a line spacing is already stored.
		if (configCoreService.getLineSpace() == null) {
			configCoreService.setLineSpace(lineSpacing);
		}
	}

	public void setAnimationType(AnimationType animationType) {
		// Write-once: ignored if an animation type is already stored.
		if (configCoreService.getAnimationType() == null) {
			configCoreService.setAnimationType(animationType);
		}
	}

	public void setScreenOrientation(ScreenOrientation screenOrientation) {
		// Write-once: ignored if a screen orientation is already stored.
		if (configCoreService.getScreenOrientation() == null) {
			configCoreService.setScreenOrientation(screenOrientation);
		}
	}

	public void setBackgroundColor(ColorService backgroundColor) {
		// Write-once: ignored if a background colour is already stored.
		if (configCoreService.getBackgroundColor() == null) {
			configCoreService.setBackgroundColor(backgroundColor);
		}
	}

	public void setScreenBrightness(int screenBrightness) {
		// Clamping happens only inside the write-once check, for example 150 is stored as 100 and
		// -5 as 0; if a brightness already exists, the argument is dropped entirely.
		if (configCoreService.getScreenBrightness() == null) {
			if (screenBrightness < 0) {
				screenBrightness = 0;
			}

			if (screenBrightness > 100) {
				screenBrightness = 100;
			}
			configCoreService.setScreenBrightness(screenBrightness);
		}
	}

	public void setWallpaper(String wallpaper) {
		// The path is passed straight through, with no null check.
		configCoreService.setWallpaperPath(wallpaper);

	}
}
