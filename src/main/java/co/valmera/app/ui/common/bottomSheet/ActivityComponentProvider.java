/*
 * A single callback through which a bottom sheet hands back the picked option and its tag.
 */
package co.valmera.app.ui.common.bottomSheet;

/** The screen behind a {@link BottomSheetHelper}: told which option was picked on the sheet shown under tag. */
public interface ActivityComponentProvider {
    void onBottomSheetOption(MyBottomSheetDTO option, String tag);
}
