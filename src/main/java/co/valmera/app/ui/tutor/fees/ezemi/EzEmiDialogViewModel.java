/*
 * Immutable content of the EMI dialog, fixed in the constructor. The instalments presenter builds
 * it with a null title, message and secondary action, and only a primary action that opens the
 * current user's profile, so a screen showing it must cope with those nulls.
 */
package co.valmera.app.ui.tutor.fees.ezemi;

/** The EzCred EMI dialog (missing bank details): title and message (null: the bank-details texts) and its two buttons. */
public class EzEmiDialogViewModel {
    private final String title;
    private final String message;
    private final EzEmiActionModel primaryAction;
    private final EzEmiActionModel secondaryAction;

    public EzEmiDialogViewModel(String title, String message, EzEmiActionModel primaryAction, EzEmiActionModel secondaryAction) {
        this.title = title;
        this.message = message;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public EzEmiActionModel getPrimaryAction() {
        return primaryAction;
    }

    public EzEmiActionModel getSecondaryAction() {
        return secondaryAction;
    }
}
