/*
 * Static helpers for degree-based trigonometry, rotation of points about a pivot, crossing-count
 * and ray-cast tests on polygons, text parsing into numbers and key/value pairs, array growth, and
 * walking a chain of edges into order. The rotation math is split into an x function (offsetPoint)
 * and a y function (offsetPointRotated) that must be used as a pair. orderEdges relies on
 * findEndpoints and findEdgeWith, which share the -99 marker for used edge rows. runOnMainThread
 * sends work to the render thread through libGDX.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.SpriteSheet;

public class GeometryUtils
{
	public static double angleFromTo(Position from, Position to)
	{
		// Gets atan2 of (dy, dx) in degrees and negates it, so a target straight to the right
		// gives 0 and one at +1 in y gives -90.
		return -atan2Deg(to.x - from.x, to.y - from.y);
	}

	public static float sinDeg(float rotation)
	{
		return (float) Math.sin(Math.toRadians(rotation));
	}

	/**
	 * The x argument comes first here and is passed second to Math.atan2, which takes y first.
	 */
	public static float atan2Deg(float x, float y)
	{
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public static float lerp(float p1, float p2, float percent)
	{
		// The percent is not clamped: lerp(0, 10, 1.5) gives 15, and 0 or 1 return p1 or p2
		// exactly.
		return p1 + (p2 - p1) * percent;
	}

	public static float distance(float x1, float y1, float x2, float y2)
	{
		return (float) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
	}

	/**
	 * Only the x part of a rotation about (pivotX, pivotY); the y part is offsetPointRotated.
	 */
	public static float offsetPoint(float pivotX, float pivotY, float x, float y, float rotation)
	{
		// For rotation 90 about (0, 0), the point (1, 0) gives x = 0 here and y = 0 - 1*1 + 0 = -1
		// from offsetPointRotated, so the pair turns (1, 0) into (0, -1).
		return (x - pivotX) * cosDeg(rotation) + pivotX + (y - pivotY) * sinDeg(rotation);
	}

	public static float offsetPointScaled(float pivotX, float pivotY, float x, float y, float rotation, float scaleX, float scaleY)
	{
		// Scales the offset from the pivot on each axis before rotating, so with scale 1 on both
		// axes it equals offsetPoint.
		return ((x - pivotX) * scaleX * cosDeg(rotation)) + pivotX + (y - pivotY) * scaleY * sinDeg(rotation);
	}

	/**
	 * Counts edges, including the closing edge from the last vertex back to the first, whose
	 * endpoints shifted by the polygon's y position lie strictly on opposite sides of testY; an
	 * endpoint exactly on testY does not count.
	 */
	private static int countCrossingsY(Platform polygon, float testY)
	{
		int crossings = 0;
		for (int i = 0; i < polygon.vertices.length; i++)
		{
			Position p1 = polygon.vertices[i];
			Position p2 = polygon.vertices[(i + 1) % polygon.vertices.length];
			if (((p1.y + polygon.position[1] < testY) && (p2.y + polygon.position[1] > testY))
					|| ((p1.y + polygon.position[1] > testY) && (p2.y + polygon.position[1] < testY)))
			{
				crossings++;
			}
		}
		return crossings;
	}

	public static Vector2 scale(Vector2 v, float s)
	{
		return new Vector2(v.x * s, v.y * s);
	}

	public static Vector2 subtract(Vector2 v1, Vector2 v2)
	{
		return new Vector2(v1.x - v2.x, v1.y - v2.y);
	}

	/**
	 * Finds the geometric center of a set of positions.
	 */
	public static Position centroid(Position... positions)
	{
		float centroidX = 0;
		float centroidY = 0;

		for (Position p : positions)
		{
			centroidX += p.x;
			centroidY += p.y;
		}
		// With no positions the sums are 0 and 0f / 0 makes both coordinates NaN.
		centroidX /= positions.length;
		centroidY /= positions.length;
		return new Position(centroidX, centroidY);
	}

	/**
	 * Splits each entry at the first delimiter into a trimmed key and value.
	 * Entries without a key or value are skipped.
	 */
	public static Dictionary<String, String> splitPairs(String[] text, String delimiter)
	{
		Dictionary<String, String> pairs = new Dictionary<>();

		for(int i = 0; i < text.length; i++)
		{
			int equals = text[i].indexOf(delimiter);
			// equals > 0 requires at least one character before the delimiter, and the second
			// bound requires one after it: "a=b" passes (1 < 2) and "a=" fails (1 < 1). Only the
			// first delimiter splits, so "a=b=c" yields key a and value b=c.
			if (equals > 0 && equals < text[i].length() - delimiter.length())
			{
				String[] split = new String[2];
				split[0] = text[i].substring(0, equals);
				split[1] = text[i].substring(equals + delimiter.length());

				pairs.put(split[0].trim(), split[1].trim());
			}
		}

		return pairs;
	}

	public static void runOnMainThread(final Runnable task)
	{
		// On the main thread the task runs before this returns; from any other thread it is queued
		// with postRunnable and runs later on the render thread, so the caller cannot rely on it
		// having run.
		if (Thread.currentThread().getId() == GameApp.mainThreadId)
		{
			task.run();
		}
		else
		{
			Gdx.app.postRunnable(task);
		}
	}


	/**
	 * Even-odd ray cast: j trails i, so each pass tests edge (j, i), and the first pass tests the
	 * closing edge. The half-open test yi <= y < yj counts a vertex on the ray once and skips
	 * horizontal edges, so yj - yi is never zero in the division. c flips for each crossing to the
	 * right of x; for the unit square and point (0.5, 0.5) only the edge at x = 1 flips it, so the
	 * result is true.
	 */
	public static boolean isPointInPolygon(float x, float y, Position[] polygon, float offsetX, float offsetY)
	{
		boolean c = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++)
		{
			float yi = polygon[i].y + offsetY;
			float yj = polygon[j].y + offsetY;

			float xi = polygon[i].x + offsetX;
			float xj = polygon[j].x + offsetX;

			if (((yi <= y && y < yj) || (yj <= y && y < yi)))
			{
				if (x < xi + (y - yi) * (xj - xi) / (yj - yi))
				{
					if (!c)
					{
						c = true;
					} else
					{
						c = false;
					}
				}
			}
		}
		return c;
	}

	/**
	 * Same count as countCrossingsY, but with edges crossing the vertical line x = testX after
	 * shifting by the polygon's x position.
	 */
	private static int countCrossingsX(Platform polygon, float testX)
	{
		int crossings = 0;
		for (int i = 0; i < polygon.vertices.length; i++)
		{
			Position p1 = polygon.vertices[i];
			Position p2 = polygon.vertices[(i + 1) % polygon.vertices.length];
			if (((p1.x + polygon.position[0] < testX) && (p2.x + polygon.position[0] > testX))
					|| ((p1.x + polygon.position[0] > testX) && (p2.x + polygon.position[0] < testX)))
			{
				crossings++;
			}
		}
		return crossings;
	}

	/**
	 * Tests pieces + 1 evenly spaced vertical and horizontal lines from left to right and from top
	 * to bottom; for example, pieces 2 tests each bound and the midpoint. It fails as soon as any
	 * line crosses more than 4 edges.
	 */
	public static boolean isSegmentClear(Platform poly, int pieces)
	{
		float divX = (poly.right - poly.left);
		float divY = (poly.bottom - poly.top);

		divX /= pieces;
		divY /= pieces;

		for (int i = 0; i <= pieces; i++)
		{
			if (countCrossingsX(poly, poly.left + divX * i) > 4
					|| countCrossingsY(poly, poly.top + divY * i) > 4)
			{
				return false;
			}
		}

		return true;
	}

	public static float[] parseFloats(String floats)
	{
		// Removing the brackets first makes "(1, 2)" and "[1,2]" parse the same. An empty string
		// splits into one empty piece, and Float.parseFloat throws NumberFormatException on it.
		floats = floats.replace("(", "");
		floats = floats.replace(")", "");
		floats = floats.replace("[", "");
		floats = floats.replace("]", "");

		String[] array = splitString(floats, ",");
		float[] farray = new float[array.length];

		for (int i = 0; i < farray.length; i++)
		{
			farray[i] = Float.parseFloat(array[i].trim());
		}

		return farray;
	}

	/**
	 * Scales in place and returns the same array, so the caller's values change.
	 */
	public static float[] scaleAll(float[] elements, float scale)
	{
		for (int i = 0; i < elements.length; i++)
		{
			elements[i] *= scale;
		}

		return elements;
	}

	/**
	 * Returns the row itself, not a copy, skipping rows whose first slot is -99; orderEdges writes
	 * that marker into returned rows so each edge is walked once.
	 */
	public static float[] findEdgeWith(float[][] edges, int vertexIndex)
	{
		for (int i = 0; i < edges.length; i++)
		{
			if ((edges[i][0] == vertexIndex || edges[i][1] == vertexIndex) && edges[i][0] != -99)
			{
				return edges[i];
			}
		}

		return null;
	}

	/**
	 * An endpoint is an index that appears in exactly one edge row. Candidates run from 0 to
	 * edges.length, because n chained edges touch n + 1 indexes, and the inner loop stops counting
	 * past 1. For {0,1},{1,2} the result is [0, 2]. Slots that find no endpoint, as in a closed
	 * loop, stay 0.
	 */
	public static int[] findEndpoints(float[][] edges)
	{
		int[] endpoints = new int[2];
		int index = 0;

		int endpoint = 0;
		do
		{
			int count = 0;
			for (int i = 0; i < edges.length; i++)
			{
				if (edges[i][0] == endpoint || edges[i][1] == endpoint)
				{
					count++;
					if (count > 1)
					{
						break;
					}
				}
			}
			if (count == 1)
			{
				endpoints[index++] = endpoint;
				if (index == 2)
				{
					break;
				}
			}
			endpoint++;
		} while (endpoint <= edges.length);

		return endpoints;
	}

	/**
	 * Copies references into a larger Object[]; the added slots are null, and the result is an
	 * Object[] whatever the input's element type.
	 */
	public static Object[] expandArray(Object[] contents, int sizeIncrease)
	{
		Object[] array = new Object[contents.length + sizeIncrease];
		System.arraycopy(contents, 0, array, 0, contents.length);

		return array;
	}

	/**
	 * Matches the delimiter literally, unlike String.split, and keeps empty pieces, trailing ones
	 * included: "a,,b," splits into "a", "", "b", "".
	 */
	public static String[] splitString(String text, String delimiter)
	{
		ActionQueue<String> strings = new ActionQueue<String>();

		int index = 0;
		while((index = text.indexOf(delimiter)) != -1)
		{
			strings.add(text.substring(0, index));
			text = text.substring(index + delimiter.length());
		}

		strings.add(text);

		String[] array = new String[strings.size()];
		for(int i = 0; i < strings.size(); i++)
		{
			array[i] = strings.get(i);
		}

		return array;
	}

	public static int[] parseInts(String[] array)
	{
		int[] iarray = new int[array.length];

		for (int i = 0; i < iarray.length; i++)
		{
			// The pieces are not trimmed here, unlike in parseFloats, so " 3" throws
			// NumberFormatException.
			iarray[i] = Integer.parseInt(array[i]);
		}

		return iarray;
	}

	public static float[][] parseFloatMatrix(String[] matrix)
	{
		float[][] farray = new float[matrix.length][];

		for (int i = 0; i < farray.length; i++)
		{
			farray[i] = parseFloats(matrix[i]);
		}

		return farray;
	}

	/**
	 * result is indexed by vertex index and scratch holds one row of two vertex indexes per line.
	 * The walk starts at the endpoint whose result row has the smaller first value and follows
	 * shared indexes. For scratch {0,1},{1,2}, with result[2][0] below result[0][0], the output is
	 * rows 2, 1, 0.
	 */
	public static float[][] orderEdges(float[][] result, float[][] scratch)
	{
		float[][] edges = new float[result.length][2];
		float[][] indexes = new float[scratch.length][2];
		// Only row references are copied, so the -99 markers written below land in the caller's
		// scratch rows.
		System.arraycopy(scratch, 0, indexes, 0, scratch.length);
		// indexes[i][j]: i = line, j = (0 or 1 for either end of the line)

		int[] endpoints = findEndpoints(indexes);
		// temp index
		int index = endpoints[1];

		if (result[endpoints[0]][0] < result[endpoints[1]][0])
		{
			index = endpoints[0];
		}

		for (int i = 0; i < result.length; i++)
		{
			edges[i] = result[index];

			// After the last row is placed, the only edge touching it has already been marked, so
			// null ends the walk.
			float[] next = findEdgeWith(indexes, index);
			if (next == null)
			{
				break;
			} else
			{
				if (next[0] == index)
				{
					index = (int) next[1];
				} else
				{
					index = (int) next[0];
				}
				// Marks the edge as used; findEdgeWith skips rows whose first slot is -99.
				next[0] = -99;
			}
		}

		return edges;
	}

	/**
	 * Grows only the outer array; the new rows are null and the existing rows are shared with the
	 * input.
	 */
	public static int[][] expandIntRows(int[][] objectData, int sizeIncrease)
	{
		int[][] temp = new int[objectData.length + sizeIncrease][];
		System.arraycopy(objectData, 0, temp, 0, objectData.length);

		return temp;
	}

	public static SpriteSheet[][] expandSpriteSheetRows(SpriteSheet[][] objectData, int sizeIncrease)
	{
		SpriteSheet[][] temp = new SpriteSheet[objectData.length + sizeIncrease][];
		System.arraycopy(objectData, 0, temp, 0, objectData.length);

		return temp;
	}

	public static float cosDeg(float rotation)
	{
		return (float) Math.cos(Math.toRadians(rotation));
	}

	public static float average(float value1, float value2)
	{
		return (value1 + value2) / 2;
	}

	/**
	 * The bounds come before the value: clamp(0, 1, 5) returns 1.
	 */
	public static float clamp(float floor, float ceiling, float value)
	{
		if (value < floor)
			return floor;

		if (value > ceiling)
			return ceiling;

		return value;
	}

	public static float offsetPointRotated(float pivotX, float pivotY, float x, float y, float rotation)
	{
		// Y part of the rotation whose x part is offsetPoint; both must get the same pivot and
		// rotation.
		return pivotY - (x - pivotX) * sinDeg(rotation) + (y - pivotY) * cosDeg(rotation);
	}

	public static float offsetPointRotatedScaled(float pivotX, float pivotY, float x, float y, float rotation, float scaleX, float scaleY)
	{
		return pivotY - (x - pivotX) * scaleX * sinDeg(rotation) + (y - pivotY) * scaleY * cosDeg(rotation);
	}

	public static float distanceBetween(Position p0, Position p1)
	{
		return distance(p0.x, p0.y, p1.x, p1.y);
	}
}
