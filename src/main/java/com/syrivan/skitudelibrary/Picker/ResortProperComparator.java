/*
 * Orders resorts by ascending distance, so Integer.MAX_VALUE distances sort last.
 */
package com.syrivan.skitudelibrary.Picker;

import java.util.Comparator;

public class ResortProperComparator implements Comparator<ResortProper> {

	@Override
	public int compare(ResortProper resort1, ResortProper resort2) {
		
		int distancia1 = resort1.getDistance();
		int distancia2 = resort2.getDistance();
		
		// Comparing instead of subtracting avoids int overflow.
		return (distancia1 > distancia2) ? 1 : (distancia1 < distancia2) ? -1 : 0;
	}

}
