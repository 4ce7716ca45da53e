package com.torreza.pc_indoormapoverlaylib;

import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Shortest path over directed weighted links; row k of the link table holds the links out of
 * point k.
 */
final class MyDijkstra {
	private MyDijkstra() {}

	static final class Info {
		final int m_index;
		final double m_distance;

		Info(int index, double distance) {m_index = index; m_distance = distance;}
	}

	/**
	 * Appends the points of the shortest path, from and to included, and returns true; returns
	 * false when to cannot be reached or there are no links.
	 */
	static boolean Calc(Info[][] links, int from, int to, List<Integer> path) {
		if (links == null)
			return false;
		int n = links.length;
		double[] dist = new double[n];
		int[] prev = new int[n];
		boolean[] done = new boolean[n];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		dist[from] = 0;
		// Entries are {distance, index}; an improved distance adds a new entry, and stale ones are
		// skipped by done.
		PriorityQueue<double[]> queue = new PriorityQueue<>(16, (e1, e2) -> Double.compare(e1[0], e2[0]));
		queue.add(new double[] {0, from});
		while (!queue.isEmpty()) {
			int k = (int)queue.poll()[1];
			if (done[k])
				continue;
			done[k] = true;
			// Stops as soon as to is settled; other points may stay unsettled.
			if (k == to)
				break;
			for (Info link : links[k]) {
				// Weights must be non-negative for a settled distance to be final.
				double d = dist[k] + link.m_distance;
				if (d < dist[link.m_index]) {
					dist[link.m_index] = d;
					prev[link.m_index] = k;
					queue.add(new double[] {d, link.m_index});
				}
			}
		}
		if (!done[to])
			return false;
		int start = path.size();
		// Inserting at start builds the path front to back after what path already held; from ==
		// to gives just from.
		for (int k = to; k != -1; k = prev[k])
			path.add(start, k);
		return true;
	}
}
