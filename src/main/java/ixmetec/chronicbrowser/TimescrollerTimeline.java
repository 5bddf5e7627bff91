/*
 * Scrolls the timeline repeatedly in a background loop and speeds it up over time. Each pass
 * sleeps ipause milliseconds and publishes a TimelineScrollerParameters. onProgressUpdate hands it
 * to ButtonActions on the UI thread as a jump of that many events. Once the pause hits its floor,
 * the jump size grows instead, up to maxSteps. moveNext, movePrevious, setAccellerate and stop
 * change the volatile flags that the loop reads on each pass.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;

import ixmetec.chronicbrowser.buttons.ButtonActions;

public class TimescrollerTimeline extends AsyncTask<Void, TimescrollerTimeline.TimelineScrollerParameters, Void> {

    volatile boolean accellerate = true;
    volatile boolean directionup = true;
    volatile boolean brunning = true;
    int initialpause = 30;
    volatile int ipause = 30;
    int iminpause = 3;
    int imaxpause = 35;
    volatile boolean isRunning = false;
    int maxSteps = 60;
    /**
     * Number of events moved per published update. It is only raised, never reset, so a reversal
     * keeps the size already reached.
     */
    int currentSteps = 1;
    private ButtonActions buttonActions;

    /**
     * NEXT and PREVIOUS choose which ButtonActions jump method onProgressUpdate calls.
     */
    enum DIRECTION {PREVIOUS, NEXT}

    TimescrollerTimeline(ButtonActions buttonActions) {
        this.buttonActions = buttonActions;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(TimelineScrollerParameters... values) {

        // Only the first element is read; doInBackground publishes one object per call.
        int steps = values[0].steps;
        switch (values[0].direction) {
            case PREVIOUS:
                buttonActions.jumpPreviousTimelineEvent(steps);
                break;
            case NEXT:
                buttonActions.jumpNextTimelineEvent(steps);
                break;
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (brunning == true) {// forever
            SystemClock.sleep(ipause);

            if (accellerate == true)
                ipause -= 5;// accellerate
            else
                ipause += 5;

            // Slowing from 3 by 5 per pass gives 8, 13 … 38, so 7 slow passes end the loop.
            if (ipause > imaxpause) {
                brunning = false;
                isRunning = false;

            }
            // From 30, speeding up gives 25, 20, 15, 10, 5, 0, so the floor is reached on the
            // sixth pass. After that every pass drops below 3 again, so the step count rises by
            // one per pass: 2, 3 … and caps at 60.
            if (ipause < iminpause) {
                ipause = iminpause;
                currentSteps++;
                if (currentSteps > maxSteps) { currentSteps = maxSteps; }
            }

            // The step count rides along with each update, so later updates skip more events at
            // the same minimum pause.
            if (directionup == true) {
                publishProgress(new TimelineScrollerParameters(DIRECTION.NEXT, currentSteps));
            } else {
                publishProgress(new TimelineScrollerParameters(DIRECTION.PREVIOUS, currentSteps));
            }

        }

        return null;
    }

    void moveNext() {
        // A reversal resets only the pause to 30; currentSteps keeps its grown value.
        if (directionup == false) {
            ipause = initialpause;
            directionup = true;
        } else
            accellerate = true;
    }

    void movePrevious() {
        if (directionup == true) {
            ipause = initialpause;
            directionup = false;
        } else
            accellerate = true;
    }

    boolean isRunning() {
        return isRunning;
    }

    void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    void setAccellerate(boolean accellerate) {
        this.accellerate = accellerate;
    }

    void stop() {
        this.brunning = false;
    }

    /**
     * Inner holder for one progress update, pairing a direction with a step count.
     */
    class TimelineScrollerParameters {
        public TimelineScrollerParameters(DIRECTION direction1, int steps1) {
            direction = direction1;
            steps = steps1;
        }

        DIRECTION direction;
        int steps;
    }

}
