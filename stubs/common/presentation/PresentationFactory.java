// Stand-in for the outside "common.presentation" look-and-feel library, which no package registry serves.
package common.presentation;

import org.eclipse.swt.SWT;

/**
 * Holds the console's current colour scheme. Colours are SWT system colour ids.
 */
public class PresentationFactory {

    /**
     * The schemes the console offers.
     */
    public enum MacType {
        Grey, White, Original
    }

    /**
     * The colours and sizes of one scheme.
     */
    public static class Presentation {
        private final int widgetBackground;
        private final int largeLabelForeground;
        private final int largeLabelBackground;
        private final int labelledCompositeBackground;

        Presentation(int widgetBackground, int largeLabelForeground, int largeLabelBackground,
                int labelledCompositeBackground) {
            this.widgetBackground = widgetBackground;
            this.largeLabelForeground = largeLabelForeground;
            this.largeLabelBackground = largeLabelBackground;
            this.labelledCompositeBackground = labelledCompositeBackground;
        }

        public int getWidgetBackground() {
            return widgetBackground;
        }

        public int getLargeLabelForeground() {
            return largeLabelForeground;
        }

        public int getLargeLabelBackground() {
            return largeLabelBackground;
        }

        public int getLabelledCompositeBackground() {
            return labelledCompositeBackground;
        }

        public int getLargeHeadingFontSize() {
            return 14;
        }
    }

    private static Presentation current = create(MacType.Original);

    public static Presentation getPresentation() {
        return current;
    }

    /**
     * Makes type the current scheme; widgets built afterwards use it.
     */
    public static void reload(MacType type) {
        current = create(type);
    }

    private static Presentation create(MacType type) {
        switch (type) {
            case Grey:
                return new Presentation(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_WIDGET_FOREGROUND,
                        SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_WIDGET_BACKGROUND);
            case White:
                return new Presentation(SWT.COLOR_WHITE, SWT.COLOR_BLACK, SWT.COLOR_WHITE,
                        SWT.COLOR_WHITE);
            default:
                return new Presentation(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_TITLE_FOREGROUND,
                        SWT.COLOR_TITLE_BACKGROUND, SWT.COLOR_LIST_BACKGROUND);
        }
    }
}
