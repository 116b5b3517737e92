/*
 * Base presenter for splash screens that lazily creates a message dialog, a loading dialog and a
 * picker, and closes all of them on destroy. Each getter builds its dialog on first use and
 * returns the same instance afterwards. dismissAll dismisses and drops each dialog, then sets
 * destroyed so later calls do nothing. destroy runs dismissAll before the parent's destroy.
 */
package app.ui.splash;

import com.brasaNex.platform.ui.SuperActivity;

import app.ui.screen.ActivityPresenter;
import app.dialog.MessageDialog;
import app.dialog.ToastHelper;
import app.ui.dialog.LoadingDialog;

public abstract class SplashBaseActivity extends ActivityPresenter {

	public ToastHelper pickerDialog = null;
	public MessageDialog pageMessageDialog = null;
	public LoadingDialog pageLoadingDialog = null;
	public boolean destroyed = false;

	public SplashBaseActivity(SuperActivity activity){
		super(activity);
	}
	
	/**
	 * Reuses the lazily created loading dialog and sets the message as its title.
	 */
	public void showMessage(String message) {
		getLoadingDialog().setTitle(message);
		getLoadingDialog().show();
	}
	
	

	@Override
    public void destroy() {
		dismissAll();
        super.destroy();
    }

	public MessageDialog getMessageDialog() {
		if(pageMessageDialog == null) {
			pageMessageDialog = new MessageDialog(getContext());
			// The message dialog stays open when the user touches outside it.
			pageMessageDialog.setCanceledOnTouchOutside(false);
		}
		return pageMessageDialog;
	}
	
	public LoadingDialog getLoadingDialog() {
		if(pageLoadingDialog == null) {
			pageLoadingDialog = new LoadingDialog(getContext());
		}
		return pageLoadingDialog;
	}
	
	/**
	 * A picker whose isPicker result differs from canCancel is dismissed and rebuilt, so the
	 * caller gets the requested mode; otherwise the existing one is returned.
	 */
	public ToastHelper showPicker(Boolean canCancel) {
		if(pickerDialog == null) {
			pickerDialog = new ToastHelper(getContext(), canCancel);
		} else if(pickerDialog.isPicker()!=canCancel){
			// Recreate when the requested mode differs from the current one
			pickerDialog.dismiss();
			pickerDialog = new ToastHelper(getContext(), canCancel);
		}
		return pickerDialog;
	}
	
	public void dismissAll() {
		// Only the first call dismisses. Nulling each field lets a getter build a new dialog if
		// one is requested afterwards.
		if(destroyed)
			return;
		
		if(pickerDialog != null) {
			pickerDialog.dismiss();
			pickerDialog = null;
		}
		if(pageMessageDialog != null){
			pageMessageDialog.dismiss();
			pageMessageDialog = null;
		}
		if(pageLoadingDialog != null) {
			pageLoadingDialog.dismiss();
			pageLoadingDialog = null;
		}
		destroyed = true;
	}
	
	/**
	 * Creates a loading dialog if none exists, then cancels it.
	 */
	public void cancelLoading() {
		getLoadingDialog().cancel();
	}
}
