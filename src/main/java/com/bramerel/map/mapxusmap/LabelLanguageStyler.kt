/*
 * Rewrites the text of label layers so each label shows the first name property present in its
 * feature. The keys are chosen by a language tag or, failing that, by the device locale.
 * resolveLanguageExpressions picks an ordered list of name keys, and toExpressions wraps each key
 * in a get expression. applyLabelLanguage then sets a coalesce over them as the text field of each
 * matching layer.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.LocalizedNameKeys.INSTANCE as LocalizedNameKeys
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import java.util.Locale

/**
 * Applies locale-based label language to SymbolLayers using localized name expressions.
 *
 * Filters out non-label layers by SymbolLayer type and textField expression.
 */
class LabelLanguageStyler(private val mapboxMap: MapboxMap) {

    /**
     * Layers come from the given style, else the map's current style, and nothing happens when
     * both are null. Layers whose text field is a plain value rather than an expression keep their
     * text. The key list is resolved again for each layer.
     */
    fun applyLabelLanguage(language: String?, style: Style? = null) {
        (style?.layers ?: mapboxMap.style?.layers)
            ?.asSequence()
            ?.filterIsInstance<SymbolLayer>()
            ?.filter { it.textField.isExpression }
            ?.forEach { layer ->
                layer.setProperties(
                    PropertyFactory.textField(
                        Expression.coalesce(*resolveLanguageExpressions(language))
                    )
                )
            }
    }

    /**
     * Keeps key order, which is the fallback priority inside coalesce: with keys a, b, c, a
     * feature lacking a but having b shows b.
     */
    private fun toExpressions(keys: Array<String>): Array<Expression> =
        Array(keys.size) { Expression.get(keys[it]) }

    private fun resolveLanguageExpressions(language: String?): Array<Expression> {
        // An explicit tag must match a whole tag, ignoring case. "ZH-hans" selects the simplified
        // Chinese keys, but "en-US" or "fr" fall to the default keys, and an empty string is
        // treated like null.
        if (!language.isNullOrEmpty()) {
            return when {
                language.equals("en",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getEnglishKeys())
                language.equals("zh-Hans",    ignoreCase = true) -> toExpressions(LocalizedNameKeys.getSimplifiedChineseKeys())
                language.equals("zh-Hant",    ignoreCase = true) -> toExpressions(LocalizedNameKeys.getChineseKeys())
                language.equals("zh-Hant-TW", ignoreCase = true) -> toExpressions(LocalizedNameKeys.getTraditionalChineseTwKeys())
                language.equals("ja",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getJapaneseKeys())
                language.equals("ko",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getKoreanKeys())
                language.equals("ar",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getArabicKeys())
                language.equals("fil",        ignoreCase = true) -> toExpressions(LocalizedNameKeys.getFilipinoKeys())
                language.equals("id",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getIndonesianKeys())
                language.equals("th",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getThaiKeys())
                language.equals("pt",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getPortugueseKeys())
                language.equals("vi",         ignoreCase = true) -> toExpressions(LocalizedNameKeys.getVietnameseKeys())
                else                                             -> toExpressions(LocalizedNameKeys.getDefaultKeys())
            }
        }

        // No explicit language set — fall back to device locale
        val locale = Locale.getDefault()
        // Only the locale's language is checked, except for Chinese. There, country CN gives the
        // simplified keys, TW gives the Taiwan traditional keys, and any other country gives the
        // general Chinese keys.
        return when (locale.language) {
            "en"  -> toExpressions(LocalizedNameKeys.getEnglishKeys())
            "ja"  -> toExpressions(LocalizedNameKeys.getJapaneseKeys())
            "ko"  -> toExpressions(LocalizedNameKeys.getKoreanKeys())
            "ar"  -> toExpressions(LocalizedNameKeys.getArabicKeys())
            "fil" -> toExpressions(LocalizedNameKeys.getFilipinoKeys())
            "id"  -> toExpressions(LocalizedNameKeys.getIndonesianKeys())
            "th"  -> toExpressions(LocalizedNameKeys.getThaiKeys())
            "pt"  -> toExpressions(LocalizedNameKeys.getPortugueseKeys())
            "vi"  -> toExpressions(LocalizedNameKeys.getVietnameseKeys())
            "zh"  -> when (locale.country) {
                "CN" -> toExpressions(LocalizedNameKeys.getSimplifiedChineseKeys())
                "TW" -> toExpressions(LocalizedNameKeys.getTraditionalChineseTwKeys())
                else -> toExpressions(LocalizedNameKeys.getChineseKeys())
            }
            else  -> toExpressions(LocalizedNameKeys.getDefaultKeys())
        }
    }
}
