/*
 * Declares an empty class with no fields or methods.
 */
package com.sellelor.uc.biz.conf;

public class SummaryRecord {}
