/*
 * Two text-matching modes, with a single static Converter that maps each mode to a display label
 * and back.
 */
package app.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum MatchMode {
    Match,
    Contain;

    public static final Converter CONVERTER = new Converter(null);

    public static final class Converter {
        private Converter() {
        }

        public /* synthetic */ Converter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Match gives Matches; Contain and any other branch give Contains.
         */
        public final String toLabel(MatchMode a) {
            Intrinsics.checkNotNullParameter(a, "a");
            switch (a) {
                case Match:
                    return "Matches";
                case Contain:
                    return "Contains";
                default:
                    return "Contains";
            }
        }

        /**
         * Only the exact, case-sensitive text Matches yields Match; anything else, such as matches
         * or an unknown label, yields Contain. So toLabel followed by fromLabel always returns the
         * starting mode.
         */
        public final MatchMode fromLabel(String a) {
            Intrinsics.checkNotNullParameter(a, "a");
            return Intrinsics.areEqual(a, "Matches") ? MatchMode.Match : MatchMode.Contain;
        }
    }
}
