/*
 * Serializable annotation point that holds its text and its left and top position.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

/**
 * 批注点
 * 
 */
public class PostilDot implements Serializable
{
    public String text;
    public double left;
    public double top;
}
