/*
 * Arranges chronicle phases and events into display rows so that no two items whose day ranges
 * overlap share a row, where each range is widened by the item's display need.
 * arrangeObjects_Visualgrouping walks the phases in list order. Consecutive phases with the same
 * group name are packed into sub-Groups, each with its own rows filled by addObjecttoGroup. When
 * the group name changes, those sub-Groups are merged into the Timeline at the lowest row offset
 * free of conflicts, and the group's events are placed near their phase's row. Timeline.alAll and
 * Timeline.alBalkenIndex are parallel lists, and every placement adds the object to a row and to
 * that row's index, because conflict lookups only see indexed objects. Display row -1 marks an
 * item as unplaced, so resetEventsPhases must run before any placement.
 */
package ixmetec.chronicbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class TimeLineFunctions {

	final static int FactorBreitefuerPhase=220;

	final static int AbstandsDivisor=40;
	
	
	
	
	/*
	 * Kleinste DayId, die das Objekt inklusive Darstellungsbedarf belegt
	 */
	public int getMinDateID(Object o)
	{
		// Phases use the earlier of their start day and their "Bedarf" start year times 365.
		// Events extend fAbstandinJahre_Darstellung years before their day.
		int iDateID=0;
		// The type is chosen by the class name string, so any class whose name ends in "Phase" is
		// treated as a Phase, and every other object is cast to Event.
		if (o.getClass().toString().endsWith("Phase")){
			
			Phase p=(Phase)o;
			
			iDateID=p.getDayidFrom();
			// Example: dayidFrom 36500 and a display need starting at year 99.5 give (int)36317.5
			// = 36317, which is lower, so 36317 is returned.
			int iDateIDBedarf=(int)(p.getfDarstellungsGroesseBedarfJahrVon()*365);
			if (iDateIDBedarf<iDateID){
				iDateID=iDateIDBedarf;
			}
		}
		else
		{
			Event e=(Event)o;
			// Example: day 36500 with a display distance of 0.5 years gives 36500 - 182.5,
			// truncated to 36317.
			iDateID=(int)(e.getDayId()-e.fAbstandinJahre_Darstellung*365);
			
		}
		
		return iDateID;
		
		
		
	}
	/*
	 * Größte DayId, die das Objekt inklusive Darstellungsbedarf belegt
	 */
	public int getMaxDateID(Object o)
	{
		
		// Mirrors getMinDateID: the later of the end day and the "Bedarf" end year times 365 for a
		// phase, and the event day plus its display distance for an event.
		int iDateID=0;
		if (o.getClass().toString().endsWith("Phase")){			
			Phase p=(Phase)o;			
			iDateID=p.getDayidTo();
			int iDateIDBedarf=(int)(p.getfDarstellungsGroesseBedarfJahrBis()*365);
			if (iDateIDBedarf>iDateID){
				iDateID=iDateIDBedarf;
			}
		}
		else
		{
			Event e=(Event)o;
			iDateID=(int)(e.getDayId()+e.fAbstandinJahre_Darstellung*365);			
		}
		
		return iDateID;
		
		
		
	}
	
	
	public void insertGroupintoAll(ArrayList<ArrayList<Object>> alGroup,Timeline timeline,int iVon)
	{
		// Group row k is appended to timeline row iVon+k, and its objects are also added to that
		// row's BalkenIndex so later conflict lookups find them. If iVon is at or past the end,
		// the first loop does nothing and every group row becomes a new timeline row.
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		ArrayList<BalkenIndex> alBalkenIndex=timeline.alBalkenIndex;
		
		int iMaxBalkenAll=alAll.size();
		int iMaxBalkenGroup=alGroup.size();
		int ipointerbalkengroup=0;
		for (int i=iVon;i<iMaxBalkenAll && ipointerbalkengroup < iMaxBalkenGroup ;i++,ipointerbalkengroup++) {
			// einfügen und weiter
			ArrayList<Object> alBalkenGroup=alGroup.get(ipointerbalkengroup);
			for (int o=0;o<alBalkenGroup.size();o++){
				// in das Array einfügen
				alAll.get(i).add(alBalkenGroup.get(o));
				// Index hinzufügen
				alBalkenIndex.get(i).addtoIndex(alBalkenGroup.get(o));
				
			}
			// Records the timeline row on each object; this casts to Phase, so group rows may hold
			// only phases.
			setDisplayRow_for_Balken(alBalkenGroup, i);
		}
		
		// Verbleibende neue Elemente hinzufügen
		for (int i=ipointerbalkengroup;i<iMaxBalkenGroup;i++) {
			ArrayList<Object> alnew=new ArrayList<Object>();
			// Neuen Index erzeugen
			BalkenIndex newBalkenindex=new BalkenIndex();
			
			ArrayList<Object> alBalkenGroup=alGroup.get(i);
			for (int o=0;o<alBalkenGroup.size();o++){
				alnew.add(alBalkenGroup.get(o));
				newBalkenindex.addtoIndex(alBalkenGroup.get(o));
				
			}
			alAll.add(alnew);
			alBalkenIndex.add(newBalkenindex);
			setDisplayRow_for_Balken(alBalkenGroup, alAll.size()-1);
			
			
		}
		
	
	}
	
	public void setDisplayRow_for_Balken(ArrayList<Object> alBalken,int iDisplayRow)
	{
		// Throws ClassCastException if the row holds anything but Phase objects.
		for (int i=0;i<alBalken.size();i++){
			((Phase)alBalken.get(i)).setiDisplayRow(iDisplayRow);
		}
	}

	

	
	public  boolean conflict(ArrayList<ArrayList<Object>> alGroup,Timeline timeline,int indexBalkenAll,MyBoolean botherVisualGroup) {
		// Compares group row k with timeline row indexBalkenAll+k and stops at the first conflict.
		// Group rows that fall past the timeline's end are not checked, so a start index equal to
		// the row count always returns false.
		boolean bconflict=false;
		
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		ArrayList<BalkenIndex> alBalkenIndex=timeline.alBalkenIndex;
		
		
		int iMaxBalkenAll=alAll.size();
		int iMaxBalkenGroup=alGroup.size();
		int ipointerbalkengroup=0;
		for (int i=indexBalkenAll;i<iMaxBalkenAll && !bconflict && ipointerbalkengroup < iMaxBalkenGroup  ;i++,ipointerbalkengroup++) {
			ArrayList<Object> alBalkenGroup=alGroup.get(ipointerbalkengroup);
			BalkenIndex alBalkenIndexAll=alBalkenIndex.get(i);
			
			// Testen, ob ein Konflikt bei den Elementen besteht
			bconflict=conflict(alBalkenGroup, alBalkenIndexAll, botherVisualGroup);
			
		}
		
		return bconflict;
	}
	
	/*
	 * Konfliktfunktion für ArrayLists
	 */
	public boolean conflict(ArrayList alBalken1, Object o2,MyBoolean isotherVisualGroup)
	{
		// Returns true as soon as any element of the list conflicts with o2. An empty list gives
		// false.
		boolean bWeiter=true;
		boolean bconflict=false;
		for (int i=0;i<alBalken1.size() && bWeiter;i++) {
			Object o1=alBalken1.get(i);			
			boolean bconflicttemp=conflict(o1,o2,isotherVisualGroup);
			if (bconflicttemp==true) {
				bWeiter=false;
				bconflict=true;
			}
		}
		return bconflict;
	}
	

	/*
	 * Konfliktfunktion für einen BalkenIndex
	 */
	public boolean conflict(BalkenIndex balkenindex, Object o2,MyBoolean isotherVisualGroup)
	{
		boolean bWeiter=true;
		boolean bconflict=false;

		// Only the candidates that the index returns for o2 are compared pairwise, not the whole
		// row.
		ArrayList alObjects=balkenindex.getObjects(o2);
		
		for (int i=0;i<alObjects.size() && bWeiter;i++) {
			Object o1=alObjects.get(i);			
			boolean bconflicttemp=conflict(o1,o2,isotherVisualGroup);
			if (bconflicttemp==true) {
				bWeiter=false;
				bconflict=true;
			}
		}
		return bconflict;
	}



	/*
	 * Fügt das Objekt in den passenden Balken der Gruppe ein und aktualisiert den Zeitbereich der Gruppe
	 */
	public void addObjecttoGroup(Object o,Group group,boolean bnachher)
	{
		// Adds o to a row of the group's own rows, which have no BalkenIndex. With bnachher it
		// scans from the last row upward and takes a free row whose upper neighbour conflicts, or
		// row 0 if every row up to there is free. Without bnachher it scans downward and takes a
		// free row whose lower neighbour conflicts, or the last row. Example with bnachher and
		// three rows where only row 1 conflicts: row 2 is free and row 1 conflicts, so o goes into
		// row 2.
		boolean bweiter=true;
		int iMarker=-1;
		
		ArrayList<ArrayList<Object>> alGroup=group.alGroup;
		
		
		if (bnachher==true){
			int iMaxBalkenGroup=alGroup.size();
			for (int i=iMaxBalkenGroup;i>0 && bweiter ;i--) 
			{
				int iArrayElement=i-1;
				ArrayList<Object> alBalken=alGroup.get(iArrayElement);
				// The visual-group flag is not needed here, so a throwaway MyBoolean is passed.
				boolean bconflict=conflict(alBalken,o,new MyBoolean(false));
				if (bconflict==false){
					if (iArrayElement-1>-1){
						boolean bconflicttemp2=conflict(alGroup.get(iArrayElement-1),o,new MyBoolean(false));
						if (bconflicttemp2==true){
							bweiter=false;
							iMarker=iArrayElement;
							
							alGroup.get(iArrayElement).add(o);
						}
					}
					else{
						bweiter=false;
						iMarker=iArrayElement;
						
						alGroup.get(iArrayElement).add(o);								
					}
						
				}
			}
			
		}
		else
		{

			// Mirror image of the loop above, scanning from the first row toward the last.
			int iMaxBalkenGroup=alGroup.size();
			for (int i=0;i<iMaxBalkenGroup && bweiter ;i++) 
			{
				ArrayList<Object> alBalken=alGroup.get(i);
				boolean bconflict=conflict(alBalken,o,new MyBoolean(false));
				if (bconflict==false){
					if (i+1<iMaxBalkenGroup){
						boolean bconflicttemp2=conflict(alGroup.get(i+1),o,new MyBoolean(false));
						if (bconflicttemp2==true){
							bweiter=false;
							iMarker=i;
							alGroup.get(i).add(o);
						}
					}
					else{
						bweiter=false;
						iMarker=i;
						alGroup.get(i).add(o);								
					}
				}
			}
		}
		// No row qualified, so a new row is created: at the end when appending, or at the front
		// otherwise, which shifts every existing group row down by one.
		if (iMarker==-1){
			// Einen neuen Balken erzeugen
			ArrayList<Object> alNew=new ArrayList<Object>();
			alNew.add(o);
			if (bnachher==true){
				alGroup.add(alNew);
			}
			else
			{
				alGroup.add(0,alNew);
			}
			
		}
		
		
		
		
		
		
		// Zeitbereich setzen
		float foto;
		float fofrom;
		if (o.getClass().toString().endsWith("Phase")){
			
			Phase p=(Phase)o;
			
			foto=p.getDateTo().getYearsindecimal();
			fofrom=p.getDateFrom().getYearsindecimal();
			
		}
		else
		{
			Event e=(Event)o;
			
			foto=e.getYearsinDecimal();
			fofrom=e.getYearsinDecimal();
			
		}
		
		
		
		// -1 in fMax or fMin is treated as not yet set, so the first object defines the group's
		// year range. An event contributes a single point in time.
		if (group.fMax==-1 || foto>group.fMax) {
			group.fMax=foto;
		}
		
		if (group.fMin==-1 || fofrom<group.fMin) {
			group.fMin=fofrom;
		}
		
		
		
		
		
		
		
	}
	
	
	/*
	 * Konfliktfunktion für ArrayLists
	 */
	public boolean conflict(ArrayList alBalken1, BalkenIndex balkenIndex2,MyBoolean botherVisualGroup)
	{
		// Checks each object of the list only against the candidates the index returns for it, and
		// stops at the first conflicting pair.
		boolean bWeiter=true;
		boolean bconflict=false;
		for (int i=0;i<alBalken1.size() && bWeiter;i++) {
			Object o1=alBalken1.get(i);
			// Jetzt alle Elemente aus Balken2 mit dem Objekt abgleichen
			ArrayList alObjects=balkenIndex2.getObjects(o1);
			for (int j=0;j<alObjects.size() && bWeiter;j++) {
				Object o2=alObjects.get(j);
				boolean bconflicttemp=conflict(o1,o2,botherVisualGroup);
				if (bconflicttemp==true) {
					bWeiter=false;
					bconflict=true;
				}
			}
		}
		return bconflict;
	}
	


	
	/*
	 * Setzt die Anzeigezeile aller Events und Phasen zurück
	 */
	public void resetEventsPhases(ArrayList<Event> alAllEvents,ArrayList<Phase> alPhases)
	{
		// Sets every row to -1, which placePhaseImages reads as unplaced, so earlier results
		// cannot block a new arrangement.
		for (int i=0;i<alAllEvents.size();i++) {
			
			Event etemp=alAllEvents.get(i);
			
			etemp.setiDisplayRow(-1);
		}
		
		for (int i=0;i<alPhases.size();i++) {
			
			Phase ptemp=alPhases.get(i);
			
			ptemp.setiDisplayRow(-1);
		}
	}
	
	/*
	 * verarbeitet alle Zeiten und erzeugt Balken
	 */
	
	
	
	public int arrangeObjects_Visualgrouping(ArrayList<Phase> alPhases,ArrayList<Event> alAllEvents,Object loadHandler)
	{
		// The result depends on the order of alPhases, because group and visual-group changes are
		// detected only between consecutive phases.
		resetEventsPhases(alAllEvents,alPhases);
		
		
		
		Timeline timeline=new Timeline();
		
		String sActualGroup="";
	
		Group group;
		ArrayList<Group> alGroups=new ArrayList<Group>();
		String sActualVisualGroup="";
		
		boolean bnachher=true;
		
		int iPhaseCount=alPhases.size();
		
		
		
		for (int i=0;i<alPhases.size();i++) {
			// Durch alle Phasen wandern und sie anordnen
			Phase phase=alPhases.get(i);
			
			String sGroup=phase.getsGroup();
			String sPhaseVisualGroup=phase.getsVisualGroup();
			
			if (phase.getsPhaseTitle().contains("ovis") || phase.getsPhaseTitle().contains("atufian")){
				System.out.println("phase.getsPhaseTitle() : " + phase.getsPhaseTitle());
			}
			
			// Phases without a visual group are mapped to "not defined" and skipped below, but
			// they still count toward the progress figure.
			if (sPhaseVisualGroup==null || sPhaseVisualGroup.equals("")) {
				sPhaseVisualGroup="not defined";
			}
			if (loadHandler!=null) {
				/* Aktualisieren der ProgressBar */

				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				// Example: i=25 of 200 phases gives 12, which is sent as "12 %" under the key
				// "status".
				int iProzent=(int)(((float)i/(float)iPhaseCount)*100);				
				resBundle.putString("status", String.valueOf(iProzent + " %"));
				mymessage.setData(resBundle);
				((Handler)loadHandler).sendMessage(mymessage);
			}
			
			/*
			 * Nur Daten berücksichtigen, die auch eine visuelle Gruppe haben
			 */
			if (!sPhaseVisualGroup.equals("not defined")) {
				// The phase's group is still the current one, so it joins a sub-Group it overlaps
				// in time, or starts a new one.
				if (sActualGroup.equals(sGroup) ) {
					if (sActualGroup.equals("Fr"+"\u00c3\u00A4"+"nkisches Reich")) {
						System.out.println("debug");
					}

					/* Eintragen in eine Gruppe mit passender Zeit */

					boolean gruppegefunden=false;
					int igroups=0;
					/*
					 * Suchen aller Gruppen und testen ob die Phase in eine dieser Gruppen rein passt oder eine neue Gruppe dafür gebildet werden soll
					 */
					while (igroups<alGroups.size() && !gruppegefunden){
						Group gtemp=alGroups.get(igroups);
						// Whole start and end years of the phase are compared with the group's
						// decimal year range.
						int pyearFrom=phase.getDateFrom().getYear();
						int pyearTo=phase.getDateTo().getYear();
						float groupMin=gtemp.fMin;
						float groupMax=gtemp.fMax;

						// Matches any overlap between the two year ranges, including ranges that
						// only touch at an end.
						if (
								(pyearFrom>=groupMin && pyearFrom<=groupMax) || (pyearTo>=groupMin && pyearTo<=groupMax) ||
								(groupMin>=pyearFrom && groupMin<=pyearTo) || (groupMax>=pyearFrom && groupMax<=pyearTo) 
								||
								(pyearFrom>groupMin && pyearTo<groupMax)
								||
								(groupMin>pyearFrom && groupMax<pyearTo)

								){
							/*
							 * Dann Überschneidung gefunden 
							 * Überschneidung > als 40% der Zeit muss sein 
							 *   |----------|
							 *         |---------------|
							 *   <----------ü----------->
							 * überschneidung muss größer sein als 40% von der Phasenlänge
							 * Ansonsten ist es was anderes
							 */
							boolean ok=false;
							// Case 1 is a phase with positive length and a group that ends after
							// it. The overlap, measured from the group's start to the phase end,
							// must exceed 40% of the phase length. Example: phase 100–200 and
							// group 150–300 give 50/100 = 0.5, which is accepted. A group of
							// 170–300 gives 0.3, which is rejected.
							if (pyearTo>pyearFrom && groupMax>pyearTo) {
								/*
								 * Normaler Fall für eine Phase
								 */
								if (((float)pyearTo-groupMin)/((float)pyearTo-pyearFrom)>0.4) {
									ok=true;
								}							
							}
							
							else if (groupMax>pyearFrom && groupMin<pyearFrom) {

								// Case 2 is a group that starts before the phase and does not
								// outlast it. The ratio here uses the group's length. Example:
								// group 100–200 and phase 150–250 give 50/100 = 0.5, which is
								// accepted.
								if ((groupMax-pyearFrom)/(groupMax-groupMin)>0.4) {
									ok=true;
								}							

							}
							
							else {
								// Event
								ok=true;
							}
							// Only the first accepted sub-Group receives the phase, because
							// gruppegefunden ends the search.
							if (ok) {

								gruppegefunden=true;
								addObjecttoGroup(phase, gtemp, bnachher);
							
							}

						}
						
						igroups++;
					}	

					if (!gruppegefunden){
						Group gnewgroup=new Group();
						// The suffix is the number of sub-Groups so far, which keeps names within
						// a group distinct.
						gnewgroup.sGroupname=phase.getsGroup()+"_"+alGroups.size();
						addObjecttoGroup(phase, gnewgroup, bnachher);
						alGroups.add(gnewgroup);
					}

					// Toggles the side on every same-group phase, so successive phases alternate
					// between being packed from the bottom and from the top.
					if (bnachher==true){
						bnachher=false;
					}
					else{
						bnachher=true;
					}
				}
				else
				{
					/* Alle Gruppen hinzufügen */
					/*
					 * Auch die Bilder einfügen welche zu den Events gehört, die in der Gruppe definiert worden sind
					 */
					if (alGroups.size()>0) {
						// The group name changed, so the collected sub-Groups of the previous
						// group are merged into the timeline using the bounded search.
						for (int igroups=0;igroups<alGroups.size();igroups++){
							addGrouptoAll_performance(alGroups.get(igroups), timeline);
						}	
					}

					/*
					 * Dann erzeugen der Bilder im Timelineobjekt
					 */
					placeImages_for_Group(sActualGroup,alPhases,alAllEvents,timeline);

					// Starts collecting for the new group with this phase as the first member of a
					// fresh sub-Group.
					alGroups.clear();
					group=new Group();
					group.sGroupname=phase.getsGroup();

					addObjecttoGroup(phase, group, bnachher);
					alGroups.add(group);

					sActualGroup=sGroup;
				}
				
				// The very first visual group never triggers this, because sActualVisualGroup
				// starts out empty.
				if (!sPhaseVisualGroup.equals(sActualVisualGroup) && !sPhaseVisualGroup.equals("") && !sActualVisualGroup.equals("") ) {
					/*
					 * Event ohne Phase sollten separat geordnet werden
					 */
					placeEvents_without_phase_for_visualGroup(sActualVisualGroup, alAllEvents, timeline);
				}
		
				sActualVisualGroup=sPhaseVisualGroup;
			}
		}
		// Dann alle Gruppen hinzufügen
			if (alGroups.size()>0) {
				// The last group is merged with the full, unbounded search rather than the bounded
				// one.
				for (int igroups=0;igroups<alGroups.size();igroups++){
					addGrouptoAll(alGroups.get(igroups), timeline);
				}	

				/*
				 * Dann erzeugen der Bilder im Timelineobjekt
				 */
				placeImages_for_Group(sActualGroup,alPhases,alAllEvents,timeline);
			}
			placeEvents_without_phase_for_visualGroup(sActualVisualGroup, alAllEvents, timeline);
			
		// The number of rows created, which is the height of the arrangement.
		return timeline.alAll.size();
	}

	public void placePhaseImages(Phase p,ArrayList<Event> alEvents,Timeline timeline)
	{
		// A phase that never got a row, for example one with no visual group, places none of its
		// events.
		int iPhaseBalkennummer=p.getiDisplayRow();
		if (iPhaseBalkennummer<0) {
			return;
		}
		String sWikiid=p.getsWikiID();

		/*
		 * Schrittweises setzen der Images aus den Phaseninhalten
		 */

		// Alle Events identifizieren, die zur Phase gehören
		ArrayList<Event> alPhaseEvents=EventsfromPhase(sWikiid,alEvents);

		// Events are matched to the phase by comparing their phase field with the phase's wiki ID.
		for (int ievents=0;ievents<alPhaseEvents.size();ievents++){
			Event event=alPhaseEvents.get(ievents);
			// Skips events already placed, so an event is placed at most once through this path.
			if (event.getiDisplayRow()>=0) {
				continue;
			}
			int iYearEvent=event.getDayId();
			int ifrom=getMinDateID(p);
			int ito=getMaxDateID(p);
			// An event inside the phase's widened day range is placed next to the phase's row;
			// otherwise it is placed by visual group.
			if (iYearEvent<=ito && iYearEvent>=ifrom ){
				placeImage(event, timeline, iPhaseBalkennummer);
			}
			else
			{
				placeEventImageVisualGroup(event, timeline);
			}
		}
	}
	
	/*
	 * Events ohne Phase in die jeweilige Proximity der Visual Group packen
	 */
	public void placeEvents_without_phase_for_visualGroup(String sVisualGroup,ArrayList<Event> alEvents,Timeline timeline)
	{
		// Covers events whose phase field is empty or "anzeigen" and whose visual group matches
		// exactly.
		for (int i=0;i<alEvents.size();i++) {
			
			Event etemp=alEvents.get(i);
			
			if (
					(etemp.getsPhase().equals("") || etemp.getsPhase().equals("anzeigen")) 
					&& 
					etemp.getsVisualGroup().equals(sVisualGroup)	
					) {
				placeEventImageVisualGroup(etemp,timeline);
			}
		}
	}
	
	/*
	 * Die Bilder der Phasen einer Gruppe werden erzeugt und sind in timeline enthalten
	 */
	public void placeImages_for_Group(String sGroup,ArrayList<Phase> alPhases,ArrayList<Event> alEvents,Timeline timeline)
	{
		// Read all Phases which are allocated to the Group
		// For all Phases I identify the assigned Events
		// and attach them to the right timeblock

		for (int i=0;i<alPhases.size();i++) {
			Phase p=alPhases.get(i);
			/*
			 * nur wenn die Gruppe stimmt
			 */
			if (p.getsGroup().equals(sGroup)) {
				// Every phase of the group is visited, even one whose row is below 0, which
				// placePhaseImages then ignores.
				placePhaseImages(p, alEvents, timeline);
			}
		}
	}

	/*
	 * exakte Position Phase
	 * 
	 * den Balken finden, in dem ein Loch ist, in das das Bild passt
	 * Es muss immer ein Index erzeugt werden 
	 */
	public void placeImage(Event e,Timeline timeline,int iVon)
	{
		// Precondition: iVon must be an existing row and e must still be unplaced, otherwise the
		// final fallback check cannot work as intended.
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		ArrayList<BalkenIndex> alBalkenIndex=timeline.alBalkenIndex;
		
		
		boolean randobenerreicht=false;
		boolean randuntenerreicht=false;
		boolean sucheunten=true;
		int iAbstand=1;
		
		boolean bweiter=true;
		
		/*
		 * Test for the Orientation Row, as first step
		 */
		boolean bconflict=conflict(alAll.get(iVon), e, new MyBoolean(false));
		
		// Row 0 never receives the event directly. This first check scans the whole row, while the
		// later checks use the index.
		if ( bconflict==false && iVon!=0) 
		{
			alAll.get(iVon).add(e);
			e.setiDisplayRow(iVon);
			alBalkenIndex.get(iVon).addtoIndex(e);
			bweiter=false;
		}
		
		// Rows are tried alternately below and above with a growing distance. Example for iVon=5:
		// 6, 4, 7, 3, 8, 2, 9; then row 1 marks the upper edge and only rows below are tried.
		while (bweiter && (!randobenerreicht || !randuntenerreicht)) {
			// Abwechselnd unterhalb und oberhalb mit wachsendem Abstand suchen
			if (sucheunten && !randuntenerreicht){
				int iBalkennummersuche=iVon+iAbstand;
				// Passing the last row always appends a new row for the event, so the downward
				// search cannot fail.
				if (iBalkennummersuche>=alAll.size()){
					// Einen neuen Balken erzeugen
					randuntenerreicht=true;
					ArrayList<Object> alnewbalken=new ArrayList<Object>();
					alnewbalken.add(e);
					alAll.add(alnewbalken);
					e.setiDisplayRow(alAll.size()-1);
					BalkenIndex bi=new BalkenIndex();
					bi.addtoIndex(e);
					alBalkenIndex.add(bi);
					bweiter=false;
					
				}
				else
				{
					ArrayList<Object> alBalken=alAll.get(iBalkennummersuche);
					BalkenIndex bi=alBalkenIndex.get(iBalkennummersuche);
					
					boolean bconflicttemp=conflict(bi,e,new MyBoolean(false));
					if (bconflicttemp==false) {
						bweiter=false;
						alBalken.add(e);
						e.setiDisplayRow(iBalkennummersuche);
						// Auch den Index hinzuaddieren
						bi.addtoIndex(e);
					}
				}
			}

			else if (!randobenerreicht){
				int iBalkennummersuche=iVon-iAbstand;
				// Rows 0 and 1 are never used by the upward search.
				if (iBalkennummersuche<2){
					randobenerreicht=true;
					
				}
				else
				{
					ArrayList<Object> alBalken=alAll.get(iBalkennummersuche);
					BalkenIndex bi=alBalkenIndex.get(iBalkennummersuche);
					
					boolean bconflicttemp=conflict(bi,e,new MyBoolean(false));
					if (bconflicttemp==false) {
						bweiter=false;
						alBalken.add(e);
						e.setiDisplayRow(iBalkennummersuche);
						// Auch den Index hinzuaddieren
						bi.addtoIndex(e);
					}
				}
			}
			
			
			// The distance grows only after both the row below and the row above have been tried.
			if (sucheunten) {
				sucheunten=false;
			}
			else
			{
				sucheunten=true;
				iAbstand++;
			}
			if (randuntenerreicht && randobenerreicht && e.getiDisplayRow()<0){
				// Einen neuen Balken erzeugen
				ArrayList<Object> alnewbalken=new ArrayList<Object>();
				alnewbalken.add(e);
				alAll.add(alnewbalken);
				e.setiDisplayRow(alAll.size()-1);
				
				BalkenIndex bi=new BalkenIndex();
				bi.addtoIndex(e);
				alBalkenIndex.add(bi);
				
				bweiter=false;
				
			}
		}
	}
	
	
	

	
	public ArrayList<Event> getEventswithPhases(ArrayList<Event> alEvents)
	{
		
		// Keeps events whose phase field is non-empty.
		ArrayList<Event> alEventstoDisplay=new ArrayList<Event>();
		for (int i=0;i<alEvents.size();i++) {
			
			Event e=alEvents.get(i);
			if (!e.getsPhase().equals("")) {
				alEventstoDisplay.add(e);
			}
			
			
		}
		
		return alEventstoDisplay;
	}
	
	public static ArrayList<Event> EventsfromPhase(String sPhase,ArrayList<Event> alEvents)
	{
		// Exact name match. Events with a null or empty phase field are never returned, even when
		// sPhase is empty.
		ArrayList<Event> al=new ArrayList<Event>();
		for (int i=0;i<alEvents.size();i++) {
			String sPhasename=alEvents.get(i).getsPhase();
			if (sPhasename!=null && !sPhasename.equals("")){

				if (sPhasename.equals(sPhase)){
					al.add(alEvents.get(i));
				}
			}
		}
		return al;
	}
	
	public void addGrouptoAll(Group group,Timeline timeline)
	{
		ArrayList<ArrayList<Object>> alGroup=group.alGroup;
		
		// Searches every possible start row, which costs one group-versus-timeline check per
		// existing row.
		int iBalkennummer=checkinsertGroupintoAll(alGroup,timeline);
		insertGroupintoAll(alGroup, timeline, iBalkennummer);	
	}
	
	

	
	public void addGrouptoAll_performance(Group group,Timeline timeline)
	{
		ArrayList<ArrayList<Object>> alGroup=group.alGroup;

		if (group.sGroupname.equals("Neolithicum_Northamerica_4")) {
			System.out.println("Stop !");
		}
		
		// Uses the bounded search, which stops scanning far above the group's own visual group.
		int iBalkennummer=checkinsertGroupintoAll_performance(group,timeline);
		insertGroupintoAll(alGroup, timeline, iBalkennummer);	
		
	}
	
	

	
	public int checkinsertGroupintoAll(ArrayList alGroup,Timeline timeline)
	{
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		
		/*
		 * Zuerst schauen, ob durch anhängen weiter unten der Konflikt behoben werden kann
		 */
		boolean bconflict;
		int iMarkerok=-1;
		int iMaxBalkenAll=alAll.size();
		// The scan runs downward from the row count to 0, and every conflict-free start overwrites
		// the marker, so the result is the smallest conflict-free start index. Starting at the row
		// count compares no rows, so that start always counts as free.
		for (int i=iMaxBalkenAll;i>-1;i--) {
			bconflict=conflict(alGroup,timeline,i,new MyBoolean(false));
			if (bconflict==false) {
				iMarkerok=i;
			}
		}
		
		if (iMarkerok==-1){
			iMarkerok=iMaxBalkenAll;
		}
		return iMarkerok;

	}
	
	

	
	public int checkinsertGroupintoAll_performance(Group group,Timeline timeline)
	{
		
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		/*
		 * Zuerst schauen, ob durch anhängen weiter unten der Konflikt behoben werden kann
		 */
		boolean bconflict;
		int iMarkerok=-1;
		int iMaxBalkenAll=alAll.size();
		
		/*
		 * Um den besten Suchbereich zu bestimmen
		 */
		int iMarker_last_visualgroup=-1;
		
		boolean bweitersuchen=true;
		// Same scan as checkinsertGroupintoAll, but it can stop early.
		for (int i=iMaxBalkenAll;i>-1 && bweitersuchen;i--) {
			
			if (group.sGroupname.startsWith("Neolithicum_Northamerica_4")) {
				System.out.println("debug");
			}

			MyBoolean isotherVisualGroup=new MyBoolean(false);
			// Because the checks stop at the first conflicting pair, the flag afterwards describes
			// that pair.
			bconflict=conflict(group.alGroup,timeline,i,isotherVisualGroup);
			if (bconflict==false) {
				iMarkerok=i;
			}
			else{
				// Remembers the highest start index where the group clashed with items of its own
				// main visual group.
				if (!isotherVisualGroup.getValue() && iMarker_last_visualgroup==-1){
					iMarker_last_visualgroup=i;
				}
				// Suche abbrechen, wenn mehr als 27 Balken über der eigenen visuellen Gruppe
				if (iMarker_last_visualgroup!=-1 && iMarker_last_visualgroup-i>27){
					bweitersuchen=false;
				}
				
			}
		}
		
		if (iMarkerok==-1){
			iMarkerok=iMaxBalkenAll;
		}
		return iMarkerok;

	}
	
	
	/*
	 * Conflict Funktion für den GroupMode
	 * schaut den Konflikt für zwei Objekte an 
	 * und setzt, ob sie zu unterschiedlichen visuellen Hauptgruppen gehören
	 */
	public boolean conflict(Object o1,Object o2,MyBoolean botherVisualGroup)
	{
		// Both objects are reduced to a day range [from, to], widened by the display need, and
		// then tested for overlap.
		boolean bconflict;
		String oname1;
		
		String sVisualGroup1;
		int ito1;
		int ifrom1;

		if (o1.getClass().toString().endsWith("Phase")){

			Phase p=(Phase)o1;
			oname1=p.sPhaseTitle;
			sVisualGroup1=p.sVisualGroup;
			float fYearto=p.getDateTo().getYearsindecimal();
			float fYearfrom=p.getDateFrom().getYearsindecimal();
			// The display need is compared in years with the decimal end year, but the value used
			// is in days, either the need times 365 or dayidTo.
			if (p.getfDarstellungsGroesseBedarfJahrBis()>fYearto){
				ito1=(int)(p.getfDarstellungsGroesseBedarfJahrBis()*365);
			}
			else
			{
				ito1=p.getDayidTo();
			}
			
			if (p.getfDarstellungsGroesseBedarfJahrVon()<fYearfrom){
				ifrom1=(int)(p.getfDarstellungsGroesseBedarfJahrVon()*365);
			}
			
			else
			{
				ifrom1=p.getDayidFrom();
			}
		}
		else
		{
			Event e=(Event)o1;
			oname1=e.getsEventTitle();
			sVisualGroup1=e.getsVisualGroup();
			ifrom1=getMinDateID(e);
			ito1=getMaxDateID(e);
		}
		
		
		
		
		String oname2;		
		String sVisualGroup2;
		
		int ito2;
		int ifrom2;
		if (o2.getClass().toString().endsWith("Phase")){
			
			Phase p=(Phase)o2;
			
			oname2=p.sPhaseTitle;
			sVisualGroup2=p.sVisualGroup;
			float fYearto=p.getDateTo().getYearsindecimal();
			float fYearfrom=p.getDateFrom().getYearsindecimal();
			
			if (p.getfDarstellungsGroesseBedarfJahrBis()>fYearto){
				ito2=(int)(p.getfDarstellungsGroesseBedarfJahrBis()*365);
			}
			else
			{
				ito2=p.getDayidTo();
			}
			
			if (p.getfDarstellungsGroesseBedarfJahrVon()<fYearfrom){
				ifrom2=(int)(p.getfDarstellungsGroesseBedarfJahrVon()*365);
			}
			else
			{
				ifrom2=p.getDayidFrom();
			}
			
		}
		else
		{
			Event e=(Event)o2;
			
			oname2=e.getsEventTitle();
			sVisualGroup2=e.getsVisualGroup();
			if (oname1.equals("Ostfrankenreich")) {
				System.out.println("Debug");
			}
			ifrom2=getMinDateID(e);
			ito2=getMaxDateID(e);
		}
		

	
		// Strict inequalities, so ranges that only touch do not conflict: [100,200] and [200,300]
		// pass. [100,200] against [100,300] conflicts through the ito1 clause, and identical
		// ranges conflict through the last clause.
		if 
			(
					( ifrom1> ifrom2 && ifrom1< ito2 ) 
					|| 
					( ito1> ifrom2 && ito1< ito2 ) 
					||
					( ifrom2> ifrom1 && ifrom2< ito1 )
					||
					( ito2> ifrom1 && ito2< ito1 )
					||
					( ifrom1> ifrom2 && ito1 < ito2 )
					||
					( ifrom2> ifrom1 && ito2 < ito1 )
					||
					( ito1==ito2 && ifrom1 == ifrom2 )
					

			)
		{
			bconflict=true;
		}
		else{
			bconflict=false;
		}

		/*
		 * Überprüfung ob Konflikt innerhalb einer Gruppe stattgefunden hat
		 */

		String sMainVisualGroup1=sVisualGroup1;
		// The main visual group is the part before the first underscore, so "Europe_North" and
		// "Europe_South" both reduce to "Europe".
		if (sVisualGroup1.contains("_")) {
			sMainVisualGroup1=sVisualGroup1.substring(0,sVisualGroup1.indexOf("_"));
		}
		String sMainVisualGroup2=sVisualGroup2;
		if (sVisualGroup2.contains("_")) {
			sMainVisualGroup2=sVisualGroup2.substring(0,sVisualGroup2.indexOf("_"));
		}

		
		
		if (sMainVisualGroup1.equals(sMainVisualGroup2)) {
			
			// The flag is written on every call, whether or not the ranges conflict.
			botherVisualGroup.setValue(false);
					
		}
		else
		{
			botherVisualGroup.setValue(true);
		}


		
		
		
		
		
		return bconflict;		
	}

	
	public void placeEventImageVisualGroup(Event e,Timeline timeline)
	{
		// Appends e to the timeline by scanning rows upward from the bottom.
		ArrayList<ArrayList<Object>> alAll=timeline.alAll;
		ArrayList<BalkenIndex> alBalkenIndex=timeline.alBalkenIndex;
		boolean bweiter=true;
		MyBoolean bisotherVisualGroup=new MyBoolean(false);

		int iMarker=-1;
		
		// Row 0 is never checked or used here. Each free row moves the marker upward, so e ends in
		// the highest free row below the nearest row where it clashes with a different main visual
		// group.
		for (int i=alAll.size()-1;i>0 && bweiter;i--) {

				BalkenIndex bi=alBalkenIndex.get(i);
				
				if (e.getsEventTitle().contains("thelstan") && i==8) {
					System.out.println(e.getsEventTitle());
				}
				
				boolean bconflict=conflict(bi,e,bisotherVisualGroup);
				
				if (bconflict==false) {

					iMarker=i;
				}
				else
				{
					// A clash inside the same main visual group does not stop the scan.
					if (bisotherVisualGroup.getValue()==true){
						bweiter=false;
					}
					
					/*
					 * In der gleichen Gruppe, ist es unbedeutsam wo es landet
					 * da es zur passenden Gruppe und Phase gehört
					 */
				}		
		}


		
		// No free row was found, including when the timeline has at most one row, so e gets a new
		// row and index at the end.
		if (iMarker==-1)
		{
			// Einen neuen Balken erzeugen
			ArrayList<Object> alnew=new ArrayList<Object>();
			alnew.add(e);
			alAll.add(alnew);
			
			BalkenIndex newBalkenindex=new BalkenIndex();
			newBalkenindex.addtoIndex(e);
			alBalkenIndex.add(newBalkenindex);
			iMarker=alAll.size()-1;
			e.setiDisplayRow(iMarker);
			
			
			
		}
		else
		{
			e.setiDisplayRow(iMarker);
			alAll.get(iMarker).add(e);
			alBalkenIndex.get(iMarker).addtoIndex(e);
		}
			
	}
	

}
