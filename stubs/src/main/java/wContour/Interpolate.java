/*
 * Small replacement of the outside wContour library, written from this project's calls
 * (com.zenbetia.tools.spatial.contour.ContourAnalyse); not the library's own code. Only the
 * members the project calls. Sample arrays are double[3][n]: x, y and value rows; grids are
 * double[rows][cols], where row i lies at Y[i] and column j at X[j]. Samples whose value equals
 * the undefined value are skipped; grid nodes that get no value hold the undefined value.
 */
package wContour;

import java.util.List;

public final class Interpolate {

	private Interpolate() {
	}

	/** Fills X and Y, sized by the caller, with evenly spaced coordinates from min to max. */
	public static void CreateGridXY_Num(double xmin, double ymin, double xmax, double ymax,
			double[] X, double[] Y) {
		spread(xmin, xmax, X);
		spread(ymin, ymax, Y);
	}

	private static void spread(double min, double max, double[] out) {
		double step = out.length > 1 ? (max - min) / (out.length - 1) : 0;
		for (int i = 0; i < out.length; i++) {
			out[i] = min + i * step;
		}
		if (out.length > 1) {
			out[out.length - 1] = max;
		}
	}

	/** Inverse-distance (power 2) weighting of the nNeighbours nearest samples of each node. */
	public static double[][] Interpolation_IDW_Neighbor(double[][] S, double[] X, double[] Y,
			int nNeighbours, double undef) {
		double[][] grid = new double[Y.length][X.length];
		int n = S[0].length;
		int k = Math.max(1, nNeighbours);
		double[] nearD = new double[k];
		double[] nearV = new double[k];
		for (int i = 0; i < Y.length; i++) {
			for (int j = 0; j < X.length; j++) {
				int found = 0;
				for (int p = 0; p < n; p++) {
					if (S[2][p] == undef) {
						continue;
					}
					double d2 = dist2(S, p, X[j], Y[i]);
					// keep the k nearest, sorted by distance
					int pos = found < k ? found++ : k;
					while (pos > 0 && nearD[pos - 1] > d2) {
						if (pos < k) {
							nearD[pos] = nearD[pos - 1];
							nearV[pos] = nearV[pos - 1];
						}
						pos--;
					}
					if (pos < k) {
						nearD[pos] = d2;
						nearV[pos] = S[2][p];
					}
				}
				grid[i][j] = weigh(nearD, nearV, found, undef);
			}
		}
		return grid;
	}

	/**
	 * Inverse-distance (power 2) weighting of the samples within radius of each node; a node with
	 * fewer than minPoints such samples is undefined.
	 */
	public static double[][] Interpolation_IDW_Radius(double[][] S, double[] X, double[] Y,
			int minPoints, double radius, double undef) {
		double[][] grid = new double[Y.length][X.length];
		int n = S[0].length;
		double[] d = new double[n];
		double[] v = new double[n];
		double r2 = radius * radius;
		for (int i = 0; i < Y.length; i++) {
			for (int j = 0; j < X.length; j++) {
				int found = 0;
				for (int p = 0; p < n; p++) {
					double d2 = dist2(S, p, X[j], Y[i]);
					if (S[2][p] != undef && d2 <= r2) {
						d[found] = d2;
						v[found++] = S[2][p];
					}
				}
				grid[i][j] = found < minPoints ? undef : weigh(d, v, found, undef);
			}
		}
		return grid;
	}

	/**
	 * Cressman successive correction: starts from the mean of the samples, then for each radius R
	 * in turn moves every node by the weighted mean of the differences between the samples within R
	 * and the current grid read at those samples, with weights (R²-d²)/(R²+d²).
	 */
	public static double[][] Cressman(double[][] S, double[] X, double[] Y, double undef,
			List<Double> radii) {
		int rows = Y.length;
		int cols = X.length;
		double[][] grid = new double[rows][cols];
		int n = S[0].length;
		double sum = 0;
		int count = 0;
		for (int p = 0; p < n; p++) {
			if (S[2][p] != undef) {
				sum += S[2][p];
				count++;
			}
		}
		double first = count == 0 ? undef : sum / count;
		for (double[] row : grid) {
			java.util.Arrays.fill(row, first);
		}
		if (count == 0) {
			return grid;
		}
		double[] diff = new double[n];
		for (double R : radii) {
			for (int p = 0; p < n; p++) {
				if (S[2][p] != undef) {
					diff[p] = S[2][p] - bilinear(grid, X, Y, S[0][p], S[1][p]);
				}
			}
			double R2 = R * R;
			double[][] next = new double[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					double ws = 0;
					double wd = 0;
					for (int p = 0; p < n; p++) {
						double d2 = dist2(S, p, X[j], Y[i]);
						if (S[2][p] != undef && d2 < R2) {
							double w = (R2 - d2) / (R2 + d2);
							ws += w;
							wd += w * diff[p];
						}
					}
					next[i][j] = grid[i][j] + (ws > 0 ? wd / ws : 0);
				}
			}
			grid = next;
		}
		return grid;
	}

	private static double dist2(double[][] S, int p, double x, double y) {
		double dx = S[0][p] - x;
		double dy = S[1][p] - y;
		return dx * dx + dy * dy;
	}

	// weighted mean by 1/d² of the first n entries; a coincident sample gives its own value
	private static double weigh(double[] d2, double[] v, int n, double undef) {
		if (n == 0) {
			return undef;
		}
		double ws = 0;
		double wv = 0;
		for (int p = 0; p < n; p++) {
			if (d2[p] == 0) {
				return v[p];
			}
			ws += 1 / d2[p];
			wv += v[p] / d2[p];
		}
		return wv / ws;
	}

	// grid value at (x, y), bilinear within the cell, the point held to the grid's extent
	private static double bilinear(double[][] grid, double[] X, double[] Y, double x, double y) {
		int j = cell(X, x);
		int i = cell(Y, y);
		if (X.length == 1 || Y.length == 1) {
			return grid[i][j];
		}
		double tx = Math.max(0, Math.min(1, (x - X[j]) / (X[j + 1] - X[j])));
		double ty = Math.max(0, Math.min(1, (y - Y[i]) / (Y[i + 1] - Y[i])));
		double low = grid[i][j] + (grid[i][j + 1] - grid[i][j]) * tx;
		double high = grid[i + 1][j] + (grid[i + 1][j + 1] - grid[i + 1][j]) * tx;
		return low + (high - low) * ty;
	}

	// index of the cell of an ascending coordinate array that holds v (0 for a single coordinate)
	private static int cell(double[] C, double v) {
		if (C.length == 1) {
			return 0;
		}
		int k = 0;
		while (k < C.length - 2 && v > C[k + 1]) {
			k++;
		}
		return k;
	}
}
