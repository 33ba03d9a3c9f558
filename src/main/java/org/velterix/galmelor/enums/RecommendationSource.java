/*
 * Three recommendation source values; getAll returns a new array of them in declaration order.
 */
package org.velterix.galmelor.enums;

public enum RecommendationSource {
    normal, fromRecommendation, autoRecommendation;

    public static RecommendationSource[] getAll() {
        return new RecommendationSource[]{normal, fromRecommendation, autoRecommendation};
    }
}
