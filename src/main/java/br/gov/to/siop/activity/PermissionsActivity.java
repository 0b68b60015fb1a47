package br.gov.to.siop.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import br.gov.to.siop.argus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry gate. MainActivity opens here only once both phone-state and coarse-location permissions
 * are granted.
 */
public class PermissionsActivity extends Activity {

	private Intent it;
	private int MY_PERMISSIONS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions_acativity);

		it = new Intent(this, MainActivity.class);
		// Before API 23, permissions are granted at install time, so no runtime check is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startActivity(it);
			finish();
		} else {
			checkAndRequestPermissions();
		}
	}

	private void checkAndRequestPermissions() {
		// Teste de MArshmallw
		int permissionTELEFONE = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
		int permissionGPS = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both permissions are required. If either is missing, the user is told why before being
		// asked.
		if ((permissionTELEFONE == PackageManager.PERMISSION_GRANTED)
				&& (permissionGPS == PackageManager.PERMISSION_GRANTED)) {
			startActivity(it);
			finish();
		} else {
			informaMSG();
		}
	}
		

	public void informaMSG() {
		android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Title of AlertDialog
		alertDialogBuilder.setTitle("APLICATIVO SIOP");
		// The dialog is not cancelable, so it can only be left through Ok, which triggers the
		// request.
		alertDialogBuilder.setMessage("Para o funcionamento do aplicativo é necessário ativar as permissões de Telefone e Localização.").setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						liberaPermissoes();

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * This asks only for the permissions still missing. MY_PERMISSIONS is never assigned, so the
	 * request code is 0.
	 */
	private void liberaPermissoes() {
		int permissionTELEFONE = ContextCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.READ_PHONE_STATE);
		int permissionGPS = ContextCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.ACCESS_COARSE_LOCATION);

		List<String> listPermissionsNeeded = new ArrayList<>();

		if (permissionTELEFONE != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (permissionGPS != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// The list is empty when both permissions were granted after the first check, and then no
		// request is made.
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS);
			// The screen stays open for the answer, which comes to onRequestPermissionsResult
			return;
		}
		
		// Without a request, this screen finishes and starts no other activity.
		finish();
	}

	// The main screen opens once both permissions are granted; a refusal closes this screen.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startActivity(it);
		}
		finish();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_permissions_acativity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		return id == R.id.action_settings || super.onOptionsItemSelected(item);
	}
}
