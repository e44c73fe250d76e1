/*
 * Hosts the general preferences fragment under a toolbar. When the user presses Up, it sends them
 * back to the home screen with the fragment tag it was launched with. The tag arrives as the
 * "cur_fg" extra in onCreate and is passed on as "start_fg" in onOptionsItemSelected, so both
 * extra names must match what HomeActivity sends and reads.
 */
package com.jalmezo.multimobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.HomeActivity;

public class SettingsActivity extends AppCompatActivity {

    private final String tag = "SettingsActivity";
    /**
     * Starts empty rather than null; getStringExtra replaces it with null when the launch intent
     * has no "cur_fg" extra.
     */
    private String currentFg = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actvity_settins);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupSettingsFragment();

        Intent intent = getIntent();
        if (intent != null) {
            currentFg = intent.getStringExtra("cur_fg");
            Log.d(tag, "onCreate: " + currentFg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void setupSettingsFragment() {

        ActionBar actionBar = getSupportActionBar();

        // Without a support action bar, neither the Up arrow nor the title is set, and the
        // preferences fragment is never added to home_container.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
            GeneralPrefsFragment fragment = new GeneralPrefsFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, fragment)
                    .commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // A null tag, from a missing extra, skips the relaunch and only finishes. An empty
                // one, left when there was no intent at all, still starts HomeActivity with
                // "start_fg" set to "".
                if (currentFg != null) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("start_fg", currentFg);
                    startActivity(intent);
                }
                this.finish();
                break;
            default:
                // Any other menu item falls through to the framework, and its result is returned
                // instead of true.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
