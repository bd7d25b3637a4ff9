/*
 * Dialog fragment titled with the name of the collection at the position in its arguments. Its
 * only button forwards to the listener, so leaving without unlocking goes through cancelling the
 * dialog.
 */
package ua.taltelin.boys.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;

/**
 * Asks whether to watch the rewarded ad that unlocks the collection at position.
 */
public class ConfirmRewardDialog extends DialogFragment {

    public interface IConfrimRewardDialog {
        void onUnblockClick();
    }

    /**
     * Must be set before the button is tapped, because the click handler calls it without a null
     * check.
     */
    private IConfrimRewardDialog iConfrimRewardDialog;

    public static ConfirmRewardDialog newInstance(int position) {
        Bundle args = new Bundle();
        // Kept in the arguments so the position survives re-creation of the fragment.
        args.putInt("position", position);
        ConfirmRewardDialog dialog = new ConfirmRewardDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setiConfrimRewardDialog(IConfrimRewardDialog iConfrimRewardDialog) {
        this.iConfrimRewardDialog = iConfrimRewardDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The position must index Model's current collection list when the dialog is built.
        return new AlertDialog.Builder(requireContext())
                .setTitle(Model.getInstance().getCollections().get(getArguments().getInt("position")).name)
                .setMessage(R.string.confirm_reward)
                .setPositiveButton(R.string.unblock, (dialog, which) -> iConfrimRewardDialog.onUnblockClick())
                .create();
    }
}
