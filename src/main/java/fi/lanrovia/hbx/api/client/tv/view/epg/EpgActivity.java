/*
 * Hosts the current/next EPG fragment in the epg_container view and animates it in each time the
 * activity resumes. onCreate reads the mode extra, reuses a fragment the fragment manager already
 * holds in the container or else adds a new hidden one, and loads two 500 ms slide animations.
 * onResume shows the fragment, slides the container in from below and reveals the title sliding in
 * from above. onPause hides both again, so each resume replays the entrance. onResume and onPause
 * depend on onCreate having set every field.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity;

import java.io.Serializable;

/**
 * Activity to host EPG fragment.
 */
public class EpgActivity extends TVDataAccessActivity {
    /**
     * Intent extra key whose Serializable value selects the Mode.
     */
    public static final String MODE = "mode";

    public View containerView;
    public View titleView;
    public CurrentNextEpgFragment currentNextFragment;
    public Animation slideInAboveAnimation;
    public Animation slideInBelowAnimation;

    /**
     * @see Activity#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epg);

        titleView = findViewById(R.id.epg_title);
        // Starts invisible so onResume can reveal it together with its slide-in animation.
        titleView.setVisibility(View.INVISIBLE);
        containerView = findViewById(R.id.epg_container);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final Serializable modeArgument = getIntent().getSerializableExtra(MODE);
        // A missing extra or a value of another type both fall back to CURRENT_NEXT.
        final Mode mode = modeArgument != null && modeArgument instanceof Mode ?
                (Mode) modeArgument : Mode.CURRENT_NEXT;

        // Copies the extras so the fragment gets its own Bundle; with no extras it gets an empty
        // one.
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();

        switch (mode) {
            case CURRENT_NEXT: {
                // After recreation the fragment manager restores the fragment already in the
                // container, so a new one is added only when none is found.
                currentNextFragment = (CurrentNextEpgFragment) getSupportFragmentManager().findFragmentById(R.id.epg_container);
                if (currentNextFragment == null) {
                    currentNextFragment = new CurrentNextEpgFragment();
                    currentNextFragment.setArguments(arguments);
                    // Added hidden; onResume, which runs after onCreate, shows it.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.epg_container, currentNextFragment)
                            .hide(currentNextFragment)
                            .commit();
                }
                slideInBelowAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_below);
                slideInBelowAnimation.setDuration(500);
                slideInAboveAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_above);
                slideInAboveAnimation.setDuration(500);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported mode.");
        }
    }

    @Override
    public void initData() {
    }

    /**
     * @see Activity#onPause
     */
    @Override
    public void onPause() {
        titleView.setVisibility(View.INVISIBLE);
        // Hiding here pairs with the show in onResume, so each resume reveals the fragment again
        // alongside the container animation.
        getSupportFragmentManager().beginTransaction().hide(currentNextFragment).commit();
        super.onPause();
    }

    /**
     * @see Activity#onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        getSupportFragmentManager().beginTransaction().show(currentNextFragment).commit();
        containerView.startAnimation(slideInBelowAnimation);
        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(slideInAboveAnimation);
    }

    /**
     * Represents the EPG viewing mode.
     */
    public enum Mode {
        CURRENT_NEXT
    }
}
