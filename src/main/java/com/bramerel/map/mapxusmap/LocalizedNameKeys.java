/*
 * Holds fixed, ordered lists of feature property keys, one per language, plus a default list. Each
 * list is reachable both as a static field and through a getter on the INSTANCE singleton. Each
 * getter returns its shared static array rather than a copy, so callers must treat the arrays as
 * read-only.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

/**
 * Ordered name-key lists. Every list ends with "name" then "_name", so a feature with only a plain
 * name still matches.
 */
public final class LocalizedNameKeys {
   /**
    * The getters are instance methods, so Java callers reach them as
    * LocalizedNameKeys.INSTANCE.getEnglishKeys() and get the same array as the static field.
    */
   @NotNull
   public static final LocalizedNameKeys INSTANCE = new LocalizedNameKeys();
   /**
    * Used when no language-specific list applies. Holds only the two plain keys.
    */
   @NotNull
   public static final String[] defaultKeys = new String[]{"name", "_name"};
   /**
    * Both spellings, "name_en" and "name:en", come before the plain fallbacks.
    */
   @NotNull
   public static final String[] englishKeys = new String[]{"name_en", "name:en", "name", "_name"};
   /**
    * The plain "name_zh" key comes before both Traditional-script variants.
    */
   @NotNull
   public static final String[] chineseKeys = new String[]{"name_zh", "name:zh-Hant", "name_zh-Hant", "name", "_name"};
   /**
    * Has no "name_zh" entry: only the Taiwan-tagged key, then the plain fallbacks.
    */
   @NotNull
   public static final String[] traditionalChineseTwKeys = new String[]{"name:zh-Hant-TW", "name", "_name"};
   /**
    * After two zh-Hans spellings, it falls back to "name_zh" before the plain keys.
    */
   @NotNull
   public static final String[] simplifiedChineseKeys = new String[]{"name_zh-Hans", "name:zh-Hans", "name_zh", "name", "_name"};
   /**
    * This list and each list below it has one colon-form language key followed by the two plain
    * keys.
    */
   @NotNull
   public static final String[] japaneseKeys = new String[]{"name:ja", "name", "_name"};
   @NotNull
   public static final String[] koreanKeys = new String[]{"name:ko", "name", "_name"};
   @NotNull
   public static final String[] arabicKeys = new String[]{"name:ar", "name", "_name"};
   @NotNull
   public static final String[] filipinoKeys = new String[]{"name:fil", "name", "_name"};
   @NotNull
   public static final String[] indonesianKeys = new String[]{"name:id", "name", "_name"};
   @NotNull
   public static final String[] portugueseKeys = new String[]{"name:pt", "name", "_name"};
   @NotNull
   public static final String[] thaiKeys = new String[]{"name:th", "name", "_name"};
   @NotNull
   public static final String[] vietnameseKeys = new String[]{"name:vi", "name", "_name"};

   @NotNull
   public final String[] getDefaultKeys() {
      // Returns the shared array itself, so a write to one of its elements is seen by every other
      // caller.
      return defaultKeys;
   }

   @NotNull
   public final String[] getEnglishKeys() {
      return englishKeys;
   }

   @NotNull
   public final String[] getChineseKeys() {
      return chineseKeys;
   }

   @NotNull
   public final String[] getTraditionalChineseTwKeys() {
      return traditionalChineseTwKeys;
   }

   @NotNull
   public final String[] getSimplifiedChineseKeys() {
      return simplifiedChineseKeys;
   }

   @NotNull
   public final String[] getJapaneseKeys() {
      return japaneseKeys;
   }

   @NotNull
   public final String[] getKoreanKeys() {
      return koreanKeys;
   }

   @NotNull
   public final String[] getArabicKeys() {
      return arabicKeys;
   }

   @NotNull
   public final String[] getFilipinoKeys() {
      return filipinoKeys;
   }

   @NotNull
   public final String[] getIndonesianKeys() {
      return indonesianKeys;
   }

   @NotNull
   public final String[] getPortugueseKeys() {
      return portugueseKeys;
   }

   @NotNull
   public final String[] getThaiKeys() {
      return thaiKeys;
   }

   @NotNull
   public final String[] getVietnameseKeys() {
      return vietnameseKeys;
   }
}
