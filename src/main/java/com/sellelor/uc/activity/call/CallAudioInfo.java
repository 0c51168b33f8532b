/*
 * Plain holder for an audio call's from, to, call type and conference ID, which starts at 0.
 */
package com.sellelor.uc.activity.call;

public class CallAudioInfo  {
	public int from;
	public int to;
    public int audioCallType;
    public long confID = 0;
}
