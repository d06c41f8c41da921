package vn.calbevex.com.xeal40d_settei;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog fragment that shows the usage notice for the compatible device. The layout's own OK
 * button closes it, since the builder adds no buttons.
 */
public class About_this_dialog extends AppCompatDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		// hook the dialog view and the button with the view in the xml
		final View dialogView=inflater.inflate(R.layout.about_this_dialog, null);

		builder.setView(dialogView).setTitle(R.string.app_info);

		final TextView tvUseNotice = (TextView) dialogView.findViewById(R.id.tvUseNotice);
		final Button btnOK=(Button)dialogView.findViewById(R.id.btnOK);

		String str;
		String warning1 = getResources().getString(R.string.intro_warning1);
		String warning2 = getResources().getString(R.string.intro_warning2);
		String warning3 = getResources().getString(R.string.intro_warning3);

		String deviceCompatible;

		// Name of the compatible device, chosen by the app mode; this build is fixed to the 40D
		switch (MainActivity.APP_MODE){
			// The universal mode, or any unlisted mode, names both devices.
			case MainActivity.APP_MODE_UNIVERSAL:
				deviceCompatible = getResources().getString(R.string.device_name_30D) + " or " + getResources().getString(R.string.device_name_40D);
				break;
			case MainActivity.APP_MODE_AL40D:
				deviceCompatible = getResources().getString(R.string.device_name_40D);
				break;
			case MainActivity.APP_MODE_AL30D:
				deviceCompatible = getResources().getString(R.string.device_name_30D);
				break;
			default:
				deviceCompatible = getResources().getString(R.string.device_name_30D) + " or " + getResources().getString(R.string.device_name_40D);
				break;
		}

		// Parts are joined with single spaces in this order, so each resource string should carry
		// no edge spaces of its own.
		str = warning1+" "+ deviceCompatible + " "+ warning2+ " "+warning3;
		tvUseNotice.setText(str);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing through the fragment lets the fragment manager remove it as well as
				// the dialog.
				About_this_dialog.this.dismiss();
			}
		});
		return builder.create();
	}





}
