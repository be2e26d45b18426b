/*
 * Builds four equal-width tabs in code, each an icon over a label, and keeps their views in
 * parallel arrays indexed 0 to 3. A tap runs select, which resets all four through initBtn and
 * highlights the tapped one. Only after that is the registered callback called with the index. The
 * bar starts with index 1 highlighted, and no callback is called for it.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmevia.sc.R;

/**
 * 底部导航栏: 书架、书城、文萃、我的。点击的按钮变绿并回调它的序号(0-3)
 */
public class BottomTabBar extends LinearLayout {

    public interface ICoallBack {
        void onClickButton(int id);
    }

    private static final String[] TITLES = {"书架", "书城", "文萃", "我的"};
    private static final int NORMAL = Color.parseColor("#888888");
    private static final int SELECTED = Color.parseColor("#47b751");

    public ImageView im_home;
    public TextView it_home;
    private final ImageView[] icons = new ImageView[4];
    private final TextView[] texts = new TextView[4];
    private ICoallBack callBack;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // 24 dp in pixels, truncated; at density 3 the icon is 72 px square.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 4; i++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            icons[i] = new ImageView(context);
            tab.addView(icons[i], new LayoutParams(size, size));
            texts[i] = new TextView(context);
            texts[i].setText(TITLES[i]);
            texts[i].setTextSize(12);
            tab.addView(texts[i]);
            // Final copy of the loop index, as the lambda requires.
            final int id = i;
            tab.setOnClickListener(v -> {
                select(id);
                if (callBack != null) {
                    callBack.onClickButton(id);
                }
            });
            // Zero width with weight 1 splits the bar into four equal columns.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The same objects as icons[0] and texts[0], so select and initBtn overwrite changes made
        // through these fields.
        im_home = icons[0];
        it_home = texts[0];
        // callBack is still null here, so the initial highlight notifies no one.
        select(1);
    }

    public void setonClick(ICoallBack callBack) {
        this.callBack = callBack;
    }

    /** Every button back to its unselected look. */
    public void initBtn() {
        for (int i = 0; i < 4; i++) {
            icons[i].setImageResource(R.drawable.tab_normal);
            texts[i].setTextColor(NORMAL);
        }
    }

    private void select(int id) {
        initBtn();
        // Tab 0 has its own selected drawable; the other three share tab_sel.
        icons[id].setImageResource(id == 0 ? R.drawable.home_sel : R.drawable.tab_sel);
        texts[id].setTextColor(SELECTED);
    }
}
