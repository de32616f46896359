/*
 * Checks that KD.sqlHelp adds percent signs: leftLike appends one, rigthLike prepends one, like
 * does both. Blank or null input comes back unchanged.
 */
package com.selneren.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BaseQueryUtilsTest {

	@Test
	public void addsPercentSigns() {
		assertEquals("ab%", KD.sqlHelp.leftLike("ab"));
		assertEquals("%ab", KD.sqlHelp.rigthLike("ab"));
		assertEquals("%ab%", KD.sqlHelp.like("ab"));
	}

	@Test
	public void blankOrNullUnchanged() {
		assertEquals(" ", KD.sqlHelp.like(" "));
		assertNull(KD.sqlHelp.leftLike(null));
		assertNull(KD.sqlHelp.rigthLike(null));
	}
}
