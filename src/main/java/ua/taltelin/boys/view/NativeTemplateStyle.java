/*
 * Empty style type whose Builder returns a fresh instance carrying no settings.
 */
package ua.taltelin.boys.view;

/**
 * The look of a TemplateView. The app builds it with no options, so the template keeps its own.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
