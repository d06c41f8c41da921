package vn.calbevex.com.xeal40d_settei;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Asks before restoring the default settings. Cancel leaves the current settings untouched.
 */
public class Confirm_dialog extends AppCompatDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		// hook the dialog view and the button with the view in the xml
		final View dialogView=inflater.inflate(R.layout.confirm_dialog, null);

		builder.setView(dialogView).setTitle(R.string.confirm);

		final Button btnOK=(Button)dialogView.findViewById(R.id.btnOK);
		final Button btnCancel=(Button)dialogView.findViewById(R.id.btnCancel);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults are loaded in memory first, so the save writes them to the settings
				// file.
				MainActivity.loadDefault(getResources().openRawResource(R.raw.alc_al40d_default)); //load the default settings and save them
				// On a failed save the defaults stay loaded and only a toast reports it. The
				// dialog closes either way.
				if (!MainActivity.saveSettingFile())
					Toast.makeText(getContext(), getResources().getString(R.string.save_failed),   Toast.LENGTH_SHORT).show();
				Confirm_dialog.this.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Confirm_dialog.this.dismiss();
			}
		});

		return builder.create();
	}
}
