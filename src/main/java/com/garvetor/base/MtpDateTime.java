/*
 * Holds one instant as a java.util.Date and converts it to and from text in yyyy-MM-dd HH:mm:ss
 * patterns. It also converts it to a pair of local numbers: a day count where 1970-01-01 is
 * BASE1970, and a time of day in 0.1 ms units. Local means UTC milliseconds plus the default
 * zone's raw offset, read once when the class loads. The numeric setters subtract that offset
 * again, so getDate/getTime and setDateTime round-trip to whole seconds. serializeTo writes the
 * two numbers as ints and serializeFrom reads them back in the same order, while the static
 * helpers report parts of the current clock.
 */
package com.garvetor.base;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MtpDateTime implements MtpStreamObject {
	/**
	 * The raw offset leaves out daylight saving, so values built from it can differ by the DST
	 * shift from Calendar and SimpleDateFormat results, which use the default zone's full rules.
	 */
	private final static long TIMEZONE; 
	private final static int BASE1970=719528;
	private final static int MSECOND_PERDAY = 3600 * 24 * 1000; 
	
	public final static String getNowDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}
	public final static String getNowTime()
	{
		return new SimpleDateFormat("HH:mm:ss").format(new java.util.Date());
	}
	public final static String getNowDateTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
	public final static long getNowDateTime4Long()
	{
		// At UTC+1 this is 3,600,000 more than Date.getTime(), because the raw offset is added.
		return new java.util.Date().getTime()+TIMEZONE;
	}
	public static final short getYearS() {
		return (short) Calendar.getInstance().get(Calendar.YEAR);
	}
	public static final short getMonthS() {
		// Calendar.MONTH counts from 0, so January becomes 1.
		return (short)(Calendar.getInstance().get(Calendar.MONTH)+1);
	}
	public static final short getDayOfWeekS() {
		// Calendar numbers Sunday as 1 through Saturday as 7.
		return (short) Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
	public static final short getDayOfMonthS() {
		return (short) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	public static final short getHourOfDayS() {
		return (short) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	public static final short getMinuteS() {
		return (short) Calendar.getInstance().get(Calendar.MINUTE);
	}
	public static final short getSecondS() {
		return (short) Calendar.getInstance().get(Calendar.SECOND);
	}
	public static final short getMilliSecondS() {
		return (short) Calendar.getInstance().get(Calendar.MILLISECOND);
	}
	
	
	
	static{
		TIMEZONE = TimeZone.getDefault().getRawOffset();
	}
	///////////////////////////////////////////////////////////////////////
    // protected members
    ///////////////////////////////////////////////////////////////////////
	protected java.util.Date moment;
    ///////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////    
	public MtpDateTime()
	{
		moment = new java.util.Date();
	}
	public MtpDateTime(long milliSeconds)
	{
		moment = new java.util.Date(milliSeconds);
	}
	/**
	 * This is the inverse of getDate/getTime: at UTC+1, date BASE1970 and time 36,000,000 give 0 +
	 * 3,600,000 - 3,600,000 = 0, the epoch; time is divided by 10 to turn 0.1 ms units into ms.
	 */
	public MtpDateTime(long date, long time)
	{
		// calc local
		long milliSeconds=(date-BASE1970)*MSECOND_PERDAY+time/10-TIMEZONE;
		moment = new java.util.Date(milliSeconds);
	}
	public MtpDateTime(String date)
	{
		// If the text does not match the pattern, parse returns null, so moment becomes null.
		moment = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse( date, new ParsePosition( 0 ) );
	}	
	/**
	 * Keeps the current time of day, because getTime() is read from the old moment before it is
	 * replaced.
	 */
	public void setDate(long date)
	{
		// calc local
		long milliSeconds=(date-BASE1970)*MSECOND_PERDAY+getTime()/10-TIMEZONE;
		moment.setTime(milliSeconds);
	}
	/**
	 * Only a date is parsed, so the time becomes local midnight.
	 */
	public void setDate(String date)
	{
		moment = new SimpleDateFormat("yyyy-MM-dd").parse( date, new ParsePosition( 0 ) );
	}
	/**
	 * Keeps the current day from getDate() and replaces only the time of day.
	 */
	public void setTime(long time)
	{
		// calc local
		long milliSeconds=((getDate()-BASE1970)*(long)MSECOND_PERDAY
				+time/10-TIMEZONE);
		moment.setTime(milliSeconds);
	}
	/**
	 * Only a time is parsed, so the date becomes 1970-01-01.
	 */
	public void setTime(String time)
	{
		moment = new SimpleDateFormat("HH:mm:ss").parse( time, new ParsePosition( 0 ) );
	}
	public void setDateTime(long date, long time)
	{
		// calc local
		long milliSeconds=(date-BASE1970)*MSECOND_PERDAY+time/10-TIMEZONE;
		moment.setTime(milliSeconds);
	}
	public void setDateTime(String dateTime)
	{
		moment = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse( dateTime, new ParsePosition( 0 ) );
	}	
	public String toString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(moment);
	}		
	public String toDateString()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(moment);
	}	
	public short getYear()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.YEAR);
	}
	public short getMonth()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)(cd.get(Calendar.MONTH)+1);
	}
	public short getDayOfWeek()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.DAY_OF_WEEK);
	}
	public short getDayOfMonth()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.DAY_OF_MONTH);
	}
	public short getHourOfDay()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.HOUR_OF_DAY);
	}
	public short getMinute()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.MINUTE);
	}
	public short getSecond()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.SECOND);
	}
	public short getMilliSecond()
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(moment);
		return (short)cd.get(Calendar.MILLISECOND);
	}

	// date is a day count in local time
	// for example, 1970.1.1 => BASE1970
	public int getDate()
	{
		// calc local
		int days=(int)((moment.getTime()+TIMEZONE)/MSECOND_PERDAY)
				+BASE1970;
		// Integer division drops the time of day: at UTC+1, moment 0 gives 3,600,000 / 86,400,000
		// = 0, so the result is BASE1970.
		return days;
	}
	public long getDateTime()
	{
		return moment.getTime()+TIMEZONE;
	}
	// calc the time since 00:00:00 in units of 0.1 ms (seconds * 10000)
	public int getTime()
	{
		long localTime=moment.getTime()+TIMEZONE;
		int seconds=(int)(localTime/1000);
		// Only whole seconds are kept, so milliseconds are lost: local 3,600,000 ms gives 3600 s
		// and returns 36,000,000; the modulo reduces the total seconds to seconds within the day.
		return ((seconds+3600*24)%(3600*24))*10000;
	}
	
	
	public void serializeFrom(MtpByteStream stream)
	{
		// Reads the date first and then the time, the same order serializeTo writes them.
		setDateTime(stream.readInt(), stream.readInt());
	}
	public void serializeTo(MtpByteStream stream)
	{
		stream.writeInt(getDate());
		stream.writeInt(getTime());
	}
}
