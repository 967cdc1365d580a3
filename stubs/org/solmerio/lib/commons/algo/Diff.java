// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.algo;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.lib.commons.equals.IEquator;

/** Computes the difference of two lists as the elements outside their longest common subsequence. */
public class Diff {

	/**
	 * Computes the delta between the two lists: the elements of either list that are not part of a
	 * longest common subsequence under the given equator.
	 */
	public static <T> Delta<T> computeDelta(List<T> first, List<T> second, IEquator<? super T> equator) {
		int n = first.size();
		int m = second.size();
		int[][] common = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				if (equator.equals(first.get(i), second.get(j))) {
					common[i][j] = common[i + 1][j + 1] + 1;
				} else {
					common[i][j] = Math.max(common[i + 1][j], common[i][j + 1]);
				}
			}
		}
		Delta<T> delta = new Delta<>();
		int i = 0;
		int j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && equator.equals(first.get(i), second.get(j))) {
				i++;
				j++;
			} else if (j >= m || (i < n && common[i + 1][j] >= common[i][j + 1])) {
				delta.elements.add(first.get(i++));
			} else {
				delta.elements.add(second.get(j++));
			}
		}
		return delta;
	}

	/** The elements that were removed from the first list or added by the second, in list order. */
	public static class Delta<T> {

		/** The differing elements. */
		private final List<T> elements = new ArrayList<>();

		/** Returns the number of differing elements. */
		public int getSize() {
			return elements.size();
		}

		/** Returns the differing element at the given index. */
		public T getT(int index) {
			return elements.get(index);
		}
	}
}
