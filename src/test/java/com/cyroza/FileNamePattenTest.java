/*
 * Checks that a comma-separated list of wildcards matches whole file names without regard to case,
 * and that a null or "*" pattern matches any non-blank name.
 */
package com.cyroza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FileNamePattenTest {

	@Test
	void matchesCommaSeparatedWildcardsIgnoringCase() {
		FileNamePatten p = new FileNamePatten("*.js,*.CSS");
		assertTrue(p.isMatch("a.js"));
		assertTrue(p.isMatch("B.Css"));
		assertFalse(p.isMatch("ajs"));
		// "*.js" fails on "a.json", so a pattern must match the whole name and not just a prefix.
		assertFalse(p.isMatch("a.json"));
		assertFalse(p.isMatch("a.txt"));
		DirResourceFinder finder = new DirResourceFinder("*.js");
		assertTrue(finder.isFileMatchs("a.JS"));
		assertFalse(finder.isFileMatchs(null));
		assertFalse(finder.isFileMatchs(""));
	}

	@Test
	void nullOrStarMatchesEveryNameButNoBlankOne() {
		for (String all : new String[] { null, "*" }) {
			FileNamePatten p = new FileNamePatten(all);
			assertTrue(p.isMatch("any.thing"));
			// A blank name is rejected even by the match-all pattern.
			assertFalse(p.isMatch(" "));
			assertFalse(p.isMatch(null));
		}
	}

}
