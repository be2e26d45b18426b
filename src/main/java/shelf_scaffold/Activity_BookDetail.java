/*
 * Shelf branch only, not a stand-in: the real Activity_BookDetail does not compile in this branch yet, and the
 * shelf's screens start it. Delete this folder (src/main/java/shelf_scaffold) when the detail branch
 * brings the real screen into the build.
 */
package com.talmevia.sc.activity;

import android.app.Activity;

public class Activity_BookDetail extends Activity {
}
