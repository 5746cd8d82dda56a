/*
 * A process-wide helper that keeps one AlertDialog.Builder and at most one shown dialog. Callers
 * must first call a create overload, which dismisses any current dialog and makes a builder on the
 * current activity. They may then add buttons and call show or showCanceledOnTouchOutside. Calling
 * those before create fails on the null builder. Each show replaces a dialog that is still
 * showing, so only one is on screen at a time.
 */
package com.lorvazo.bluebirddriver.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorvazo.bluebirddriver.AppApplication;

public class AlertDialogUtil {
	private static AlertDialogUtil instance = new AlertDialogUtil();
	private AlertDialog localAlertDialog = null;
	private AlertDialog.Builder builder = null;
	private AlertDialogUtil(){
	}
	public static AlertDialogUtil getInstance(){
		return instance;
	}
	
	public void show(){
		if (localAlertDialog != null && localAlertDialog.isShowing()){
			localAlertDialog.dismiss();
			localAlertDialog = null;
		}

		// A new dialog is built from the builder on every show, so buttons added since the
		// previous show also appear.
		localAlertDialog = builder.create();
		
		localAlertDialog.show();
	}
	
	public void showCanceledOnTouchOutside(boolean flag){
		if (localAlertDialog != null && localAlertDialog.isShowing()){
			localAlertDialog.dismiss();
			localAlertDialog = null;
		}

		localAlertDialog = builder.create();
		
		localAlertDialog.setCanceledOnTouchOutside(flag);
		
		// When outside touches cannot cancel the dialog, the back key is consumed as well (the
		// listener returns true), so only the dialog's buttons can close it.
		if (!flag){
			localAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK){
						ret = true;
					}
					return ret;
				}
			});
		}
		
		localAlertDialog.show();
	}
	
	public void dismiss(){
		// The reference is cleared only while the dialog is showing; a dialog already closed by
		// its buttons stays referenced until the next show.
		if (localAlertDialog != null && localAlertDialog.isShowing()){
			localAlertDialog.dismiss();
			localAlertDialog = null;
		}
	}

	public void create(String title,int iconId,String message){
		dismiss();
		
		// The builder is bound to whichever activity is current when create is called, not when
		// the dialog is shown.
		builder = new AlertDialog.Builder(AppApplication.getApplication().getCurrentActivity());
		builder.setTitle(title).setIcon(iconId).setMessage(message);
	}
	public void create(String title,String message){
		create(title,android.R.drawable.ic_dialog_info,message);
	}
	public void create(String message){
		create("",android.R.drawable.ic_dialog_info,message);
	}
	public void setPositiveButton(String title,DialogInterface.OnClickListener listener){
		builder.setPositiveButton(title, listener);
	}
	public void setNegativeButton(String title,DialogInterface.OnClickListener listener){
		builder.setNegativeButton(title, listener);
	}
	
}
