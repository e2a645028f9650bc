/*
 * Handles the two buttons of a confirmation dialog, and only yes acts.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import co.valmera.app.ui.common.dialogs.message.MessageDialog;

/** The removal confirmation of a batch's external link: yes saves the link as empty, which removes it. */
public class RemoveLinkListener implements MessageDialog.ConfirmListener {
    private final StudyMaterialFragment fragment;

    public RemoveLinkListener(StudyMaterialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void positiveBtnClick(int which) {
        // Reads the fragment's presenter and batch at click time. Passing update true lets the
        // presenter replace its held link rather than create a new one.
        fragment.presenter.saveStudyMaterialLink(fragment.batch.getBatchCode(), "", true);
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
