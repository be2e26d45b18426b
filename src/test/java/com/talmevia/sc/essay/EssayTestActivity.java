/*
 * Gives EssayFragment a bare FrameLayout with the id android.R.id.custom and attaches it with
 * commitNow in onCreate. Its views exist as soon as setup() returns, and tests reach it through
 * the package-private field.
 */
package com.talmevia.sc.essay;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts the essays tab on its own, as MainActivity's pager would. */
public class EssayTestActivity extends AppCompatActivity {

    EssayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(android.R.id.custom);
        setContentView(root);
        fragment = new EssayFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
    }
}
