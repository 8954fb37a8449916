package com.welbetec.gaeagame.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** Signing a request's parameters, as a server that sorts the fields checks the sign. */
@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {

	@Test
	public void theSignedStringTakesTheParametersInNameOrder() {
		// The map keeps the order of insertion and the names go in unsorted, so the sign matches
		// only if getMD5Param sorts them by name.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("roleId", "r7");
		params.put("gameId", "10001");
		params.put("amount", "0.99");
		// The key goes last as "&key=k" after the sorted pairs, and the sign is compared in lower
		// case.
		assertEquals(MD5Util.md5_32("amount=0.99&gameId=10001&roleId=r7&key=k").toLowerCase(),
				MD5Util.getMD5Param(params, "k").get("sign"));
	}
}
