/*
 * Converts one fetched row of type R into a result of type T for fetchPage.
 */
package com.selneren.dbs.querydsl.abs;

public interface IResultMapper<R,T>{
	T mapper(R source);
}
