/*
 * Runs a task once a second on a background Timer thread, counting elapsed seconds in timer_second
 * and posting a runnable through a Handler on each tick; StopTimer cancels the timer.
 */
package com.igaworks.adpopcorn.cores.popicon;

import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class APRefleshTimer {

	private float intervalTime;
	int timer_second;
	Timer timer = new Timer();
	Handler handler = new Handler();
	TimerTask second;
	TextView timeText;
	
	/**
	 * Once cancelled, this Timer cannot schedule tasks again, so a later testStart call throws
	 * IllegalStateException.
	 */
	public void StopTimer(){
		timer.cancel();
	}
	
	
	public void Update(){
		
		Runnable updater = new Runnable(){
			public void run() {
			}
		};
		
		handler.post(updater);
	}
	
	public void intervalTime(float intervalTime){
		
		this.intervalTime = intervalTime;
		
	}
	
	public void testStart() {
		
		timer_second = 0;
		
		second = new TimerTask() {
			@Override
			public void run() {
				
				
				Log.i("Timer", "running");
				Update();
				//체류시간 count
				timer_second++;
				
				if(intervalTime == 0){
					
				} else{
					
				}
			}//run() = end
		};//task = end
		
		
		// 1초 간격으로 실행
		timer.schedule(second, 0, 1000);
		
	}
	
}//Class = end
