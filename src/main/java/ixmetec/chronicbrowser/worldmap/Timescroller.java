/*
 * Steps the map through events on a background thread, starting with a 300 ms pause between steps.
 * While accelerating, the pause shrinks by 20 ms per step; below 100 ms it is held at 100 ms and
 * each step moves three events. With acceleration off the pause grows by 20 ms, and the loop ends
 * once it passes 350 ms. moveNext and movePrevious, called from other threads, either reverse
 * direction with a reset pause or switch acceleration back on; each step asks the UI thread to
 * redraw the view.
 */
package ixmetec.chronicbrowser.worldmap;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

/**
 * Scroll the Time Nice
 */
public class Timescroller extends AsyncTask<Void, String, Void> {
    View view;

    MapManager mapmanager;

    volatile boolean bbeschleunigen = true;
    volatile boolean directionup = true;
    volatile boolean brunning = true;
    int initialpause = 300;//start of the acceleration
    volatile int ipause = initialpause;//pause in ms
    int iminpause = 100;
    int imaxpause = 350;


    volatile boolean bTimeScrollerTaskrunning = false;

    public Timescroller(View v, MapManager mapman) {
        view = v;
        mapmanager = mapman;

    }

    @Override
    protected Void doInBackground(Void... arg0) {

        while (brunning) {
            SystemClock.sleep(ipause);

            if (bbeschleunigen)
                ipause = ipause - 20;
            else
                ipause = ipause + 20;

            // The event below still fires on this last pass; the loop exits when it next checks
            // brunning.
            if (ipause > imaxpause) {
                brunning = false;
                bTimeScrollerTaskrunning = false;
            }
            // From 300 ms the eleventh step reaches 80 ms, so this branch fires from then on,
            // giving a steady 100 ms tick.
            if (ipause < iminpause) {
                ipause = iminpause;
                if (directionup) {
                    mapmanager.nextEvent();
                    mapmanager.nextEvent();
                } else {
                    mapmanager.previousEvent();
                    mapmanager.previousEvent();
                }
            }

            if (directionup) {
                mapmanager.nextEvent();

            } else {
                mapmanager.previousEvent();
            }

            publishProgress("ipause : " + ipause);


        }
        return null;
    }

    public boolean isBbeschleunigen() {
        return bbeschleunigen;
    }

    public boolean isbTimeScrollerTaskrunning() {
        return bTimeScrollerTaskrunning;
    }

    public void moveNext() {
        if (!directionup) {//from past to future
            ipause = initialpause;
            directionup = true;
        } else {//already moving
            bbeschleunigen = true;
        }
    }

    public void movePrevious() {
        if (directionup) {//from future to past
            ipause = initialpause;
            directionup = false;
        } else {// already moving
            bbeschleunigen = true;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread after each publishProgress, so the map redraws once per step.
        view.invalidate();
    }

    public void setBbeschleunigen(boolean bbeschleunigen) {
        this.bbeschleunigen = bbeschleunigen;
    }

    public void setbTimeScrollerTaskrunning(
            boolean bTimeScrollerTaskrunning) {
        this.bTimeScrollerTaskrunning = bTimeScrollerTaskrunning;
    }

    public void stop() {
        brunning = false;
    }
}
