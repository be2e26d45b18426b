/*
 * Stand-in for the multi-image-selector library's picker (not served). Lists the device's images
 * from MediaStore, newest first; a tap checks or unchecks one, up to "max_select_count", and
 * "完成" returns RESULT_OK with the checked paths under "select_result". Paths in "default_list"
 * start checked. It offers no camera ("show_camera" is not honoured).
 */
package multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the images as a plain list of file path strings, where the library's picker shows a
 * thumbnail grid with switching between folders.
 */
public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("max_select_count", 9);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (c != null && c.moveToNext()) {
            paths.add(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        list = new ListView(this);
        // Always multi-choice: the select_count_mode extra, which in the library switches the
        // picker to choosing a single image, is read nowhere here.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> chosen = getIntent().getStringArrayListExtra("default_list");
        for (int i = 0; chosen != null && i < paths.size(); i++) {
            list.setItemChecked(i, chosen.contains(paths.get(i)));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (selected().size() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            }
        });
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected()));
            finish();
        });
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private ArrayList<String> selected() {
        ArrayList<String> out = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                out.add(paths.get(i));
            }
        }
        return out;
    }
}
