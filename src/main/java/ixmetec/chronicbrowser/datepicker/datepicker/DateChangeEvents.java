package ixmetec.chronicbrowser.datepicker.datepicker;

/**
 * Callbacks from one digit wheel to the picker that owns all wheels, so a digit rollover can carry
 * into the next position.
 */
public interface DateChangeEvents {


	/**
	 * A number digit went from 9 to 0.
	 * @param position Position in the number 4th position would be 1000.
	 */
	public void parentGoUp(int position);

	/**
	 * A number digit went from 0 to 9
	 * @param position Position in the number 4th position would be 1000.
	 */
	public void parentGoDown(int position);

	/**
	 * Refresh all HistoryDatePickerElements and the mont picker to the current date.
	 */
	public void refresh();

	/**
	 * Sets a complete new year. Like -3000 or 1888.
	 * @param newYear Any year from -12000 to 2025.
	 */
	public void setYear(int newYear);
}
