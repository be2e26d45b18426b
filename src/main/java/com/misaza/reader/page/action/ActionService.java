/*
 * Keeps one process-wide registry from string ids to Action objects and lets callers query or run
 * an action by id. Two setup methods fill it: setActionForInReader binds ids to actions that need
 * the reader activity, and setUserCommandToAction binds the font-size and selection-clear
 * commands. Every run goes through checkAndRun, so a disabled action is skipped, and an unknown id
 * does nothing.
 */
package com.misaza.reader.page.action;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.inreader.NoteShowPanelAction;
import com.misaza.reader.page.action.inreader.ProcessHyperlinkAction;
import com.misaza.reader.page.action.inreader.SearchAction;
import com.misaza.reader.page.action.inreader.SelectionCopyAction;
import com.misaza.reader.page.action.inreader.SelectionShowPanelAction;
import com.misaza.reader.page.action.inreader.SelectionStressAction;
import com.misaza.reader.page.action.inreader.ShareBookAction;
import com.misaza.reader.page.action.tool.ChangeFontSizeAction;
import com.misaza.reader.page.action.tool.MenuShowPanelAction;
import com.misaza.reader.page.action.tool.SelectionClearAction;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;

import java.util.HashMap;

public class ActionService {
	/**
	 * Static, so entries outlive any one activity; adding an id a second time replaces the earlier
	 * action.
	 */
	private static final HashMap<String, Action> myIdToActionMap = new HashMap<String, Action>();

	public static void addAction(String actionId, Action action) {
		myIdToActionMap.put(actionId, action);
	}

	public static boolean isActionEnabled(String actionId) {
		Action action = myIdToActionMap.get(actionId);
		return action != null && action.isEnabled();
	}

	public static boolean isActionVisible(String actionId) {
		Action action = myIdToActionMap.get(actionId);
		return action != null && action.isVisible();
	}

	public static void removeAction(String actionId) {
		myIdToActionMap.remove(actionId);
	}

	/**
	 * Unknown ids are ignored and the result of checkAndRun is dropped, so the caller cannot tell
	 * whether anything ran; runActionById reports that.
	 */
	public static void runAction(String actionId, Object... obj) {
		Action action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.checkAndRun(obj);
		}
	}

	/**
	 * Returns false for a null id, an unknown id or a disabled action. It passes no arguments, so
	 * run gets an empty array; a selection stress action then builds its stress from the current
	 * selection.
	 */
	public static boolean runActionById(String actionId) {
		if (actionId == null)
			return false;

		Action action = myIdToActionMap.get(actionId);
		return (action != null) ? action.checkAndRun() : false;
	}

	/**
	 * Must be called before these ids are used; until then runAction on them silently does
	 * nothing.
	 */
	public static void setActionForInReader(final ReaderActivity baseActivity, final ReaderService readerService) {
		ActionService.addAction("search", new SearchAction(baseActivity,
				readerService));
		ActionService.addAction("shareBook", new ShareBookAction(baseActivity,
				readerService));
		ActionService.addAction("handleStress", new NoteShowPanelAction(
				baseActivity, readerService));
		ActionService.addAction("selectionShowPanel",
				new SelectionShowPanelAction(baseActivity, readerService));
		ActionService.addAction("selectionCopyToClipboard",
				new SelectionCopyAction(baseActivity, readerService));

		// These five ids share one class and differ only in the stress type, which decides in run
		// whether the selection is saved, sent to the comment panel or shared.
		ActionService.addAction("selectionLine", new SelectionStressAction(
				Stress.StressType.StressLine, baseActivity, readerService));
		ActionService.addAction("selectionStress", new SelectionStressAction(
				Stress.StressType.Stress, baseActivity, readerService));
		ActionService.addAction("selectionNote", new SelectionStressAction(
				Stress.StressType.StressNote, baseActivity, readerService));
		ActionService.addAction("selectionCorrect", new SelectionStressAction(
				Stress.StressType.correct, baseActivity, readerService));
		ActionService.addAction("selection_panel_shared", new SelectionStressAction(
				Stress.StressType.shared, baseActivity, readerService));

		ActionService.addAction("menuShowPanel", new MenuShowPanelAction(
				baseActivity, readerService));
		ActionService.addAction("processHyperlink", new ProcessHyperlinkAction(
				baseActivity, readerService));
	}

	public static void setUserCommandToAction(final ReaderService readerService) {
		// Each call changes the font size by 2, up for increaseFont and down for decreaseFont.
		ActionService.addAction("increaseFont", new ChangeFontSizeAction(
				readerService, +2));
		ActionService.addAction("decreaseFont", new ChangeFontSizeAction(
				readerService, -2));
		ActionService.addAction("selectionClear", new SelectionClearAction(
				readerService));
	}
}
