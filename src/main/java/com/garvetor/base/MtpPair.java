package com.garvetor.base;

/**
 * Two values kept together.
 */
public class MtpPair<E1, E2> {
	public E1 first;
	public E2 second;

	public MtpPair(E1 first, E2 second) {
		this.first = first;
		this.second = second;
	}
}
