// Stand-in for Google Analytics (an analytics service, not reachable here): builds hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            // These keys lack the leading ampersand that Google Analytics uses, such as &cd1, &ec,
            // &ea and &el.
            hit.put("cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class EventBuilder {
        final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
