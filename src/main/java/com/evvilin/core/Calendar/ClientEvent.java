/*
 * Holds one calendar event instance and places it on a display day. setNow records that day in
 * nowDay and moves the begin time forward by whole days into nowUTC. compareTo orders events by
 * nowDay, then startDay, then nowUTC. colorArr and titleArr collect '#'-joined colors and titles
 * of other events merged in through AddEventData.
 */
package com.evvilin.core.Calendar;

import com.evvilin.core.Date.TimeUtils;

public class ClientEvent implements Comparable<ClientEvent> {
	private String calendarPrefix;
	private String title;
	public long beginUtc;
	public long endUtc;
	private int allDay;
	private long eventId;
	private int color;
	private String id;
    private Integer startDay;
    private Integer endDay;
    private String location;
    private String rrule;
    private Long nowUTC;
    private Long nowDay;
    private String colorArr;
    private String titleArr;

    /**
     * Leaves the day and time fields null; setNow, compareTo, getNowUtc and getNowDay unbox them,
     * so those need an instance from the full constructor.
     */
    public ClientEvent(){
        colorArr = "";
        titleArr = "";
    }
	public ClientEvent(String calendarPrefix, String title, long beginUtc, long endUtc, int allDay, long eventId,
			int color, String id, Integer startDay, Integer endDay, String location, String rrule) {
		this.calendarPrefix = calendarPrefix;
		this.title = title;
		this.beginUtc = beginUtc;
		this.endUtc = endUtc;
		this.allDay = allDay;
		this.eventId = eventId;
		this.color = color;
		this.id = id;
		this.startDay = startDay;
        this.endDay = endDay;
        this.location = location;
        this.rrule = rrule;
        this.colorArr =  String.valueOf(color);
        this.titleArr = title;
        // Places the event on its own first day, so nowUTC equals beginUtc until setNow is called
        // with a later day.
        setNow(this.startDay);
    }
    @Override
    public ClientEvent clone(){
        // Built through the constructor, so the copy gets nowDay reset to startDay and its arrays
        // reset to this event's own color and title alone.
        return  new ClientEvent(calendarPrefix, title, beginUtc, endUtc, allDay, eventId, color,id, startDay,endDay, location, rrule);
    }
    public String getCalendarPrefix(){
    	return calendarPrefix;
    }
    public String getTitle(){
    	return title;
    }
    public long getBeginUtc(){
    	return beginUtc;
    }
    public Integer getStartDay(){
    	return startDay;
    }
    public Integer getEndDay(){
    	return endDay;
    }
    public long getEndUtc(){
    	return endUtc;
    }
    public int getAllDay(){
    	return allDay;
    }
    public long getEventId(){
    	return eventId;
    }
    public int getColor(){
    	return color;
    }
    public String getId(){
    	return id;
    }
    public String getLocation(){ return location; }
    public String getRepetition(){ return rrule; }
    /**
     * A null or empty color list reads as "0".
     */
    public String getColorArray(){ return colorArr == null || colorArr.equals("") ?  String.valueOf(0) : colorArr; }
    public String getTitleArray(){ return colorArr == null || colorArr.equals("") ?  "" : titleArr; }
    /**
     * Once titleArr holds two or more parts, further merges add the placeholders 0 and T instead
     * of the data: "A" becomes "A#B", then "A#B#T", then "A#B#T#T".
     */
    public void AddEventData(ClientEvent data){
        if(this.titleArr.split("#").length >= 2){
            colorArr += "#"+ String.valueOf(0);
            titleArr += "#"+ "T";
        }else{
            colorArr += "#"+ String.valueOf(data.getColor());
            titleArr += "#"+ data.getTitle();
        }
    }
    public void setNow(long today) {
        // Example: an all-day event with startDay 100 shown on day 102 gets nowUTC = beginUtc + 2
        // * MILLISECONDS_PER_DAY. Days on or before startDay keep beginUtc.
        if((today - this.startDay) > 0){
          // an all-day event's days are UTC days; a timed one's keep its local time of day
          this.nowUTC = this.allDay != 0 ? this.beginUtc + (today - this.startDay) * TimeUtils.MILLISECONDS_PER_DAY
                  : TimeUtils.addUtcDate(this.beginUtc, today - this.startDay);
        }else{
          this.nowUTC = this.beginUtc;
        }
        this.nowDay = today;
    }
    public long getNowUtc(){
        return nowUTC;
    }
    public long getNowDay(){
        return nowDay;
    }
	   @Override
	    public int compareTo(ClientEvent e) {
	        int c = nowDay.compareTo(e.nowDay);
	        if (c == 0) {
                c = getStartDay().compareTo(e.getStartDay());
                if(c == 0){
                    // With the same display day and start day, the earlier shifted begin time
                    // sorts first.
                    c = nowUTC.compareTo(e.nowUTC);
                }
		    }
	        return c;
	    }
}
