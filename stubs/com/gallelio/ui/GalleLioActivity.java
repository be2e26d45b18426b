/*
 * Stand-in for the outside GalleLio reader library (not served): its reader screen. Opens the EPUB
 * with epublib and shows its text chapter by chapter, from the position the reader was given;
 * on leaving it reports where the user was through the ReadLocatorListener.
 */
package com.gallelio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelio.GalleLio;
import com.gallelio.model.locators.ReadLocator;
import com.talmevia.sc.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;

public class GalleLioActivity extends Activity {
    public static final String EXTRA_PATH = "gallelio.path";

    private final List<Resource> chapters = new ArrayList<>();
    private int index;
    private ScrollView scroll;
    private TextView text, prev, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallelio_reader);
        scroll = findViewById(R.id.gallelio_scroll);
        text = findViewById(R.id.gallelio_text);
        prev = findViewById(R.id.gallelio_prev);
        next = findViewById(R.id.gallelio_next);
        prev.setOnClickListener(v -> show(index - 1, 0));
        next.setOnClickListener(v -> show(index + 1, 0));
        try (InputStream in = new FileInputStream(getIntent().getStringExtra(EXTRA_PATH))) {
            Book book = new EpubReader().readEpub(in);
            ((TextView) findViewById(R.id.gallelio_title)).setText(book.getTitle());
            for (SpineReference ref : book.getSpine().getSpineReferences()) {
                chapters.add(ref.getResource());
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (chapters.isEmpty()) {
            Toast.makeText(this, "无法打开此书", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ReadLocator at = GalleLio.get().readLocator;
        int start = 0;
        if (at != null) {
            start = at.index;
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).getHref().equals(at.href)) {
                    start = i;
                }
            }
        }
        show(Math.max(0, Math.min(start, chapters.size() - 1)), at == null ? 0 : at.offset);
    }

    private void show(int chapter, int offset) {
        index = chapter;
        try {
            Resource r = chapters.get(chapter);
            String html = new String(r.getData(), r.getInputEncoding() == null ? "UTF-8" : r.getInputEncoding());
            text.setText(Html.fromHtml(html.replaceAll("(?s).*<body[^>]*>|</body>.*", "")));
        } catch (IOException e) {
            text.setText("");
        }
        prev.setEnabled(chapter > 0);
        next.setEnabled(chapter < chapters.size() - 1);
        scroll.post(() -> scroll.scrollTo(0, offset));
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalleLio reader = GalleLio.get();
        if (!chapters.isEmpty() && reader.readLocatorListener != null) {
            reader.readLocatorListener.saveReadLocator(new ReadLocator(chapters.get(index).getHref(), index, scroll.getScrollY()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && GalleLio.get().onClosedListener != null) {
            GalleLio.get().onClosedListener.onGalleLioClosed();
        }
    }
}
