// Stand-in for Motorola's CPU benchmark (a native device library, not available here).
package com.motorola;

import java.util.Arrays;
import java.util.Random;

/**
 * A small CPU score: how many 1000-element int arrays this thread sorts in 100 ms.
 */
public class motobench {

	private static final long RUN_NANOS = 100000000L;

	public int GetNumSort() {
		Random rnd = new Random(1);
		int[] src = new int[1000];
		for (int i = 0; i < src.length; i++) {
			src[i] = rnd.nextInt();
		}
		int sorts = 0;
		long end = System.nanoTime() + RUN_NANOS;
		while (System.nanoTime() < end) {
			int[] a = src.clone();
			Arrays.sort(a);
			sorts++;
		}
		return sorts;
	}
}
