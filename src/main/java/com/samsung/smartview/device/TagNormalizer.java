/*
 * Rewrites known tag spellings with regex rules held in an enum, and reads yes or true strings as
 * booleans.
 */
package com.samsung.smartview.device;

public final class TagNormalizer {

	public enum ReplacementRule {

		ASTRA_HD_PLUS_TAG(
				"AstraHD\\+BouquetInfo", 
				"AstraHDPlusBouquetInfo");

		private final String pattern;
		private final String replacement;

		private ReplacementRule(String pattern, String replacement) {
			this.pattern = pattern;
			this.replacement = replacement;
		}

		public String getPattern() {
			return pattern;
		}

		public String getReplacement() {
			return replacement;
		}

	}

	
	public static String normalizeTags(String input) {
		
		String result = input;
		
		for (ReplacementRule rule : ReplacementRule.values()) {
			// Rules run in declaration order on the previous output; "\\+" matches a literal plus,
			// so "AstraHD+BouquetInfo" becomes "AstraHDPlusBouquetInfo". Null input throws
			// NullPointerException.
			result = result.replaceAll(rule.getPattern(), rule.getReplacement());
		}
		
		return result;
	}


	public static boolean isTruthy(String value) {
		// Case-insensitive; null, "1" or "on" give false.
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

}
