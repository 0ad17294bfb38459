package apps.picediting.photoeditor;

/**
 * Receives the asset name of the font tapped in one of the font pages.
 */
public interface OnFontSelection {
    void onFontSelected(String fontName);
}
