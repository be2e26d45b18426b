/*
 * Base for commands: checkAndRun calls run only when isEnabled holds, which by default mirrors
 * isVisible, and reports whether run was called.
 */
package com.misaza.reader.page.action;

public abstract class Action {

	public abstract void run(Object... obj);

	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return isVisible();
	}

	public final boolean checkAndRun(Object... obj) {
		if (!isEnabled()) {
			return false;
		}

		run(obj);

		return true;
	}
}
