/*
 * Shows a bottom-anchored dialog with three apply buttons and a cancel button, and reports which
 * one was tapped. onClick stores the view id in selectedId and dismisses the dialog. onDismiss
 * then posts a DismissRunnable on the Handler, which hands selectedId to the OnApplyListener 100
 * ms later. A back key press or an outside touch also ends in onDismiss, so the listener gets
 * whatever selectedId holds at that moment.
 */
package com.miui.wallpaper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.miui.coolwallpaper.R;

public class ApplyDialog implements OnDismissListener, OnClickListener {
	private Dialog mDialog;
	/**
	 * Stays -1 until a button is tapped and is not reset between shows, so a dismissal without a
	 * tap reports the last id that was set.
	 */
	int selectedId = -1;
	OnApplyListener listener;
	private Handler mHandler;
	
	public ApplyDialog(Context context) {
		mDialog = new Dialog(context, R.style.CustomDialog);
		mDialog.setContentView(R.layout.dialog_apply);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mDialog.findViewById(R.id.apply_to_desk).setOnClickListener(this);
		mDialog.findViewById(R.id.apply_to_lock).setOnClickListener(this);
		mDialog.findViewById(R.id.apply_to_both).setOnClickListener(this);
		mDialog.findViewById(R.id.apply_cancel).setOnClickListener(this);
		
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(this);
		// Handler() binds to the looper of the constructing thread, so the delayed callback runs
		// there, and the constructor must run on a thread that has a looper.
		mHandler = new Handler();
	}
	
	public void setListener(OnApplyListener listener){
		this.listener = listener;
	}
	
	public void show(){
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	public void dismiss(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.apply_to_desk:
		case R.id.apply_to_lock:
		case R.id.apply_to_both:
		case R.id.apply_cancel:
			selectedId = v.getId();
			dismiss();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With no listener nothing is posted; the runnable reads listener and selectedId from this
		// dialog when it runs, not when it is posted.
		if(listener!=null){
			// report the chosen button shortly after the dialog is gone
			mHandler.postDelayed(new DismissRunnable(this), 100);
		}
	}
}
