/*
 * Shows queued notification messages one at a time as a centred, semi-transparent toast built from
 * nested layouts. SetNotificationQueue loads the queue, and ShowNotification displays the head
 * message without removing it. When the display timer ends, ReadNotification removes that head and
 * reports it to the SDK, then ShowNotification is called again for the next message. Each message
 * stays queued while it is on screen, and the chain stops once peek finds the queue empty. The
 * queue is null until SetNotificationQueue is called, so ShowNotification does nothing before
 * then.
 */
package com.igaworks.adpopcorn.cores.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class APNotificationManager {

	private AdPOPcornSDK sdk = null;
	/**
	 * Null until SetNotificationQueue runs; holds the messages in list order, with the one
	 * currently on screen at the head.
	 */
	private Queue<APNotificationMessageModel> notificationQueue = null;
	
	public APNotificationManager(AdPOPcornSDK sdk){
		this.sdk = sdk;
	}
	
	public void ReadNotification(){
		try{
			// poll removes the head, which is the message ShowNotification peeked and displayed;
			// any exception here, including one from a queue that was never set, is printed and
			// swallowed.
			APNotificationMessageModel message = notificationQueue.poll();
			
			sdk.notificationMessageRead(message);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void SetNotificationQueue(List<APNotificationMessageModel> messageList){
		// Copies the given list into a fresh LinkedList, so later changes to the caller's list do
		// not reach the queue, and any earlier queue is replaced.
		notificationQueue = new LinkedList<APNotificationMessageModel>(messageList);
	}
	
	public void ShowNotification(Context context){
	
		if(notificationQueue != null)
		{
			// peek leaves the message in place; ReadNotification removes it only after its display
			// time has ended.
			APNotificationMessageModel message = notificationQueue.peek();
			
			if(message != null)
			{
				showMessageAlert(message.getTitle(), message.getBody(), context);
			}
		}
	}
	
	/**
	 * PopUp Notification 과 AlertDialog 추후 선택에 따라 1로 변경.(하나만 생성).
	 */
public void showMessageAlert(String title, String message, final Context context) {
		
	
		// Any exception while building or showing the alert is printed and swallowed, so the timer
		// never starts and the chain of queued messages stops there.
		try{
			
			boolean gravity_center = true;
			boolean alert = gravity_center;

			if(alert)
			{
				// get device display size to set main AlertTitle
				WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				Display display=wm.getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				
				// The toast is 80% of the display width, and the message row is 10% of the display
				// height; for a 1080 by 1920 display that gives 864 and 192 pixels.
				final int alertWidth = (int) (width * 0.8);
				final int alertLineHeight = (int) (height * 0.1);
				
				Log.d("APNotificationManager", "make Toast popup");
				GradientDrawable gradientBackgroundDrawable = new GradientDrawable();
				gradientBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
				
				// set color of alert main title row
				gradientBackgroundDrawable.setColor(Color.BLACK);
				// Alpha runs from 0 to 255, so 100 gives a mostly transparent black behind each
				// row, laid over the darker 150 of the outer container.
				gradientBackgroundDrawable.setAlpha(100);
				
				// set size of each row
				gradientBackgroundDrawable.setSize(alertWidth, LayoutParams.WRAP_CONTENT);
				
				// set corner radius of row
				gradientBackgroundDrawable.setCornerRadius(5);
				
				
				// create container of alert items
				LinearLayout baseLayout = new LinearLayout(context);
				baseLayout.setOrientation(LinearLayout.VERTICAL);
				baseLayout.setLayoutParams(new LinearLayout.LayoutParams(alertWidth, LayoutParams.WRAP_CONTENT));
				baseLayout.setPadding(5, 5, 5, 5);
				
				
				GradientDrawable baseLayoutDrawable = new GradientDrawable();
				baseLayoutDrawable.setShape(GradientDrawable.RECTANGLE);
				baseLayoutDrawable.setColor(Color.BLACK);
				baseLayoutDrawable.setAlpha(150);
				baseLayoutDrawable.setSize(alertWidth, LayoutParams.WRAP_CONTENT );
				baseLayoutDrawable.setCornerRadius(5);
				
				baseLayout.setBackgroundDrawable(baseLayoutDrawable);
				
				
				//* set alert title row(TITLE)
				
				// set container of alert main title row - including alert main title(TITLE)
				LinearLayout titleRowLayout = new LinearLayout(context);
				titleRowLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams titleRowLayoutParam = new LinearLayout.LayoutParams(alertWidth, LayoutParams.WRAP_CONTENT);
				titleRowLayout.setPadding(3, 3, 3, 0);
				titleRowLayout.setLayoutParams(titleRowLayoutParam);
				// This one drawable instance becomes the background of the title row, the message
				// row and the message text, so any change to it alters all three.
				titleRowLayout.setBackgroundDrawable(gradientBackgroundDrawable);
				
				// set alert main title format
				LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(alertWidth, LayoutParams.WRAP_CONTENT);
				TextView titleText = new TextView(context);
				titleText.setLayoutParams(titleLayoutParam);
				titleText.setTextColor(Color.WHITE);
				titleText.setText(title);
				titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				titleText.setPadding(5, 3, 5, 3);
				
				// add text view of alert main title
				titleRowLayout.addView(titleText);
				
				// A one-pixel-high grey strip across the full alert width, serving as a divider
				// under the title.
				ImageView temp = new ImageView(context);
				LinearLayout.LayoutParams temp_title = new LinearLayout.LayoutParams(alertWidth, 1);
				temp.setLayoutParams(temp_title);
				temp.setBackgroundColor(Color.GRAY);
				
				titleRowLayout.addView(temp);
				// add container of alert main title row
				baseLayout.addView(titleRowLayout);
				
				//* set alert message row(Message)
				
				//set container of alert message row
				LinearLayout messageRowLayout = new LinearLayout(context);
				messageRowLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams messageRowLayoutParam = new LinearLayout.LayoutParams(alertWidth, LayoutParams.WRAP_CONTENT);
				messageRowLayout.setPadding(3, 3, 3, 3);
				messageRowLayout.setLayoutParams(messageRowLayoutParam);
				messageRowLayout.setBackgroundDrawable(gradientBackgroundDrawable);
				
				
				TextView messageText = new TextView(context);
				// The message text fills the row width but has a fixed height of alertLineHeight,
				// so the row does not grow with longer text.
				LinearLayout.LayoutParams messageTextParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, alertLineHeight);
				messageText.setBackgroundDrawable(gradientBackgroundDrawable);
				messageText.setGravity(Gravity.CENTER_VERTICAL);
				messageText.setLayoutParams(messageTextParam);
				messageText.setPadding(10, 10, 10, 10);
				messageText.setTextColor(Color.WHITE);
				messageText.setText(message);
				
				
				messageRowLayout.addView(messageText);
				
				//add container of alert message row
				baseLayout.addView(messageRowLayout);
				
				Toast toast = new Toast(context);

                toast.setView(baseLayout);
                // Centred on screen with no x or y offset.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                // keep the toast on screen for 3 seconds, then show the next queued message
                CountDownTimer timer = new CountDownTimer(3000, 100) {
                	@Override
                	public void onTick(long millisUntilFinished) {
                		// Runs about every 100 ms during the 3000 ms countdown, calling show on
                		// the same toast each time.
                		toast.show();
                	}
                	@Override
                	public void onFinish() {
                		Log.d("APNotificationManager", "onFinish");
                		// The displayed message must be polled off the head first; otherwise
                		// ShowNotification would peek and show the same message again.
                		ReadNotification();
                		ShowNotification(context);
                	}
                };
                timer.start();
			}
			else
			{
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				
				alertDialog.setCancelable(true);

				alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ReadNotification();
						ShowNotification(context);						
					}
				});
				alertDialog.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
					
	}

}
