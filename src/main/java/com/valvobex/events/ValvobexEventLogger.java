/*
 * Buffers usage events in memory and drains them into one delimited string. Each addEvent or
 * addFeatureViewedEvent overload appends one timestamped record to a list. addCountedEvent only
 * raises a per-key counter and keeps the key's first-seen time. getEventsString serializes both
 * stores and then empties them, so each event is reported once.
 */
package com.valvobex.events;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexEventLogger {

	public static ValvobexEventLogger instance = new ValvobexEventLogger();
	private List<ValvobexEvent> events;
	/**
	 * Totals per key since the last drain; every key here also has a time in countedEventsTimes,
	 * since both maps are filled and cleared together.
	 */
	private Map<String, Integer> countedEvents;
	private Map<String, Date> countedEventsTimes;

	public ValvobexEventLogger() {
		events = new ArrayList<ValvobexEvent>();
		countedEvents = new HashMap<String, Integer>();
		countedEventsTimes = new HashMap<String, Date>();
	}

	public void addEvent(String theName) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = theName;
		e.time = new Date();
		events.add(e);
	}
	
	public void addEvent(String theName, int theVarInt) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = theName;
		e.varInt = theVarInt;
		e.varIntSet = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addEvent(String theName, String theVarStr) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = theName;
		e.varStr = theVarStr;
		e.varStrSet = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addFeatureViewedEvent(String featureName) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = "feature-viewed";
		e.varStr = featureName;
		e.varStrSet = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addFeatureViewedEvent(String featureName, int featureItemID) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = "feature-viewed";
		e.varStr = featureName;
		e.varStrSet = true;
		e.varInt = featureItemID;
		e.varIntSet = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addEvent(String theName, String theVarStr, int theVarInt) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = theName;
		e.varStr = theVarStr;
		e.varStrSet = true;
		e.varInt = theVarInt;
		e.varIntSet = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addEvent(String theName, String theVarStr, String theVarStr2) {
		ValvobexEvent e = new ValvobexEvent();
		e.name = theName;
		e.varStr = theVarStr;
		e.varStrSet = true;
		e.varStr2 = theVarStr2;
		e.varStr2Set = true;
		e.time = new Date();
		events.add(e);
	}
	
	public void addCountedEvent(String what) {
		int count = 0;
		if (countedEvents.containsKey(what)) {
			count = countedEvents.get(what).intValue();
		}
		else {
			// A time is stored only on a key's first call since the last drain, so the reported
			// time is when counting began, not the latest call.
			countedEventsTimes.put(what, new Date());
		}
		count++;
		countedEvents.put(what, count);
	}
	
	// Serializes pending and counted events as "|"-terminated records and clears them
	public String getEventsString() {
		// This local shadows the events field, which is why the list is reached through
		// this.events.
		String events = "";
		
		// Optional values always follow the order varStr, varStr2, varInt, each ending in a
		// semicolon; addEvent("x", "a", 5) logged at 1000 seconds gives x;a;5;1000|.
		for (ValvobexEvent event : this.events) {
			String var = "";
			if (event.varStrSet) {
				var += event.varStr + ";";
			}
			if (event.varStr2Set) {
				var += event.varStr2 + ";";
			}
			if (event.varIntSet) {
				var += event.varInt + ";";
			}
			// Integer division by 1000 turns milliseconds into whole Unix seconds.
			events += event.name + ";" + var + event.time.getTime() / 1000 + "|";
		}

		this.events.clear();
		
		// HashMap order is unspecified, so counted records have no fixed order; two
		// addCountedEvent("tap") calls give tap:2;<first seconds>|.
		for (String what : this.countedEvents.keySet()) {
			Date when = countedEventsTimes.get(what);
			events += what + ":" + this.countedEvents.get(what) + ";" + when.getTime() / 1000 + "|";
		}
		
		countedEvents.clear();
		countedEventsTimes.clear();
		
		return events;
	}
	
	private class ValvobexEvent {
		
		private String name;
		private Date time;
		private String varStr = null;
		private boolean varStrSet = false;
		private String varStr2 = null;
		private boolean varStr2Set = false;
		private int varInt = -1;
		private boolean varIntSet = false;
		
	}

}
