/*
 * Drives an auto-repeating world map scroll. doInBackground loops, sleeping ipause milliseconds
 * and then publishing one event name per pass, and onProgressUpdate turns each name into a next or
 * previous call on the activity on the UI thread. moveNext, movePrevious and setAccellerate change
 * the shared volatile flags from outside the loop, so a running scroll can be reversed or slowed
 * down. The loop ends when stop is called or when slowing pushes ipause past imaxpause.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;

public class TimescrollerMap extends AsyncTask<Void, String, Void> {

	volatile boolean accellerate = true;
	volatile boolean directionup = true;
	volatile boolean brunning = true;
	/**
	 * Value that ipause is reset to when moveNext or movePrevious reverses direction.
	 */
	int initialpause = 300;
	volatile int ipause = 300;
	int iminpause = 100;
	int imaxpause = 350;
	/**
	 * Only cleared inside this class, when the pause runs past the maximum; setRunning must set
	 * it.
	 */
	volatile boolean isRunning = false;
	private InteractActivityNew interactActivityNew;

	TimescrollerMap(InteractActivityNew interactActivityNew) {

		this.interactActivityNew = interactActivityNew;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		switch (values[0]) {
		case "nextWorldMapEvent":
			interactActivityNew.nextWorldMapEvent();
			break;
		case "previousWorldMapEvent":
			interactActivityNew.previousWorldMapEvent();
			break;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (brunning == true) {// forever

			SystemClock.sleep(ipause);

			if (accellerate == true)
				ipause -= 20;// accellerate
			else
				ipause += 20;

			// Slowing from the 100 minimum by 20 per pass gives 120, 140 … 360, so the loop ends
			// after 13 slow passes, once 360 exceeds 350.
			if (ipause > imaxpause) {
				brunning = false;
				isRunning = false;
			}
			// Starting at 300 and speeding up, ipause reaches 80 after 11 passes; from then on it
			// stays at 100 and each pass publishes two events.
			if (ipause < iminpause) {
				ipause = iminpause;

				if (directionup == true) {
					publishProgress("nextWorldMapEvent");
				} else {
					publishProgress("previousWorldMapEvent");
				}
			}

			// Still runs on the pass that cleared brunning, so one last event goes out.
			if (directionup == true)
				publishProgress("nextWorldMapEvent");
			else
				publishProgress("previousWorldMapEvent");
		}

		return null;
	}

	void moveNext() {
		// Reversing restarts at the initial, slower pause instead of keeping the current speed.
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

}
