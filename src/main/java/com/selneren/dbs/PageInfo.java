/*
 * Carries one paging request and its result: callers set start and length, and a paged fetch fills
 * in data and the total count.
 */
package com.selneren.dbs;

import java.util.List;

/**
 * 分页信息：start为起始记录数，length为查询记录数（0或以下表示全部）
 */
public class PageInfo<T> {
	private long start;
	private long length;
	/**
	 * Boxed, so it stays null until a fetch sets it.
	 */
	private Long totolCount;
	private List<T> data;
	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public Long getTotolCount() {
		return totolCount;
	}
	public void setTotolCount(Long totolCount) {
		this.totolCount = totolCount;
	}
	public List<T> getData() {
		return data;
	}
	public void setData(List<T> data) {
		this.data = data;
	}
}
