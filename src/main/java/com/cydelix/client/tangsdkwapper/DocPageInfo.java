/*
 * Holds the two counts from one page-ready event, pages ready so far and total pages;
 * DocShareService builds one for each event and broadcasts it.
 */
package com.cydelix.client.tangsdkwapper;

public class DocPageInfo {
	
	long pageReadyCount;
	long totalPageCount;
			
	public DocPageInfo(long pageReadyCount, long totalPageCount) {		
		this.pageReadyCount = pageReadyCount;
		this.totalPageCount = totalPageCount;		
	}
	
	public long getPageReadyCount() {
		return pageReadyCount;
	}
	public void setPageReadyCount(long pageReadyCount) {
		this.pageReadyCount = pageReadyCount;
	}
	
	public long getTotalPageCount() {
		return totalPageCount;
	}
	public void setTotalPageCount(long totalPageCount) {
		this.totalPageCount = totalPageCount;
	}	
	
}
