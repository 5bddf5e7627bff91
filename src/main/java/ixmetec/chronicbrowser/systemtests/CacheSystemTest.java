/*
 * Round-trip check of the event/phase cache: it clears the cache table, writes the given phases,
 * reads them back into a fresh list and throws IllegalStateException when nothing comes back.
 */
package ixmetec.chronicbrowser.systemtests;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.caching.EventPhaseCacher;
import ixmetec.chronicbrowser.helpers.CallbackMessageService;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

public class CacheSystemTest implements CallbackMessageService
{
	private EventPhaseCacher eventPhaseCacher;
	
	public CacheSystemTest(SQLiteDatabase database, SQLiteDatabase readDatabase)
	{
		eventPhaseCacher = new EventPhaseCacher(database, readDatabase, this);
	}
	
	/**
	 * Messages from the cacher are ignored, so the check depends only on what the read returns.
	 */
	@Override
	public void call(String subject)
	{
		
	}
	
	public void cacheWriteAndRead(List<Phase> phases, List <Event> events, List<Event> allEvents)
	{
		eventPhaseCacher.deleteCacheTable();
		eventPhaseCacher.cachePhases(phases);
		
		List <Phase> phases1 = new ArrayList<>();
		eventPhaseCacher.getPhasesfromCache(phases1, null);
		
		// Only checks that at least one phase came back, not that it matches what was written.
		boolean success = (phases1.size() > 0);

		if (!success)
		{
			throw new IllegalStateException("System Test cacheWriteAndReadfailed failed ! ");
		}
	}
}
