/*
 * Shows three inflated layouts as swipeable pages in a ViewPager, with every layout and view id
 * looked up by name through AndroidAppService. Layout setup happens once in onCreate, while the
 * brightness call repeats on each start.
 */
package com.misaza.reader.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.service.ReaderUIService;
import com.misaza.reader.page.ui.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends Activity {
	private ImageAdapter myPagerAdapter;
	private View page1;
	private View page2;
	private View page3;
	private List<View> pageList;

	private AndroidAppService androidAppService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Created first because setContentView and every later id and layout lookup depend on it.
		androidAppService = new AndroidAppService(this);
		setContentView(androidAppService.getLayoutResource("image"));

		String fileName = getIntent().getExtras().getString("fileName");

		ViewPager viewPager = (ViewPager) this
				.findViewById(androidAppService.getIdResource("viewPager"));

		LayoutInflater inflater = this.getLayoutInflater();
		int page1ResId = androidAppService.getLayoutResource("page1");
		int page2ResId = androidAppService.getLayoutResource("page2");
		int page3ResId = androidAppService.getLayoutResource("page3");
		// Inflated with no parent so the adapter can attach each view to the pager itself.
		page1 = inflater.inflate(page1ResId, null);
		page2 = inflater.inflate(page2ResId, null);
		page3 = inflater.inflate(page3ResId, null);

		// List order sets the page order, so page1 appears first and page3 last.
		pageList = new ArrayList<View>();
		pageList.add(page1);
		pageList.add(page2);
		pageList.add(page3);
		myPagerAdapter = new ImageAdapter(pageList);
		viewPager.setAdapter(myPagerAdapter);

	}

	

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so it repeats each time the activity becomes visible again, not
		// only after onCreate.
		ReaderUIService.setBrightnessCurrentValue(this);
	}

}
