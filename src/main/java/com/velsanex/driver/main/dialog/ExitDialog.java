/*
 * DialogFragment whose dialog is built in onCreateDialog, so the fragment manager can rebuild it
 * after a configuration change.
 */
package com.velsanex.driver.main.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velsanex.driver.R;

/**
 * 退出确认对话框：确定结束主界面
 */
public class ExitDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The cancel button has a null listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit_dialog_eixt)
                .setMessage(R.string.exit_dialog_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Finishes the host activity; the dialog itself closes on any button
                        // press.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
