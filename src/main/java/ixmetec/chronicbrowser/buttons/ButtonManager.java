/*
 * Wires the activity's floating action buttons to a ButtonActions implementation, with each
 * listener forwarding a press to one callback, so no navigation logic lives here. The timeline and
 * world-map previous/next buttons each combine three listeners: a click steps once, a long click
 * starts continuous movement, and a touch listener calls the matching stop method when the finger
 * lifts. Zoom-in zooms on touch-down and vibrates once if still held after zoomLongClickDuration.
 * The menu fields and the show/hide methods keep a floating menu's items and background in step
 * with isMenuOpen.
 */
package ixmetec.chronicbrowser.buttons;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.version.VersionService;

public class ButtonManager {


    private boolean isMenuOpen;
    private final View menuItemSettings;
    private final View menuItemContact;
    private final View menuItemHelp;
    private final View menuItemInfo;
    private final  View menuBackGround;
    /**
     * Delay in milliseconds, passed to postDelayed, before a still-held zoom-in button vibrates.
     */
    private int zoomLongClickDuration = 1000;
    /**
     * Set on zoom-in ACTION_DOWN and cleared on ACTION_UP. The delayed vibration runnable reads it
     * to tell whether the press is still going.
     */
    private boolean isZoomInLongpressed;


    public ButtonManager(Context context, ButtonActions buttonActions, VersionService versionService, Resources resources){

        // The context must be the Activity whose layout holds these ids. Any other Context type
        // fails this cast, and an id missing from the layout gives a null view that fails when its
        // listener is set below.
        Activity activity = ((Activity) context);

        //top buttons left
        FloatingActionButton buttonChronologyUp = activity.findViewById(R.id.chronology_up);
        FloatingActionButton buttonChronologyDown = activity.findViewById(R.id.chronology_down);

        //top buttons right
        FloatingActionButton buttonTimelineUp = activity.findViewById(R.id.action_up);
        FloatingActionButton buttonTimelineDown = activity.findViewById(R.id.action_down);

        //down buttons left
        //timeline
        final FloatingActionButton buttonPrevious = activity.findViewById(R.id.action_previous_timeline);
        final FloatingActionButton buttonPreviousMap = activity.findViewById(R.id.action_previous_worldmap);
        final FloatingActionButton buttonNext = activity.findViewById(R.id.action_next_timeline);
        final FloatingActionButton buttonNextMap = activity.findViewById(R.id.action_next_worldmap);

        isMenuOpen = false;
        menuItemSettings = activity.findViewById(R.id.menu_item_settings_timeline);
        menuItemInfo = activity.findViewById(R.id.menu_item_info_timeline);
        menuItemHelp = activity.findViewById(R.id.menu_item_help_timeline);
        menuItemContact = activity.findViewById(R.id.menu_item_contact_timeline);
        menuBackGround = activity.findViewById(R.id.fabBGLayout);

        //down buttons right
        FloatingActionButton buttonMapZoomIn = activity.findViewById(R.id.action_zoom_in);
        FloatingActionButton buttonMapZoomOut = activity.findViewById(R.id.action_zoom_out);


        buttonMapZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.mapZoomIn();
            }
        });


        // This touch listener returns true, so the view's built-in click handling never sees these
        // events. The zoom step happens here, once per ACTION_DOWN, and holding the button does
        // not repeat it.
        buttonMapZoomIn.setOnTouchListener(new View.OnTouchListener() {

            // Created while the buttons are set up on the main thread, so the Handler posts to the
            // main thread's looper.
            private final Handler mainHandler = new Handler();
            // vibrate when the button is still held after the long click duration
            private final Runnable vibrateIfHeld = new Runnable() {
                @Override
                public void run() {
                    if (isZoomInLongpressed) {
                        final Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                        // One 100 ms pulse, only as feedback that the hold passed the delay; no
                        // further zoom is triggered.
                        vibe.vibrate(100);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonActions.mapZoomIn();
                    isZoomInLongpressed = true;
                    // Removing any pending runnable before posting makes a quick second press
                    // restart the delay rather than queue two vibrations. For example, press at 0
                    // ms, release, press again at 400 ms: only the check at 1400 ms remains.
                    mainHandler.removeCallbacks(vibrateIfHeld);
                    mainHandler.postDelayed(vibrateIfHeld, zoomLongClickDuration);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // If the button is released before the delay ends, the runnable finds the flag
                    // false and does not vibrate.
                    isZoomInLongpressed = false;
                }
                return true; // return is important...
            }
        });


        buttonChronologyUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonActions.chronicUp();
            }
        });



        buttonChronologyDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonActions.chronicDown();
            }
        });

        buttonTimelineUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonActions.timelineUp();
            }
        });



        buttonTimelineDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonActions.timelineDown();
            }
        });


        buttonMapZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                buttonActions.mapZoomOut();
            }
        });


        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.previousTimelineEvent();
            }

        });
        // A click steps one event and a long click starts continuous movement, which the shared
        // touch listener below stops on release.
        buttonPrevious.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.movePreviousTimelineEvents();
                return false;
            }
        });

        // Shared by the timeline previous and next buttons. Masking with ACTION_MASK strips the
        // pointer-index bits so the comparison matches the plain action. Returning false leaves
        // the event to the view, so its click and long-click listeners still fire.
        View.OnTouchListener stopTimeScrolling = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    buttonActions.stopScrollingTimelineEvents();
                }
                return false;
            }
        };


        buttonPrevious.setOnTouchListener(stopTimeScrolling);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.nextTimelineEvent();
            }

        });

        buttonNext.setOnTouchListener(stopTimeScrolling);
        buttonNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.moveNextTimelineEvents();
                return false;
            }
        });


        //##################################

        buttonPreviousMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.previousWorldMapEvent();
            }

        });

        // A view keeps only one OnTouchListener, so this timeline handler is replaced further down
        // by stopTimeScrollingMap. In the end the button stops world-map scrolling on release.
        buttonPreviousMap.setOnTouchListener(stopTimeScrolling);

        buttonPreviousMap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.movePreviousWorldMapEvents();
                return false;
            }
        });

        buttonNextMap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.moveNextWorldMapEvents();
                return false;
            }
        });


        View.OnTouchListener stopTimeScrollingMap = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return  stopTimeScrollingMap(event, buttonActions);
            }
        };

        buttonPreviousMap.setOnTouchListener(stopTimeScrollingMap);

        buttonNextMap.setOnTouchListener(stopTimeScrollingMap);



        buttonNextMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.nextWorldMapEvent();
            }

        });



    }


    /**
     * Animates the items back to their rest position and hides the background at once. The items
     * become GONE only when the settings item's animation ends.
     */
    private void hideMenu() {
        isMenuOpen = false;
         menuItemInfo.animate().translationY(0);
         menuItemContact.animate().translationY(0);
         menuItemHelp.animate().translationY(0);
         menuItemSettings.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener stays on the settings item's animator, so it also runs after a
                // later showMenu animation, and a show can also start during a hide. This check
                // keeps the items visible in both cases.
                if (!isMenuOpen) {
                    menuItemContact.setVisibility(View.GONE);
                    menuItemHelp.setVisibility(View.GONE);
                    menuItemSettings.setVisibility(View.GONE);
                    menuItemInfo.setVisibility(View.GONE);

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        menuBackGround.setVisibility(View.GONE);

    }


    /**
     * Stacks the items along Y at multiples of size; for example, size 60 gives contact 60, info
     * 120, help 180 and settings 240. Visibility is set before animating so the movement is seen.
     */
    private void showMenu(float size) {

        isMenuOpen = true;
        menuBackGround.setVisibility(View.VISIBLE);
        menuItemInfo.setVisibility(View.VISIBLE);
        menuItemSettings.setVisibility(View.VISIBLE);
        menuItemContact.setVisibility(View.VISIBLE);
        menuItemHelp.setVisibility(View.VISIBLE);
        menuItemContact.animate().translationY(size * 1);
        menuItemInfo.animate().translationY(size * 2);
        menuItemHelp.animate().translationY(size * 3);
        menuItemSettings.animate().translationY(size * 4);

    }


    /**
     * Map counterpart of stopTimeScrolling, with the same action masking. Returning false keeps
     * click and long-click handling on the map buttons working.
     */
    private boolean stopTimeScrollingMap(MotionEvent event, ButtonActions buttonActions) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            buttonActions.stopScrollingWorldMapEvents();
        }
        return false;
    }


}
