/*
 * Opens a video element in an external app chosen by the system through an ACTION_VIEW intent,
 * picking among the element's sources by MIME type.
 */
package com.misaza.reader.page.action.inreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.misaza.reader.common.MimeType;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.struct.element.TextVideoElement;

import java.util.Map;

public class OpenVideoAction extends InReaderAction {

	public OpenVideoAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	@Override
	public void run(Object... obj) {
		// Anything but exactly one TextVideoElement argument is ignored.
		if(obj.length != 1) return;
		if(!(obj[0] instanceof TextVideoElement)) return;
		TextVideoElement textVideoElement = (TextVideoElement)obj[0];
		
		// Sources maps a MIME type string to a path; the same string serves as the lookup key and
		// as the intent type.
		Map<String, String> sources = textVideoElement.Sources;
		
		// Types are tried in TYPES_VIDEO order; the first type with a source path that an app can
		// view is opened.
		for(MimeType mime : MimeType.TYPES_VIDEO){
			String key = mime.toString();
			String path = sources.get(key);
			if(path != null){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if(path != null){
					Uri uri = Uri.parse(path);
					intent.setDataAndType(uri, key);
					try{
						baseActivity.startActivity(intent);
						break;
					}catch(ActivityNotFoundException e){
						continue;
					}
				}
				return;
			}
		}
	}
}
