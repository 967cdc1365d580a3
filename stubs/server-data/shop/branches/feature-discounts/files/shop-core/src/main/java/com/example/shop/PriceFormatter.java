package com.example.shop;

/** Formats and parses prices given in cents. */
public class PriceFormatter {

	public static String format(long cents) {
		return cents / 100 + "." + String.format("%02d", cents % 100);
	}

	public static long parse(String text) {
		try {
			return Math.round(Double.parseDouble(text) * 100);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
}
