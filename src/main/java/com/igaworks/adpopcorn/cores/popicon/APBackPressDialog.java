/*
 * Shows a confirmation dialog for ending an event and records which of its two buttons was
 * pressed. onCreate builds the title, the message text view and both buttons before calling the
 * superclass. One shared click listener handles both buttons. Callers read the choice through
 * GetEventExitEnable.
 */
package com.igaworks.adpopcorn.cores.popicon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APLog;

public class APBackPressDialog extends AlertDialog {

	private Context mContext;
	private final String BACKPRESSDIALOG_TAG = "BACKPRESS_DIALOG";
	private APLog adPOPcornLog;
	private String logMessage;
	private StackTraceElement[] Trace;
	/**
	 * Starts false; only the OK branch of the click listener sets it to true, and the Cancel
	 * branch resets it to false.
	 */
	private Boolean eventExitEnable = false;
	private DialogInterface.OnDismissListener _listener;
	
	protected APBackPressDialog(Context context) {
		super(context);
		mContext = context;
		adPOPcornLog = new APLog();
	}
	
	/**
	 * 
	 * @return true if user has chosen "OK" Button, otherwise false.
	 */
	public Boolean GetEventExitEnable(){
		return this.eventExitEnable;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTitle("Event 종료");
		TextView tv = new TextView(mContext);
		tv.setText("Event를 종료합니다.");
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		this.setButton(BUTTON_POSITIVE, "OK", onClickListener);
		this.setButton(BUTTON_NEGATIVE, "Cancle", onClickListener);
		this.setView(tv, 10, 10, 10, 10);
		// Title, view and buttons are set before the superclass onCreate so that AlertDialog
		// applies them when it builds its layout.
		super.onCreate(savedInstanceState);
	}
	
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int witch) {
			// Both branches log the choice with the current stack trace, call the dismiss listener
			// if one is set, and then close the dialog; they differ only in the flag value.
			switch(witch){
				case BUTTON_POSITIVE :
					eventExitEnable = true;
					logMessage = "BackPress_Dialog Click Listener = " + String.valueOf(eventExitEnable);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(BACKPRESSDIALOG_TAG, Trace, logMessage, Log.DEBUG);
					if(_listener != null){
						_listener.onDismiss(APBackPressDialog.this);
					}
					APBackPressDialog.this.dismiss();
					break;
				case BUTTON_NEGATIVE :
					eventExitEnable = false;
					logMessage = "BackPress_Dialog Click Listener = " + String.valueOf(eventExitEnable);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(BACKPRESSDIALOG_TAG, Trace, logMessage, Log.DEBUG);
					if(_listener != null){
						_listener.onDismiss(APBackPressDialog.this);
					}
					APBackPressDialog.this.dismiss();
					break;
			}
		}
		
	};
}
