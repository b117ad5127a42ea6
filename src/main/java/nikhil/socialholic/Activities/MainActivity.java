/*
 * Hosts the home and category screens in one container, swapped by the bottom navigation. It keeps
 * the chosen language under "language" in the "languageFilter" preferences. A home screen
 * registers through setLanguageSelectionListener. A pick in the language dialog saves the choice
 * and then calls that listener, which every swap clears so that only the current screen is told.
 * On a start with nothing saved, the dialog opens at once.
 */
package nikhil.socialholic.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import nikhil.socialholic.Fragments.CategoryFragment;
import nikhil.socialholic.Fragments.HomeFragment;
import nikhil.socialholic.Interfaces.LanguageSelectionListener;
import nikhil.socialholic.R;

/**
 * The start: hosts HomeFragment and CategoryFragment behind a bottom navigation, and owns the
 * language choice that HomeFragment filters its feed by.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds at most one listener at a time; null until the shown fragment registers.
     */
    private LanguageSelectionListener languageSelectionListener;
    private SharedPreferences spfLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        spfLanguage = getSharedPreferences("languageFilter", Context.MODE_PRIVATE);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than nav_category, home included, shows a newly built
                // HomeFragment; an earlier instance is never reused.
                if (item.getItemId() == R.id.nav_category) {
                    showFragment(new CategoryFragment());
                } else {
                    showFragment(new HomeFragment());
                }
                return true;
            }
        });

        // After recreation the fragment manager restores the earlier fragment, so only a first
        // start adds the home screen here.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        // HomeFragment filters by "0" until a language is saved, which matches no caption.
        if (!spfLanguage.contains("language")) {
            showLanguageChoice();
        }
    }

    private void showFragment(Fragment fragment) {
        // A HomeFragment that is being replaced must not be told of a later choice; a new one
        // registers itself again.
        languageSelectionListener = null;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Replaces any listener registered earlier.
     */
    public void setLanguageSelectionListener(LanguageSelectionListener languageSelectionListener) {
        this.languageSelectionListener = languageSelectionListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_language) {
            showLanguageChoice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLanguageChoice() {
        // The clicked index reads from this same array, so the saved value is the displayed string
        // itself. For example, item 2 saves "Hindi" in HomeFeedTest.
        final String[] languages = getResources().getStringArray(R.array.languages);
        new AlertDialog.Builder(this)
                .setTitle(R.string.language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() writes to disk later but updates the in-memory preferences at
                        // once, so the listener called next already sees the new language.
                        spfLanguage.edit().putString("language", languages[which]).apply();
                        if (languageSelectionListener != null) {
                            languageSelectionListener.onLanguageSelected();
                        }
                    }
                })
                .show();
    }
}
